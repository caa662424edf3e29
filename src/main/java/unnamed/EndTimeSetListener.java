package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bridania.baby.EntryActivity;

import java.util.Calendar;

/**
 * The end time picked on a night-mode entry screen: the first such time after the start, so an
 * end before the start's time of day falls on the next day (a nap past midnight).
 */
public final class EndTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final EntryActivity activity;

    public EndTimeSetListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        long start = activity.getStartTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        if (c.getTimeInMillis() < start) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        FutureDateYesListener.check(activity, start, c.getTimeInMillis(), false);
    }
}
