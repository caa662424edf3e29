/*
 * Robolectric tests for the medication list and the other-activities list, driven the way a user
 * would. Each test opens a list screen for one child created in setUp, clicks rows, menus and
 * dialogs through the helpers below, and checks both the adapter rows and the database. The
 * helpers rely on a fixed order: a dialog must already be showing before fill or pickPhoto reads
 * the latest one, and context builds the same menu info that a long press would carry.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActivityDatabase;
import unnamed.ActivityEditDialog;

/** The medications and other-activities lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The shared database and the two halves of the test child's UUID, which open passes to each
     * screen as its child extras.
     */
    private ActivityDatabase db;
    private long least, most;

    @Before
    public void setUp() {
        // Cursor columns 4 and 5 of the child row are read as the UUID halves, and the same values
        // are later sent as childUuidLeast and childUuidMost.
        db = ActivityDatabase.getInstance(RuntimeEnvironment.getApplication());
        Cursor c = db.getChildById(db.insertChild("Ann", null, 0, 1_600_000_000_000L, 1));
        least = c.getLong(4);
        most = c.getLong(5);
        c.close();
    }

    /** Opened as the main screen opens it, for the child. */
    private <T extends Activity> T open(Class<T> screen) {
        // Robolectric's setup() takes the activity through create, start and resume, so the list
        // is built and filled before the test touches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("childUuidLeast", least).putExtra("childUuidMost", most);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Fills the add/edit dialog and presses OK. */
    private static void fill(String name, boolean timed) {
        // Reads the newest dialog, so a caller must first click whatever opens the add or edit
        // dialog.
        ActivityEditDialog dialog = (ActivityEditDialog) ShadowDialog.getLatestDialog();
        dialog.nameEdit.setText(name);
        dialog.timedCheck.setChecked(timed);
        dialog.okButton.performClick();
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.list);
    }

    private static void tap(ListView list, int position) {
        // The row view comes from the list's laid-out children, so position must be a row that is
        // currently on screen.
        list.performItemClick(EntryTestBase.onScreen(EntryTestBase.onScreen(list).getChildAt(position)), position,
                list.getAdapter().getItemId(position));
    }

    /** Picks a row's context menu item. */
    private static void context(Activity a, ListView list, int position, int item) {
        // Builds a new row view from the adapter and passes it with the position and id as a long
        // press would. Overriding getMenuInfo lets the activity's onContextItemSelected read which
        // row was pressed.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        a.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** In the open add/edit dialog: the icon button's camera choice, answered with a photo. */
    private static ActivityEditDialog pickPhoto(Activity a) {
        ActivityEditDialog dialog = (ActivityEditDialog) ShadowDialog.getLatestDialog();
        dialog.iconButton.performClick();
        // Item 1 of the icon button's chooser is taken as the camera choice. The started activity
        // is then answered with RESULT_OK and an 8×8 bitmap under "data", the extra that carries a
        // camera thumbnail.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // The dialog stays open, so the caller decides whether to confirm or cancel the picked
        // picture.
        return dialog;
    }

    private static String rowText(ListView list, int position, int id) {
        // Inflates a fresh row from the adapter instead of reading a row on screen, so the text
        // reflects the adapter's current data even before the list is laid out again.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void medicationsAddRecordEditDelete() {
        MedListActivity meds = open(MedListActivity.class);
        ListView list = list(meds);
        EntryTestBase.onScreen(meds.findViewById(R.id.button)).performClick();
        fill("Tylenol", false);
        // The adapter has one row more than there are medicines: with one medicine the count is 2,
        // and after deleting it the count is 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Tylenol", rowText(list, 0, R.id.otherTypeText));

        // Tapping a medicine starts a new dose entry, keyed by the row's id under "medId" and
        // flagged "new".
        tap(list, 0);
        Intent dose = shadowOf(meds).getNextStartedActivity();
        assertEquals(MedEntryActivity.class.getName(), dose.getComponent().getClassName());
        assertEquals(list.getAdapter().getItemId(0), dose.getLongExtra("medId", -1));
        assertTrue(dose.getBooleanExtra("new", false));

        // The child's last dose shows on the row.
        Cursor m = db.getMedicine(list.getAdapter().getItemId(0));
        // A dose of amount 1.5 for this child, one hour ago, using the medicine's columns 1 and 2;
        // the row's status is expected to show it as its last dose.
        db.insertEvent(System.currentTimeMillis() - 3_600_000L, 0, least, most, null, m.getLong(1), m.getLong(2), null,
                2, 1.5f);
        m.close();
        // Menu item 2 opens the edit dialog. Here a photo is also picked, so confirming stores an
        // icon file path in medicine column 4.
        context(meds, list, 0, 2);
        ActivityEditDialog dialog = pickPhoto(meds);
        dialog.nameEdit.setText("Tylenol 80");
        dialog.okButton.performClick();
        Cursor edited = db.getMedicine(list.getAdapter().getItemId(0));
        assertTrue(new java.io.File(edited.getString(4)).exists());
        edited.close();
        assertEquals("Tylenol 80", rowText(list, 0, R.id.otherTypeText));
        assertTrue(rowText(list, 0, R.id.otherStatus).startsWith(meds.getString(R.string.last) + ": 1.5 tablets"));

        // Menu item 3 asks for confirmation, and the neutral button deletes. Idling the main
        // looper lets the posted work finish before the list, the medicine table and the child's
        // medicine events are checked.
        context(meds, list, 0, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, db.getMedicineCursor().getCount());
        assertEquals(0, db.getMedicineEvents(least, most).size());
    }

    @Test
    public void otherActivitiesAddStartRecordSort() {
        OtherListActivity other = open(OtherListActivity.class);
        ListView list = list(other);
        EntryTestBase.onScreen(other.findViewById(R.id.button)).performClick();
        fill("Walk", false);
        // The extra row is last and opens the add dialog again, so the second activity is added
        // through it.
        tap(list, list.getAdapter().getCount() - 1);
        fill("Swim", true);
        // By type: untimed first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Walk", rowText(list, 0, R.id.otherTypeText));

        // A timed activity opens its timer with the id under "activity", and an untimed one opens
        // an entry screen with the id under "otherId".
        tap(list, 1);
        Intent timer = shadowOf(other).getNextStartedActivity();
        assertEquals(OtherTimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(list.getAdapter().getItemId(1), timer.getLongExtra("activity", -1));
        tap(list, 0);
        Intent entry = shadowOf(other).getNextStartedActivity();
        assertEquals(OtherEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(list.getAdapter().getItemId(0), entry.getLongExtra("otherId", -1));

        // Options item 1 changes the sort so that the timed activity comes first. A fresh screen
        // opened afterwards must show the same order, so the choice is stored rather than held in
        // the activity.
        other.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("Swim", rowText(list, 0, R.id.otherTypeText));
        // The order is remembered by the next opening.
        OtherListActivity again = open(OtherListActivity.class);
        assertEquals("Swim", rowText(list(again), 0, R.id.otherTypeText));
    }

    @Test
    public void runningTimerShownAndDeleteRemovesRecords() {
        long swim = db.addOtherActivity("Swim", true, null);
        Cursor t = db.getOtherActivity(swim);
        // An event that started a minute ago with end time 0 counts as running, so the row status
        // begins with the in-progress text.
        db.insertEvent(System.currentTimeMillis() - 60_000L, 0, least, most, null, t.getLong(1), t.getLong(2), null, 0, 0);
        t.close();
        OtherListActivity other = open(OtherListActivity.class);
        ListView list = list(other);
        assertTrue(rowText(list, 0, R.id.otherStatus).startsWith(other.getString(R.string.in_progress)));

        context(other, list, 0, 3);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        // Deleting the activity also removes this child's events for it, leaving no events at all.
        assertEquals(0, db.getEvents(least, most).size());
    }

    /** A picture picked in the edit dialog is dropped when the dialog is cancelled; OK replaces the icon. */
    @Test
    public void cancelledEditKeepsTheIcon() throws Exception {
        // An empty file is used as the icon of both a medicine and an activity; only whether it
        // still exists is checked.
        File icon = new File(RuntimeEnvironment.getApplication().getFilesDir(), "icon.png");
        new FileOutputStream(icon).close();
        long drops = db.addMedicine("Drops", icon.getPath());
        long swim = db.addOtherActivity("Swim", false, icon.getPath());
        MedListActivity meds = open(MedListActivity.class);
        OtherListActivity other = open(OtherListActivity.class);
        for (Activity a : new Activity[] { meds, other }) {
            context(a, list(a), 0, 2);
            // Cancelling after a photo was picked must leave the old icon file and both stored
            // paths alone (medicine column 4, other-activity column 5).
            pickPhoto(a).cancel();
            assertTrue(icon.exists());
        }
        Cursor m = db.getMedicine(drops), o = db.getOtherActivity(swim);
        assertEquals(icon.getPath(), m.getString(4));
        assertEquals(icon.getPath(), o.getString(5));
        m.close();
        o.close();
        context(other, list(other), 0, 2);
        // Confirming a newly picked photo replaces the icon, and the old file is deleted even
        // though the medicine still names that path.
        pickPhoto(other).okButton.performClick();
        assertFalse(icon.exists());
    }
}
