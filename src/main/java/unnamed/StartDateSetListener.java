package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bridania.baby.EntryActivity;
import com.bridania.baby.TimerActivity;

import java.util.Calendar;

/**
 * The start date picked on an entry screen. For an entry with an end time, the end moves by the
 * same days, so the duration stays.
 */
public final class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
    private final EntryActivity activity;
    private final TimerActivity timer;

    public StartDateSetListener(EntryActivity act) {
        activity = act;
        timer = null;
    }

    /** On a timer screen the running record's start moves; a future start shows dialog 3. */
    public StartDateSetListener(TimerActivity act) {
        activity = null;
        timer = act;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (timer != null) {
            Calendar t = timer.pickerCalendar;
            t.setTimeInMillis(timer.getStartTime());
            t.set(year, month, day);
            if (t.getTimeInMillis() > System.currentTimeMillis()) {
                timer.showDialog(3);
            } else {
                timer.setStartTime(t.getTimeInMillis());
                if (timer.startDateButton != null)
                    timer.startDateButton.setText(timer.getMediumDateFormat().format(t.getTime()));
            }
            return;
        }
        long oldStart = activity.getStartTime();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(oldStart);
        c.set(year, month, day);
        long start = c.getTimeInMillis();
        long end = activity.getEndTime();
        if (activity.hasEndTime()) {
            end += start - oldStart;
        }
        FutureDateYesListener.check(activity, start, end, true);
    }
}
