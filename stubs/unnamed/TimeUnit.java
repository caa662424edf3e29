package unnamed;

import java.util.Calendar;

/** Replaces the chart library's time-unit enum, with the Calendar field of each unit. */
public enum TimeUnit {
    Miliseconds(Calendar.MILLISECOND), Seconds(Calendar.SECOND), Minutes(Calendar.MINUTE),
    Hours(Calendar.HOUR), Days(Calendar.DATE), Mounth(Calendar.MONTH), Years(Calendar.YEAR), Double(-1);

    public final int calendarField;

    TimeUnit(int calendarField) {
        this.calendarField = calendarField;
    }
}
