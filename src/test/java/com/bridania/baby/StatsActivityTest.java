/*
 * Checks the statistics screen against a fixed day of records for the base class's child. records
 * sets a 19:00 to 7:00 night with night sleep tracked. It then inserts, relative to today's
 * midnight, two sleeps, three diapers and two bottles, plus one bottle ending at that midnight.
 * open starts the activity, and loaded waits for the centre page's background loader to publish
 * its newest request before the page's settings are read. The tests cover the day figures, the
 * saved section order, moving a day back, the all-babies row, and writing and mailing the HTML
 * page.
 */
package com.bridania.baby;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.CalendarUtil;
import unnamed.LoaderRunnable;

/** Stats of a child's records for a day, the saved section order, the e-mailed page. */
@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest extends EntryTestBase {
    /**
     * One hour and one minute in milliseconds, used as offsets from today's midnight.
     */
    static final long H = 3600000L, M = 60000L;
    long today;

    @Before
    public void records() {
        // A night from 19:00 to 7:00 splits the 18:00 to 21:00 sleep into one hour of nap and two
        // of night.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("nightStart", "19:0").putString("nightEnd", "7:0").putBoolean("trackNightSleep", true).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("p", 0).edit().putInt("amountType", 2).commit();
        // Every event time is an offset from this midnight, so the figures do not depend on the
        // hour the test runs.
        today = CalendarUtil.startOfDay(System.currentTimeMillis());
        event(10 * H, 11 * H + 30 * M, null, 2147483646L, 2147483642L, 0); // nap 1.5 h
        event(18 * H, 21 * H, null, 2147483646L, 2147483642L, 0); // sleep 3 h, 2 h of it at night
        event(8 * H, 8 * H, "2", 2147483643L, 2147483639L, 0);
        event(9 * H, 9 * H, "3", 2147483643L, 2147483639L, 0);
        event(13 * H, 13 * H, "1", 2147483643L, 2147483639L, 0);
        event(12 * H, 12 * H + 10 * M, null, 2147483645L, 2147483641L, 4f);
        event(15 * H, 15 * H + 20 * M, null, 2147483645L, 2147483641L, 6f);
        // It ends exactly at today's midnight, so it counts for yesterday and later for that day's
        // all-babies total.
        event(-H, 0, null, 2147483645L, 2147483641L, 9f); // yesterday: not on today's page
    }

    void event(long start, long end, String extra, long typeL, long typeM, float amount) {
        // Stores the record for the base child, turning both offsets into absolute times.
        db.insertEvent(today + start, today + end, childL, childM, extra, typeL, typeM, null, 0, amount);
    }

    ActivityController<StatsActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatsActivity.class);
        intent.putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM);
        return Robolectric.buildActivity(StatsActivity.class, intent).setup();
    }

    static StatsView loaded(StatsActivity a) throws InterruptedException {
        // Child 1 of the three-page span is the page on screen; its tag holds the loader that
        // fills it.
        StatsView sv = (StatsView) a.threeViewSpan.getChildAt(1);
        LoaderRunnable loader = (LoaderRunnable) sv.getTag();
        // Polls every 20 ms, up to 250 times (about five seconds), until the loader has published
        // the latest request in its queue, so a refreshed page is not read with stale figures.
        for (int i = 0; i < 250 && (loader.published == null || loader.published != loader.queue.latest); i++)
            Thread.sleep(20);
        // Idling the main looper for half a second runs the UI updates the loader posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return sv;
    }

    @Test
    public void dayFiguresComeFromTheChildsRecordsAndAReorderIsKept() throws Exception {
        ActivityController<StatsActivity> controller = open();
        StatsView sv = loaded(controller.get());
        // The page's date is today's midnight, whatever time the activity was opened.
        assertEquals(today, sv.selectedDate.getTimeInMillis()); // the day from midnight, at any hour
        // 4 h 30 min is the 1 h 30 min nap plus the whole 3 h sleep.
        assertEquals(4 * H + 30 * M, sv.settings.totalSleep);
        // Only 19:00 to 21:00 of the evening sleep falls inside the night.
        assertEquals(2 * H, sv.settings.nightSleepTime);
        // 2 h 30 min is the 1 h 30 min nap plus the 18:00 to 19:00 hour before the night starts.
        assertEquals(2 * H + 30 * M, sv.settings.napTime);
        // The longest nap is the whole 3 h sleep, not just its daytime hour.
        assertEquals(3 * H, sv.settings.longestNap);
        assertEquals(3, sv.settings.diaperCount);
        assertEquals(2.0, sv.settings.peeCount, 0);
        assertEquals(2.0, sv.settings.poopCount, 0);
        assertEquals(2, sv.settings.bottleCount);
        // 4 + 6 from today's two bottles; yesterday's 9 is left out.
        assertEquals(10.0, sv.settings.bottleTotalAmount, 0.001);
        assertEquals(6.0, sv.settings.biggestBottle, 0.001);
        // Bottles of 10 and 20 minutes average 15 minutes.
        assertEquals(15 * M, sv.settings.bottleAvgTime);
        // Seven records fall on today; the eighth belongs to yesterday.
        assertEquals(7, sv.settings.recordCount);
        assertEquals(7, sv.adapter.getCount());
        assertEquals(View.VISIBLE, sv.listView.getVisibility());

        sv.onDrop(0, 2); // naps dragged below bottles
        int[] order = { 2, 3, 1, 4, 8, 5, 6 };
        // The dragged order is written to the database for this child at once.
        assertArrayEquals(order, db.getStatOrder(childL, childM));
        controller.pause().stop().destroy();
        // A fresh activity reads the stored order back into its page's positions.
        assertArrayEquals(order, loaded(open().get()).positions);
    }

    @Test
    public void previousArrowShowsYesterdayAndRowZeroAllBabies() throws Exception {
        // The second child in queryChildren gets a bottle of 5 from one hour to half an hour
        // before today's midnight.
        db.insertChild("Ben", null, 0, 0, 0);
        Cursor c = db.queryChildren();
        c.moveToPosition(1);
        db.insertEvent(today - H, today - H / 2, c.getLong(1), c.getLong(2), null, 2147483645L, 2147483641L, null, 0, 5f);
        c.close();
        StatsActivity a = open().get();
        StatsView sv = loaded(a);
        sv.findViewById(R.id.prevDate).performClick();
        // settle finishes the page slide so the new centre page can be waited on.
        MainScreenBase.settle(a.threeViewSpan);
        StatsView yesterday = loaded(a);
        // Moving a day puts a different page object in the centre instead of reloading the same
        // one.
        assertTrue(yesterday != sv);
        assertEquals(1, yesterday.settings.bottleCount);
        // Only the base child's bottle of 9 counts here; the second child's 5 is excluded.
        assertEquals(9.0, yesterday.settings.bottleTotalAmount, 0.001);

        // Row 0 of the child slider is the combined row, and the centred child view then shows its
        // label.
        a.childSlider.setSpan(0); // the "All babies" row
        assertEquals(a.getString(R.string.all_babies), ((android.widget.TextView) a.childSlider.getChildAt(1)
                .findViewById(R.id.childListName)).getText().toString());
        // All children on the same day: 9 + 5 = 14.
        assertEquals(14.0, loaded(a).settings.bottleTotalAmount, 0.001);

        // A page laid out without its arrows still takes the focus and a date.
        for (int id : new int[] { R.id.prevDate, R.id.nextDate })
            ((ViewGroup) sv.findViewById(id).getParent()).removeView(sv.findViewById(id));
        // Re-running onFinishInflate with both arrow views removed must not fail, and the page
        // still accepts focus and a date label.
        sv.onFinishInflate();
        sv.setFocusable(true);
        sv.updateDateLabel(3, Calendar.getInstance());
        // A span value of 3 is labelled with the all_time string.
        assertEquals(a.getString(R.string.all_time), ((TextView) sv.findViewById(R.id.dateText)).getText().toString());
    }

    @Test
    public void emailWritesTheHtmlPageAndSendsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatsActivity a = open().get();
        loaded(a);
        RoboMenu menu = new RoboMenu(a);
        // The options menu is built on a RoboMenu so the email item's enabled state can be checked
        // after onPrepareOptionsMenu.
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        MenuItem email = menu.findItem(Menu.FIRST);
        assertTrue(email.isEnabled());
        // The file is read right after the selection, with no waiting.
        a.onOptionsItemSelected(email);

        // The page is written to stats.html in a folder named after the package under external
        // storage.
        File file = new File(Environment.getExternalStorageDirectory(), a.getPackageName() + "/stats.html");
        String html = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        assertTrue(html.contains("Statistics for Ann"));
        // The diaper total appears as a right-aligned table cell holding 3.
        assertTrue(html.contains(a.getString(R.string.stats_total_diapers) + "</td><td align=right>3<"));
        assertTrue(html.endsWith("</body></html>"));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // It is sent as a mail message with the HTML file attached by its absolute path.
        assertEquals("message/rfc822", send.getType());
        assertEquals(file.getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void emailWithoutStorageWarnsAndSendsNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        StatsActivity a = open().get();
        loaded(a);
        // Only the item's id matters, so a one-item menu is built just to select it.
        a.onOptionsItemSelected(new RoboMenu(a).add(Menu.NONE, Menu.FIRST, 0, R.string.email));
        // Without storage an alert dialog is shown instead of writing the page.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(Environment.getExternalStorageDirectory(), a.getPackageName() + "/stats.html").exists());
    }
}
