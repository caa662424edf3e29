/*
 * Handles the date-of-birth picker. It stores the picked day as the activity's dobMillis and shows
 * that day on the date button in the activity's date format.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.bridania.baby.AddChildSetupActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * The picked date of birth: stored in dobMillis and shown on the date button.
 */
public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    private final AddChildSetupActivity activity;
    private final Calendar calendar;

    public DateSetListener(AddChildSetupActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Only the year, month and day change here. The calendar keeps its existing time of day,
        // and that time of day becomes part of dobMillis.
        calendar.set(year, month, day);
        activity.dobMillis = calendar.getTimeInMillis();
        activity.dobButton.setText(activity.getDateFormat().format(new Date(activity.dobMillis)));
    }
}
