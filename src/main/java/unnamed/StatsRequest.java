package unnamed;

import java.util.Calendar;

/**
 * One stats load: a child (0/0 for all babies) and the range of a period (0 day, 1 week, 2 month,
 * 3 all time) around the given date. The date need not be at midnight; the range starts at its
 * day start (week: that day, month: the 1st).
 */
public class StatsRequest {
    public final ActivityDatabase db;
    public final int period;
    public final long childLeast;
    public final long childMost;
    public final long from;
    public final long to;

    public StatsRequest(ActivityDatabase db, Calendar date, int period, long childLeast, long childMost) {
        this.db = db;
        this.period = period;
        this.childLeast = childLeast;
        this.childMost = childMost;
        Calendar start = dayStart(date.getTimeInMillis());
        Calendar end = (Calendar) start.clone();
        if (period == 0) {
            end.add(Calendar.DATE, 1);
        } else if (period == 1) {
            end.add(Calendar.DATE, 7);
        } else if (period == 2) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            end = (Calendar) start.clone();
            end.add(Calendar.MONTH, 1);
        }
        this.from = period == 3 ? 0L : start.getTimeInMillis();
        this.to = period == 3 ? Long.MAX_VALUE : end.getTimeInMillis();
    }

    static Calendar dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(CalendarUtil.startOfDay(time));
        return c;
    }

    /**
     * The days per-day figures divide by: the calendar days of the range that have begun by now,
     * at least 1. All time starts at the day of the first record.
     */
    public final int days(long firstRecord, long now) {
        Calendar day = dayStart(period == 3 ? firstRecord : from);
        long end = Math.min(to, now);
        int days = 0;
        while (day.getTimeInMillis() < end) {
            days++;
            day.add(Calendar.DATE, 1);
        }
        return Math.max(days, 1);
    }
}
