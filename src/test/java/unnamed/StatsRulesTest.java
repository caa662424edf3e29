/*
 * Checks, on fixed local dates, how LoaderRunnable.nightPart overlaps a sleep interval with a
 * nightly window given in minutes after midnight. It also checks how StatsRequest turns a date and
 * a period kind (0 day, 1 week, 2 month, 3 all) into from/to bounds and a day count, and how
 * TimeTicks and AxisScale pick first ticks and steps. The time-axis test switches the default time
 * zone and restores it in finally, so later tests see the machine's zone again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.junit.Test;

/** The rules the stats pages and charts rest on: the night-sleep split, the period boundaries, the axes. */
public class StatsRulesTest {
    /**
     * One hour in milliseconds; the expected durations below are written as multiples of it.
     */
    static final long H = 3600000L;

    static Calendar at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        // Clearing first leaves minutes, seconds and milliseconds at zero, so each result is an
        // exact hour in the default zone and equal calls give equal millis.
        c.clear();
        c.set(year, month, day, hour, 0);
        return c;
    }

    @Test
    public void nightSleepIsThePartInsideTheNightWindow() {
        long evening = at(2024, Calendar.MARCH, 5, 18).getTimeInMillis();
        // 19:00-07:00 window crossing midnight
        assertEquals(2 * H, LoaderRunnable.nightPart(evening, evening + 3 * H, 19 * 60, 7 * 60));
        // 22:00 to 08:00 the next day is inside the window until 07:00, so 9 of its 10 hours.
        assertEquals(9 * H, LoaderRunnable.nightPart(evening + 4 * H, evening + 14 * H, 19 * 60, 7 * 60));
        // early morning: the window that started the day before
        long early = at(2024, Calendar.MARCH, 5, 5).getTimeInMillis();
        // 05:00 to 09:00 overlaps the previous evening's window until 07:00, so 2 hours.
        assertEquals(2 * H, LoaderRunnable.nightPart(early, early + 4 * H, 19 * 60, 7 * 60));
        // a window inside one day, and an empty window
        assertEquals(H, LoaderRunnable.nightPart(evening, evening + 3 * H, 20 * 60, 21 * 60 + 30));
        // Start and end minute both 0 make a window of no length, so nothing counts as night.
        assertEquals(0, LoaderRunnable.nightPart(evening, evening + 3 * H, 0, 0));
    }

    @Test
    public void periodsStartAtTheDayStartWhateverTheHourLeft() {
        Calendar date = at(2024, Calendar.FEBRUARY, 11, 13); // a Sunday, 13:00
        date.clear(Calendar.HOUR_OF_DAY); // as StatsActivity does: HOUR and AM_PM stay
        long midnight = at(2024, Calendar.FEBRUARY, 11, 0).getTimeInMillis();
        StatsRequest day = new StatsRequest(null, date, 0, 0, 0);
        assertEquals(midnight, day.from);
        assertEquals(at(2024, Calendar.FEBRUARY, 12, 0).getTimeInMillis(), day.to);
        StatsRequest week = new StatsRequest(null, date, 1, 0, 0);
        // The week ends seven days after Sunday 11 February, at midnight on Sunday 18 February.
        assertEquals(at(2024, Calendar.FEBRUARY, 18, 0).getTimeInMillis(), week.to);
        StatsRequest month = new StatsRequest(null, date, 2, 0, 0);
        assertEquals(at(2024, Calendar.FEBRUARY, 1, 0).getTimeInMillis(), month.from);
        assertEquals(at(2024, Calendar.MARCH, 1, 0).getTimeInMillis(), month.to);
        // February 2024 has 29 days; the open upper limit passed in is bounded by the month's own
        // end.
        assertEquals(29, month.days(0, Long.MAX_VALUE));
        // a week in progress counts the days begun so far
        assertEquals(3, week.days(0, at(2024, Calendar.FEBRUARY, 13, 9).getTimeInMillis()));
        StatsRequest all = new StatsRequest(null, date, 3, 0, 0);
        assertEquals(0, all.from);
        assertEquals(Long.MAX_VALUE, all.to);
        // For the whole history the count comes from the bounds passed in: 22:00 on 10 February to
        // 01:00 on 11 February touches two calendar days.
        assertEquals(2, all.days(at(2024, Calendar.FEBRUARY, 10, 22).getTimeInMillis(), midnight + H));
    }

    /**
     * The host reports a fixed mode and auto-scale flag and hands out a fresh ChartAxis each call.
     */
    static AxisScale axis(final int mode, final boolean autoScale) {
        return new AxisScale(new ChartHost() {
            public int getMode() { return mode; }
            public void invalidate() { }
            public ChartAxis getAxis() { return new ChartAxis(); }
            public boolean isAutoScale() { return autoScale; }
        });
    }

    @Test
    public void timeAxisStepsAndTicksFollowTheLocalCalendar() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone makes the expected hour and midnight ticks independent of the machine
        // running the test.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long start = at(2024, Calendar.MARCH, 5, 14).getTimeInMillis() + 20 * 60000L;
            TimeTicks hourly = new TimeTicks(start, start + 5 * H, 1, Calendar.HOUR);
            // Starting at 14:20, the first hourly tick is the next whole hour, 15:00.
            assertEquals(at(2024, Calendar.MARCH, 5, 15).getTimeInMillis(), (long) hourly.getValue());
            TimeTicks daily = new TimeTicks(start, start + 72 * H, 1, Calendar.DATE);
            // The first daily tick is the next local midnight, 6 March.
            assertEquals(at(2024, Calendar.MARCH, 6, 0).getTimeInMillis(), (long) daily.getValue());
        } finally {
            TimeZone.setDefault(zone);
        }
        // ten years in four divisions: steps of two years
        AxisScale years = axis(ChartHost.TIME_MODE, true);
        years.setDataRange(0, 10 * 365 * 24 * H);
        assertEquals(TimeUnit.Years, years.getStepUnit());
        assertEquals(2 * 365 * 24 * H, years.getScaledStep(), 1);
        // equal values with the default padding keep their bounds
        AxisScale flat = axis(0, false);
        flat.setDataRange(5, 5);
        assertEquals(5, flat.getMin(), 0);
        assertEquals(5, flat.getMax(), 0);
    }

    @Test
    public void keysOfOneNullTypeHandleFindTheSameEntry() {
        ComponentHandle handle = new ComponentHandle();
        handle.type = new ComponentType() {
            public boolean isNull() { return true; }
        };
        HashMap<CacheKey, String> map = new HashMap<CacheKey, String>();
        map.put(new CacheKey(handle), "kept");
        // Two separate keys built from the same handle must be equal with equal hashes, or the
        // lookup returns null.
        assertEquals("kept", map.get(new CacheKey(handle)));
    }
}
