/*
 * Applies a picked hour and minute to a start time and keeps its date. On a timer screen it edits
 * the screen's shared pickerCalendar: a future start shows dialog 3 instead of being stored,
 * otherwise the start is stored and the start button relabeled. On an entry screen the new start
 * and the unchanged end go to FutureDateYesListener.check.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.bridania.baby.EntryActivity;
import com.bridania.baby.TimerActivity;

import java.util.Calendar;

/**
 * The start time picked on an entry screen; the date and the end stay.
 */
public final class StartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    private final EntryActivity activity;
    private final TimerActivity timer;

    public StartTimeSetListener(EntryActivity act) {
        activity = act;
        timer = null;
    }

    /** On a timer screen the running record's start moves; a future start shows dialog 3. */
    public StartTimeSetListener(TimerActivity act) {
        activity = null;
        timer = act;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (timer != null) {
            // Starting from the current start keeps the date, and the seconds and milliseconds
            // stay as they were.
            Calendar t = timer.pickerCalendar;
            t.setTimeInMillis(timer.getStartTime());
            t.set(Calendar.HOUR_OF_DAY, hourOfDay);
            t.set(Calendar.MINUTE, minute);
            // Example: at 14:00, picking 15:30 on a start dated today gives a future time and
            // shows dialog 3.
            if (t.getTimeInMillis() > System.currentTimeMillis()) {
                timer.showDialog(3);
            } else {
                timer.setStartTime(t.getTimeInMillis());
                if (timer.startButton != null)
                    timer.startButton.setText(timer.getTimeFormat().format(t.getTime()));
            }
            return;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(activity.getStartTime());
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        // The end is passed unchanged with false, unlike the date listener, which shifts the end
        // by the same days and passes true.
        FutureDateYesListener.check(activity, c.getTimeInMillis(), activity.getEndTime(), false);
    }
}
