package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EntryActivity;

/**
 * "Switch AM/PM" of the future-date prompt: the held time that lies in the future moves 12 hours
 * back (the end with it when it followed the start), and the result is checked again.
 */
public final class SwitchAmPmListener implements DialogInterface.OnClickListener {
    static final long HALF_DAY = 12 * 60 * 60 * 1000L;

    private final EntryActivity activity;

    public SwitchAmPmListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long now = System.currentTimeMillis();
        long start = activity.futureDateStart;
        long end = activity.futureDateEnd;
        boolean startAhead = start > now;
        boolean endAhead = activity.hasEndTime() && end > now;
        if (startAhead) {
            start -= HALF_DAY;
        }
        if (endAhead || (startAhead && activity.futureDateSync)) {
            end -= HALF_DAY;
        }
        // Checked once this click has dismissed the prompt, so a time still ahead asks again.
        final long switchedStart = start, switchedEnd = end;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                FutureDateYesListener.check(activity, switchedStart, switchedEnd, activity.futureDateSync);
            }
        });
    }
}
