package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog 3 of a day-list screen: shows the picked day, as a day offset from today, on the span.
 */
public class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    private final SpanNavigator navigator;

    public DatePickerListener(SpanNavigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month, day);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Rounded, so a daylight-saving hour does not shift the day.
        int days = (int) Math.round((picked.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
        navigator.getSpanView().setSpan(days);
    }
}
