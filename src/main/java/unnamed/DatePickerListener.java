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
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(year, month, day);
        navigator.getSpanView().setSpan(CalendarUtil.daysBetween(System.currentTimeMillis(), picked.getTimeInMillis()));
    }
}
