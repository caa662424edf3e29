/*
 * Builds a child's weekly sleep chart from inserted events, then checks its bars, its share intent
 * and the empty state of the previous week. built() waits before each check because the chart view
 * is produced off the test thread and then posted to the main looper.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import unnamed.ActivityDatabase;

/** The week's sleep chart of a child, the previous week, and the chart shared as an image. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {
    /**
     * Polls up to 200 times at 20 ms, about four seconds, until chartView exists and is not stale.
     * It then runs half a second of main-looper time so the posted view gets attached, and returns
     * chartView even if the wait ran out.
     */
    static GraphicalView built(ChartActivity a) throws InterruptedException {
        for (int i = 0; i < 200 && (a.chartView == null || a.chartView.stale); i++)
            Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a.chartView;
    }

    @Test
    public void sleepChartOfTheWeekIsDrawnAndShared() throws Exception {
        ActivityDatabase db = ActivityDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.insertChild("Ann", null, 0, 0, 1);
        db.insertChild("Ben", null, 0, 0, 0);
        Cursor c = db.queryChildren();
        c.moveToFirst();
        long least = c.getLong(1), most = c.getLong(2);
        c.moveToNext();
        // Starting at 1:00 keeps both events inside today: the 90-minute one ends at 2:30 and the
        // five-hour one at 6:00.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 1);
        long start = day.getTimeInMillis();
        // Ann's 90 minutes of sleep should show as 1.5 hours on today's bar.
        db.insertEvent(start, start + 90 * 60000L, least, most, null, 2147483646L, 2147483642L, null, 0, 0);
        // The cursor now sits on Ben's row, so columns 1 and 2 give his uuid halves.
        db.insertEvent(start, start + 5 * 3600000L, c.getLong(1), c.getLong(2), null, 2147483646L, 2147483642L, null, 0, 0);
        c.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        intent.putExtra("childUuidLeast", least).putExtra("childUuidMost", most);
        ChartActivity a = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        GraphicalView chart = built(a);
        assertSame(chart, a.chartFrame.getChildAt(0));
        assertEquals(7, chart.chart.values.length);
        // Bars count from Sunday as index 0, so DAY_OF_WEEK minus one picks today; on a Wednesday
        // (4) this reads values[3].
        assertEquals(1.5, chart.chart.values[day.get(Calendar.DAY_OF_WEEK) - 1], 0.001);
        assertEquals(1.5, chart.chart.max(), 0.001); // Ben's sleep is not on Ann's chart
        assertEquals(chart.chart.title, a.dateText.getText().toString());

        // Menu item id 1 shares the chart, and the started intent is a chooser that wraps the
        // ACTION_SEND.
        a.onOptionsItemSelected(new RoboMenuItem(1));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The previous week has no events, so the chart is rebuilt with a maximum of 0, the frame
        // is emptied and emptyView is shown.
        a.findViewById(com.bridania.baby.trial.R.id.prevDate).performClick();
        GraphicalView previous = built(a);
        assertTrue(previous != chart);
        assertEquals(0.0, previous.chart.max(), 0);
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        assertEquals(0, a.chartFrame.getChildCount());
    }
}
