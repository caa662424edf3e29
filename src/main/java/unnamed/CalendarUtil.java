package unnamed;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.bridania.baby.trial.R;

import java.util.Calendar;

/**
 * Day arithmetic and the texts of durations, elapsed times and ages.
 */
public final class CalendarUtil {
    public static final long MINUTE = 60000L;
    public static final long HOUR = 3600000L;
    public static final long DAY = 86400000L;

    /** Default length of a new nap. */
    public static final long DEFAULT_DURATION = HOUR;
    /** "Time since last" labels stop counting past this. */
    public static final long elapsedLimit = 7 * DAY;
    /** Newer than this shows "X ago, time"; older a relative date. */
    public static final long RECENT_MILLIS = DAY;

    private CalendarUtil() {
    }

    /** Local midnight that starts the day of time. */
    public static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Today at 00:00. */
    public static Calendar getToday() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(c.getTimeInMillis()));
        return c;
    }

    /** Calendar days from the day of from to the day of to; negative when to is earlier. */
    public static int daysBetween(long from, long to) {
        // rounding absorbs the 23- and 25-hour days of daylight saving changes
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) DAY);
    }

    /** Clock text: "M:SS", or "H:MM:SS" from one hour on. Negative counts as 0. */
    public static String formatDuration(long ms) {
        long s = Math.max(0, ms) / 1000;
        long h = s / 3600, m = (s / 60) % 60, sec = s % 60;
        if (h > 0)
            return String.format("%d:%02d:%02d", h, m, sec);
        return String.format("%d:%02d", m, sec);
    }

    /** Words: "1 day 3 hours 5 minutes"; parts that are 0 are left out ("0 minutes" for none). */
    public static String formatDuration(Resources res, long ms) {
        long min = Math.max(0, ms) / MINUTE;
        long d = min / 1440, h = (min / 60) % 24, m = min % 60;
        StringBuilder b = new StringBuilder();
        if (d > 0)
            b.append(d).append(' ').append(res.getString(d == 1 ? R.string.day : R.string.days));
        if (h > 0)
            b.append(b.length() > 0 ? " " : "").append(h).append(' ')
                    .append(res.getString(h == 1 ? R.string.hour : R.string.hours));
        if (m > 0 || b.length() == 0)
            b.append(b.length() > 0 ? " " : "").append(m).append(' ')
                    .append(res.getString(m == 1 ? R.string.minute : R.string.minutes));
        return b.toString();
    }

    /** Time since something: "2h 5m", "5m", "1d 3h"; short form for labels. */
    public static String formatElapsed(Resources res, long ms, boolean abbreviate) {
        if (!abbreviate)
            return formatDuration(res, ms);
        long min = Math.max(0, ms) / MINUTE;
        long d = min / 1440, h = (min / 60) % 24, m = min % 60;
        if (d > 0)
            return res.getString(R.string.elapsed_dh, d, h);
        if (h > 0)
            return res.getString(R.string.elapsed_hm, h, m);
        return res.getString(R.string.elapsed_m, m);
    }

    public static String formatElapsed(Resources res, long ms) {
        return formatElapsed(res, ms, true);
    }

    /** When then was, from now: "5 minutes ago", "yesterday", "3 days ago". */
    public static String formatRelative(Resources res, long now, long then) {
        return DateUtils.getRelativeTimeSpanString(then, now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /**
     * A child's age at now: days in the first two weeks, weeks up to 8 weeks, then months, and
     * years with months from 2 years. Abbreviated: "3d", "5w", "4mo", "2y 1mo".
     */
    public static String formatAge(Resources res, long birth, long now, boolean abbreviate) {
        int days = Math.max(0, daysBetween(birth, now));
        if (days < 14)
            return res.getString(abbreviate ? R.string.age_days_short : R.string.age_days, days);
        if (days < 56)
            return res.getString(abbreviate ? R.string.age_weeks_short : R.string.age_weeks,
                    days / 7);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birth);
        Calendar n = Calendar.getInstance();
        n.setTimeInMillis(now);
        int months = (n.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12
                + n.get(Calendar.MONTH) - b.get(Calendar.MONTH);
        if (n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH))
            months--;
        if (months < 24)
            return res.getString(abbreviate ? R.string.age_months_short : R.string.age_months,
                    Math.max(1, months));
        return res.getString(abbreviate ? R.string.age_years_short : R.string.age_years,
                months / 12, months % 12);
    }
}
