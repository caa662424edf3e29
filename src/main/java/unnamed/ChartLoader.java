package unnamed;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import com.bridania.baby.ChartActivity;

import org.achartengine.GraphicalView;

import java.util.Calendar;

/**
 * The charts screen's loader thread. Woken through lock (or every quarter second) while the
 * screen is refreshing and its chart is missing or stale, it reads the child's records (the
 * intent's child; none means all babies) for the period (0 week by day, 1 month by day, 2 year by
 * month, span periods from the current one) and builds the chart of the type (0 sleep hours,
 * 1 diapers, 2 bottle amount, 3 nursing minutes, 4 pumped amount).
 */
public class ChartLoader implements Runnable {
    static final int[] COLORS = { 0xff808890, 0xff956b4b, 0xfffcaa41, 0xff00aeef, 0xff3070c0 };

    public volatile boolean running;
    public volatile int period, chartType, span;
    public final Object lock = new Object();
    private final ChartActivity activity;
    /** period, type and span of the chart last built. */
    private int[] built;

    public ChartLoader(ChartActivity activity) {
        this.activity = activity;
    }

    public void run() {
        while (running) {
            synchronized (lock) {
                try {
                    lock.wait(250);
                } catch (InterruptedException e) {
                    continue;
                }
            }
            GraphicalView current = activity.chartView;
            int p = period, type = chartType, s = span;
            boolean same = built != null && built[0] == p && built[1] == type && built[2] == s;
            if (!activity.refreshing || (current != null && !current.stale && same))
                continue;
            try {
                GraphicalView.Chart chart = build(p, type, s);
                if (p == period && type == chartType && s == span) {
                    built = new int[] { p, type, s };
                    activity.chartView = new GraphicalView(activity, chart);
                }
            } catch (RuntimeException e) {
                Log.e("charts", "chart failed", e);
            }
        }
    }

    /** The first day of the bucket series: Sunday of the week, 1st of the month or January 1st. */
    static Calendar periodStart(int period, int span, long now) {
        Calendar start = StatsRequest.dayStart(now);
        if (period == 0) {
            start.add(Calendar.DATE, 1 - start.get(Calendar.DAY_OF_WEEK) + 7 * span);
        } else if (period == 1) {
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.MONTH, span);
        } else {
            start.set(Calendar.DAY_OF_YEAR, 1);
            start.add(Calendar.YEAR, span);
        }
        return start;
    }

    final GraphicalView.Chart build(int period, int type, int span) {
        Calendar start = periodStart(period, span, System.currentTimeMillis());
        int field = period == 2 ? Calendar.MONTH : Calendar.DATE;
        int count = period == 0 ? 7 : period == 1 ? start.getActualMaximum(Calendar.DAY_OF_MONTH) : 12;
        long[] bounds = new long[count + 1];
        String[] labels = new String[count];
        Calendar c = (Calendar) start.clone();
        for (int i = 0; i <= count; i++) {
            bounds[i] = c.getTimeInMillis();
            if (i < count)
                labels[i] = Integer.toString(period == 2 ? i + 1 : c.get(Calendar.DAY_OF_MONTH));
            c.add(field, 1);
        }
        int flags = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL | (period == 0 ? 0 : DateUtils.FORMAT_NO_MONTH_DAY);
        String title = period == 2 ? Integer.toString(start.get(Calendar.YEAR))
                : DateUtils.formatDateRange(activity, bounds[0], period == 0 ? bounds[count] - 1 : bounds[0], flags);

        Bundle extras = activity.getIntent().getExtras();
        long least = extras == null ? 0 : extras.getLong("childUuidLeast");
        long most = extras == null ? 0 : extras.getLong("childUuidMost");
        double unit = activity.volumeUnit == VolumeUnits.MILLILITERS ? LoaderRunnable.ML_PER_OUNCE : 1.0;
        int recordType = new int[] { 1, 2, 3, 4, 8 }[type];
        double[] values = new double[count];
        Cursor cursor = activity.getDatabase().queryStatsRecords(least, most, bounds[0], bounds[count]);
        try {
            while (cursor.moveToNext()) {
                EventRecord r = ActivityDatabase.readEvent(cursor);
                if (r.type != recordType)
                    continue;
                int i = 0;
                while (r.startTime >= bounds[i + 1])
                    i++;
                long duration = LoaderRunnable.duration(r);
                values[i] += type == 0 ? duration / 3600000.0 : type == 1 ? 1 : type == 3 ? duration / 60000.0 : r.amount * unit;
            }
        } finally {
            cursor.close();
        }
        return new GraphicalView.Chart(title, labels, values, COLORS[type]);
    }
}
