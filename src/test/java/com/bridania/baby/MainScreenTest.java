/*
 * Robolectric tests of the main screen, Main4, opened through StartActivity by
 * MainScreenBase.open. Each test stores records, settings or buttons first, then opens the screen
 * and drives its views: the three-page day span, the top buttons and their labels, the slide-down
 * grid, the options and context menus, and the child slider. The checks look at started intents,
 * dialogs, adapter contents and stored preferences. The span and slider pages move only when
 * settle is called, and label and grid changes that wait on an animation are finished by calling
 * onAnimationEnd directly.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityIntents;
import unnamed.ButtonEntry;
import unnamed.CalendarUtil;
import unnamed.EventRecord;
import unnamed.LogUploader;
import unnamed.VolumeUnits;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends MainScreenBase {

    /** Today's and yesterday's records in the span, the arrows and the date picker move the days. */
    @Test
    public void dayListsShowTheChildsDaysAndMove() {
        // A nap today, a 10-minute record of amount 4 yesterday at 01:00, and a medicine dose of
        // 2.5 yesterday at 00:30.
        long nap = record(todayAt(1), todayAt(2), 2147483646L, 2147483642L, null, 0);
        long bottle = record(todayAt(1) - 24 * HOUR, todayAt(1) - 24 * HOUR + 600000, 2147483645L, 2147483641L, null, 4);
        Cursor drops = db.getMedicine(db.addMedicine("Drops", null));
        ActivityIntents.insertActivity(todayAt(0) - 23 * HOUR - 30 * MIN, null, childL, childM, null, drops.getLong(1),
                drops.getLong(2), null, 2, 2.5f, RuntimeEnvironment.getApplication(), db);
        drops.close();
        units(VolumeUnits.MILLILITERS);
        open();
        ActivitiesView today = shownDay();
        // Only today's nap is on the shown page. Span child 0 is the previous day, already loaded.
        assertEquals(1, today.adapter.getCount());
        assertEquals(nap, ((EventRecord) today.adapter.getItem(0)).id);
        ActivitiesView yesterday = loaded((ActivitiesView) main.getSpanView().getChildAt(0));
        assertEquals(bottle, ((EventRecord) yesterday.adapter.getItem(0)).id);
        // amounts in the user's unit, a dose in its own
        for (int i = 0; i < 2; i++) {
            TextView row = (TextView) yesterday.adapter.getView(i, null, yesterday).findViewById(R.id.rowText);
            // Yesterday's rows are newest first: the 01:00 record comes before the 00:30 dose. Its
            // amount of 4 is shown as 118.3 in milliliters, while the dose keeps its own unit.
            assertTrue(row.getText().toString().endsWith(i == 0 ? ", 118.3 ml" : ", 2.5 tablets"));
        }

        onScreen(today.findViewById(R.id.prevDate)).performClick();
        // The page slide is finished by hand, after which yesterday's page is the one shown and
        // its button holds yesterday's date.
        settle(main.getSpanView());
        assertEquals(yesterday, shownDay());
        assertEquals(MyActivity.dateFormatOf(main).format(todayAt(0) - 24 * HOUR), yesterday.dateButton.getText().toString());

        onScreen(yesterday.dateButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -5);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The date picker passes its click on through a message, so the looper must run before the
        // day five days back is loaded. That day has no records, so the empty view is visible.
        idle(0); // the dialog hands its click on through a message
        ActivitiesView shown = shownDay();
        assertEquals(MyActivity.dateFormatOf(main).format(c.getTime()), shown.dateButton.getText().toString());
        assertEquals(0, shown.adapter.getCount());
        assertEquals(View.VISIBLE, shown.emptyView.getVisibility());
    }

    /** Labels tell the time since the last record; a running nap or feeding shows its elapsed time on orange. */
    @Test
    public void topButtonLabelsShowTimeSinceLast() {
        long now = System.currentTimeMillis();
        // This record started two hours ago and ended 10 minutes later. The label shows 2 hours,
        // so elapsed time is counted from the last record's start.
        record(now - 2 * HOUR, now - 2 * HOUR + 600000, 2147483645L, 2147483641L, null, 4);
        record(now - 30 * 60000, 0, 2147483646L, 2147483642L, null, 0);
        db.startSession(2, childL, childM, now - 20 * 60000, RuntimeEnvironment.getApplication());
        open();
        TextView bottle = onScreen(label(0));
        assertEquals(CalendarUtil.formatElapsed(main.getResources(), 2 * HOUR, true), bottle.getText().toString());
        TextView nap = onScreen(label(2));
        assertEquals(CalendarUtil.formatElapsed(main.getResources(), 30 * 60000, true), nap.getText().toString());
        // The running nap (30 minutes) and the running session (20 minutes) show their elapsed
        // time on the orange background.
        assertEquals(R.drawable.orange_proxy, shadowOf(nap.getBackground()).getCreatedFromResId());
        TextView nursing = label(1);
        assertEquals(CalendarUtil.formatElapsed(main.getResources(), 20 * 60000, true), nursing.getText().toString());
        assertEquals(R.drawable.orange_proxy, shadowOf(nursing.getBackground()).getCreatedFromResId());
        assertEquals(main.getString(R.string.top_diaper), label(3).getText().toString());
    }

    /** A top button opens its screen for the child; sync (in the grid) shows dialog 5. */
    @Test
    public void topButtonOpensItsScreen() {
        open();
        onScreen(button(0)).performClick();
        Intent i = nextStarted();
        assertEquals(BottleTimerActivity.class.getName(), screenOf(i));
        assertEquals(childL, i.getLongExtra("childUuidLeast", 0));
        button(3).performClick();
        i = nextStarted();
        assertEquals(Diaper.class.getName(), screenOf(i));
        assertTrue(i.getBooleanExtra("new", false));
        GridView grid = main.findViewById(R.id.slideDownLayout);
        // The sync item starts no activity in this build. It shows a dialog titled with the
        // trial's sync-not-enabled text.
        grid.performItemClick(null, position(grid.getAdapter(), R.string.top_sync), 0);
        assertNull(nextStarted());
        assertEquals(main.getString(R.string.sync_not_enabled_trial_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** On the mom profile: her top buttons open screens (none she has no use for). */
    @Test
    public void momProfileButtonsOpenScreens() {
        db.addProfile("Mom");
        open();
        // Moves the child slider to the added profile; the slide has to settle before the buttons
        // change.
        main.onNext();
        settle(main.childSlider);
        for (int b = 0; b < 4; b++) {
            button(b).performClick();
            assertNotNull("button " + b, nextStarted());
        }
    }

    /** A long press offers the types; the choice takes that slot for this child. */
    @Test
    public void longPressSwapsTheButton() {
        open();
        assertTrue(onScreen(button(1)).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The choice is found by its label, because the list order is not fixed here. The new type
        // is then stored in slot 1 for this child.
        int journal = position(dialog.getListView().getAdapter(), R.string.top_journal);
        shadowOf(dialog).clickOnItem(journal);
        ArrayList<ButtonEntry> stored = db.getButtonEntries(childL, childM, main.getResources(), 10);
        assertEquals(2147483613L, stored.get(1).typeUuidLeast);
        button(1).performClick();
        assertEquals(JournalActivity.class.getName(), screenOf(nextStarted()));
        GridView grid = main.findViewById(R.id.slideDownLayout);
        // The type that was replaced stays reachable from the grid.
        assertTrue(position(grid.getAdapter(), R.string.top_nurse) >= 0);
    }

    /** "More" slides the grid down; an item opens its screen; Back closes the grid. */
    @Test
    public void moreGridOpensScreensAndCloses() {
        open();
        GridView grid = main.findViewById(R.id.slideDownLayout);
        onScreen(main.findViewById(R.id.slideButton)).performClick();
        assertEquals(View.VISIBLE, onScreen(grid).getVisibility());
        grid.performItemClick(null, position(grid.getAdapter(), R.string.top_charts), 0);
        assertEquals(ChartActivity.class.getName(), screenOf(nextStarted()));
        grid.performItemClick(null, position(grid.getAdapter(), R.string.top_growth), 0);
        Intent growth = nextStarted();
        // The growth intent must carry the child: building the target activity from it gives that
        // child's UUID.
        assertEquals(childL, Robolectric.buildActivity(GrowthEntryActivity.class, growth).setup().get().childUuidLeast);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The slide-up animation does not end on its own in the test, so it is ended by hand
        // before the grid is checked for invisibility.
        main.onAnimationEnd(grid.getAnimation());
        assertEquals(View.INVISIBLE, grid.getVisibility());
    }

    /** In narrow landscape, where the 48 dp buttons have their icons' own size: no icon is recycled. */
    @Test
    @Config(qualifiers = "land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void landscapeButtonIconsStayDrawable() {
        // Native graphics keeps real bitmaps, so a recycled icon shows up through isRecycled.
        open();
        for (Object e : Main4.getEntries(main))
            assertFalse(((ButtonEntry) e).label, ((BitmapDrawable) ((ButtonEntry) e).icon).getBitmap().isRecycled());
    }

    /** A tap on a record opens its editor. */
    @Test
    public void tapOnRecordOpensItsEditor() {
        long nap = record(todayAt(1), todayAt(2), 2147483646L, 2147483642L, null, 0);
        open();
        ActivitiesView today = shownDay();
        // The row and its record id are passed as a real tap would pass them. The nap editor
        // receives the id under "id".
        today.listView.performItemClick(onScreen(onScreen(today.listView).getChildAt(0)), 0, nap);
        Intent i = nextStarted();
        assertEquals(Nap3.class.getName(), screenOf(i));
        assertEquals(nap, i.getLongExtra("id", -1));
    }

    /** The options menu: help, feedback, settings, search, buy (which closes the screen). */
    @Test
    public void optionsMenuItems() {
        open();
        // Options items: 2 opens support, 3 opens a mail chooser, 4 opens settings, 6 is only
        // checked to be handled, and 1 opens the store page and then finishes the screen.
        main.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(SupportActivity.class.getName(), screenOf(nextStarted()));
        main.onOptionsItemSelected(new RoboMenuItem(3));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@tracker-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        main.onOptionsItemSelected(new RoboMenuItem(4));
        assertEquals(EditPreferences.class.getName(), screenOf(nextStarted()));
        assertTrue(main.onOptionsItemSelected(new RoboMenuItem(6)));
        main.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("market://details?id=YOUR_APP_ID", nextStarted().getData().toString());
        assertTrue(main.isFinishing());
    }

    /** The arrow moves to the next child, whose day shows and who is remembered; the row menu edits. */
    @Test
    public void childSliderChangesChild() {
        long[] ben = addChild("Ben");
        long napL = childL;
        // record files under the child named by childL and childM, so they point at the new child
        // for this one nap. Afterwards the screen opens on a child with nothing recorded today.
        childL = ben[0];
        childM = ben[1];
        long bensNap = record(todayAt(1), todayAt(2), 2147483646L, 2147483642L, null, 0);
        childL = napL;
        open();
        assertEquals(0, shownDay().adapter.getCount());
        // The next arrow on the slider's middle page switches the child. The new child's day is
        // shown, and its UUID is saved in the "p" preferences.
        onScreen(main.childSlider.getChildAt(1).findViewById(R.id.nextButton)).performClick();
        settle(main.childSlider);
        assertEquals(ben[0], main.childUuidLeast);
        assertEquals(bensNap, ((EventRecord) shownDay().adapter.getItem(0)).id);
        SharedPreferences p = main.getSharedPreferences("p", 0);
        assertEquals(ben[0], p.getLong("childUuidLeast", 0));
        // Context item 100 edits the child now shown, passing its UUID half under "uuidMost".
        main.onContextItemSelected(new RoboMenuItem(100));
        Intent edit = nextStarted();
        assertEquals(AddChild.class.getName(), screenOf(edit));
        assertEquals(ben[1], edit.getLongExtra("uuidMost", 0));
    }

    /** The first open writes the default settings and keeps a value already set. */
    @Test
    public void firstOpenWritesDefaultSettings() {
        SharedPreferences d = MyActivity.defaultPrefsFor(RuntimeEnvironment.getApplication());
        // A value set beforehand must survive the first open, while missing keys get their
        // defaults; nightStart has no default.
        d.edit().putString("bottleTime", "1").commit();
        open();
        assertEquals("0", d.getString("nursingTime", null));
        assertNull(d.getString("nightStart", null));
        assertEquals("1", d.getString("bottleTime", null));
        assertEquals("2", d.getString("nightMode", null));
        assertEquals("30", d.getString("syncInterval", null));
        assertTrue(d.getBoolean("reminderVibrate", false));
    }

    /** The log reaches the log server once and is marked sent; no server leaves it for later. */
    @Test
    public void logUploadPostsOnce() throws Exception {
        File out = File.createTempFile("log", ".txt");
        com.sun.net.httpserver.HttpServer logServer = server.ReportServer.start("127.0.0.1", 0, out);
        try {
            SharedPreferences p = MyActivity.prefsFor(RuntimeEnvironment.getApplication());
            // Port 1 has no listener, so the upload fails and the "log" mark stays 0, ready to be
            // tried again later.
            new LogUploader(false, RuntimeEnvironment.getApplication(), p, "http://127.0.0.1:1/log.jsp").run();
            assertEquals(0, p.getInt("log", 0));
            String url = "http://127.0.0.1:" + logServer.getAddress().getPort() + "/log.jsp";
            new LogUploader(false, RuntimeEnvironment.getApplication(), p, url).run();
            assertEquals(1, p.getInt("log", 0));
            String got = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            assertTrue(got, got.contains("versionCode=82"));
            assertTrue(got, got.contains("/log.jsp"));
            // A third run after a successful send must not post again, so the server's output file
            // keeps its size.
            long size = out.length();
            new LogUploader(false, RuntimeEnvironment.getApplication(), p, url).run();
            assertEquals(size, out.length());
        } finally {
            logServer.stop(0);
        }
    }

    /** Rule: repeated stored buttons are dropped (the first wins) and the positions are rewritten. */
    @Test
    public void duplicateButtonsAreRemoved() {
        unnamed.ActivityDatabase.createDefaultButtons(db.getDatabase(), childL, childM, 0);
        // Writes into slot 2 a type that the assertions below then count. After opening, that type
        // appears only once, slot 1 holds the nap type, and there are at most 10 entries.
        db.setButton(childL, childM, 2, 2147483645L, 2147483641L);
        open();
        button(1).performClick();
        assertEquals(NapTimerActivity.class.getName(), screenOf(nextStarted()));
        ArrayList<ButtonEntry> stored = db.getButtonEntries(childL, childM, main.getResources(), 10);
        int bottles = 0;
        for (ButtonEntry e : stored)
            if (e.typeUuidLeast == 2147483645L)
                bottles++;
        assertEquals(1, bottles);
        assertEquals(2147483646L, stored.get(1).typeUuidLeast);
        assertFalse(stored.size() > 10);
    }

    /**
     * Finds an adapter index by comparing each ButtonEntry's label with the resource string;
     * returns -1 if no entry has that label.
     */
    int position(ListAdapter adapter, int labelId) {
        String label = main.getString(labelId);
        for (int i = 0; i < adapter.getCount(); i++)
            if (label.equals(((ButtonEntry) adapter.getItem(i)).label))
                return i;
        return -1;
    }
}
