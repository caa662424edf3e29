package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EntryActivity;

import java.util.Date;

/**
 * "Yes" of the future-date prompt (dialog 4): the held times are applied. The static methods are
 * the one path by which the date and time pickers change an entry's times.
 */
public final class FutureDateYesListener implements DialogInterface.OnClickListener {
    private final EntryActivity activity;

    public FutureDateYesListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        apply(activity, activity.futureDateStart, activity.futureDateEnd);
    }

    /**
     * Applies picked times, unless the start (or, for an entry with an end time, the end) lies in the
     * future: then they are held in futureDateStart/futureDateEnd and dialog 4 asks first. sync tells that the
     * end moved along with the start.
     */
    public static void check(EntryActivity activity, long start, long end, boolean sync) {
        long latest = activity.hasEndTime() ? Math.max(start, end) : start;
        if (latest > System.currentTimeMillis()) {
            activity.futureDateStart = start;
            activity.futureDateEnd = end;
            activity.futureDateSync = sync;
            activity.futureDate = new Date(latest);
            activity.showDialog(4);
        } else {
            apply(activity, start, end);
        }
    }

    static void apply(EntryActivity activity, long start, long end) {
        activity.futureDate = null;
        activity.startCalendar.setTimeInMillis(start);
        activity.endCalendar.setTimeInMillis(end);
        activity.updateFromCalendars();
    }
}
