/*
 * Drives ManageChildrenActivity, AddChild and AddMom through clicks, then checks the children rows
 * and files that ActivityDatabase holds afterwards. Each screen opened from another one is built
 * from the intent the first screen started, as returned by next(), which also checks the target
 * class. The assertions rely on cursor column positions. queryChildren rows give the name at 3,
 * gender at 5 and color at 8. getChildById rows give the name at 0, the picture path at 1, the
 * uuid halves at 4 and 5 and the gender at 6.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.ColorPickerDialog;
import com.bridania.baby.util.TouchListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActivityDatabase;
import unnamed.ActivityIntents;
import unnamed.ReminderItem;

/** Add, edit, delete and reorder children; the mom profile. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {
    /**
     * One shared database instance, fetched again before each test.
     */
    private ActivityDatabase db;

    @Before
    public void setUp() {
        db = ActivityDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Inserts a child with the given picture path (null for none) and fixed remaining fields, and
     * returns the new row id that row() looks up.
     */
    private long child(String name, String picture) {
        return db.insertChild(name, picture, 0, 1_600_000_000_000L, 1);
    }

    private Cursor row(long id) {
        return db.getChildById(id);
    }

    /** Opens the screen that Manage babies starts with this intent. */
    private static Intent next(android.app.Activity from, Class<?> expected) {
        // If nothing was started, the null intent fails the test here with a NullPointerException
        // rather than an assertion message.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void addChildFromManageBabies() {
        child("Ann", null);
        ActivityController<ManageChildrenActivity> screen = Robolectric.buildActivity(ManageChildrenActivity.class).setup();
        ManageChildrenActivity manage = screen.get();
        manage.findViewById(R.id.button).performClick();
        // Pausing and stopping the list does what leaving it for AddChild does, so the later
        // restart goes through the path that reloads the children.
        screen.pause().stop();
        AddChild add = Robolectric.buildActivity(AddChild.class, next(manage, AddChild.class)).setup().get();
        ((EditText) add.findViewById(R.id.childNameEdit)).setText("Ben");
        add.findViewById(R.id.femaleRadio).performClick();
        add.findViewById(R.id.childColorChoose).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof ColorPickerDialog);
        // Clicks the swatch whose view tag is COLORS[3], the same value the color column must hold
        // after saving.
        picker.getWindow().getDecorView().findViewWithTag(ColorPickerDialog.COLORS[3]).performClick();
        // The color preview becomes visible only once a color has been picked.
        assertEquals(View.VISIBLE, add.findViewById(R.id.childColor).getVisibility());
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        Cursor c = db.queryChildren();
        assertEquals(2, c.getCount());
        // The new child comes last in the list order.
        c.moveToLast();
        assertEquals("Ben", c.getString(3));
        // The female radio button is stored as gender 2.
        assertEquals(2, c.getInt(5));
        assertEquals(ColorPickerDialog.COLORS[3], c.getInt(8));
        c.close();
        // Back on Manage babies the list shows the new child.
        screen.restart().start().resume();
        assertEquals(2, ((ListView) manage.findViewById(R.id.childrenList)).getAdapter().getCount());
    }

    @Test
    public void editChildSavedOnLeaving() throws Exception {
        // An empty file stands in for Ann's current picture, so the test can see it deleted once a
        // new photo replaces it.
        File oldPic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.png");
        new FileOutputStream(oldPic).close();
        long id = child("Ann", oldPic.getPath());
        ManageChildrenActivity manage = Robolectric.buildActivity(ManageChildrenActivity.class).setup().get();
        ListView list = manage.findViewById(R.id.childrenList);
        // Clicking the first row opens AddChild in edit mode for Ann, already filled in with her
        // name.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        ActivityController<AddChild> edit = Robolectric.buildActivity(AddChild.class, next(manage, AddChild.class)).setup();
        assertEquals("Ann", ((EditText) edit.get().findViewById(R.id.childNameEdit)).getText().toString());
        ((EditText) edit.get().findViewById(R.id.childNameEdit)).setText("Anna");
        edit.get().findViewById(R.id.femaleRadio).performClick();
        takePicture(edit.get());
        // No save button is pressed: pausing the screen alone writes the name, gender and picture.
        edit.pause();
        Cursor c = row(id);
        assertEquals("Anna", c.getString(0));
        assertEquals(2, c.getInt(6));
        // The stored picture path now names a file that exists, while the old picture file has
        // been removed.
        assertTrue(new File(c.getString(1)).exists());
        c.close();
        assertFalse(oldPic.exists());
    }

    /** The picture dialog's camera choice, answered with a photo. */
    static void takePicture(android.app.Activity a) {
        // Item 1 of the picture dialog is the camera choice. The camera's answer is faked by
        // returning RESULT_OK with an 8x8 bitmap in the "data" extra for the intent the screen
        // started.
        a.findViewById(R.id.childPic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(camera, android.app.Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void deleteProfileWithItsRecordsAndPicture() throws Exception {
        File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ann.png");
        new FileOutputStream(pic).close();
        long ann = child("Ann", pic.getPath());
        long bo = child("Bo", null);
        Cursor a = row(ann);
        long least = a.getLong(4), most = a.getLong(5);
        a.close();
        Cursor b = row(bo);
        long boLeast = b.getLong(4), boMost = b.getLong(5);
        b.close();
        // Ann and Bo each get one identical event; only Bo's id is kept, to show later that his
        // record survives.
        db.insertEvent(1000, 2000, least, most, null, 2147483646L, 2147483642L, "nap", 0, 0);
        long kept = db.insertEvent(1000, 2000, boLeast, boMost, null, 2147483646L, 2147483642L, "nap", 0, 0);
        ReminderItem r = new ReminderItem();
        r.id = -1;
        r.childUuidLeast = least;
        r.childUuidMost = most;
        r.timerIdLeast = 2147483646L;
        r.timerIdMost = 2147483642L;
        r.enabled = true;
        r.time = System.currentTimeMillis() + 3_600_000L;
        db.updateReminder(r);
        // The alarm is scheduled so the delete can be seen to cancel it; exactly one alarm exists
        // beforehand.
        ActivityIntents.scheduleReminder(RuntimeEnvironment.getApplication(), r, true);
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Opened the way the child slider's "edit baby" opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddChild.class)
                .putExtra("uuidLeast", least).putExtra("uuidMost", most);
        // Opened with uuid extras and a second child present, the screen offers exactly one menu
        // item, the delete.
        AddChild add = Robolectric.buildActivity(AddChild.class, intent).setup().get();
        RoboMenu menu = new RoboMenu(add);
        add.onCreateOptionsMenu(menu);
        assertEquals(1, menu.size());
        add.onOptionsItemSelected(new RoboMenuItem(1));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button confirms the delete, and idling the main looper lets any posted work
        // finish before the checks.
        confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(add.isFinishing());
        assertEquals(0, row(ann).getCount());
        assertFalse(pic.exists());
        assertEquals(null, db.getReminder(r.id));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        // Across both children over the 0 to 10,000 ms range, only one record may remain, and the
        // next line checks it is Bo's.
        assertEquals(1, db.getRecords(least, most, 0, 10_000).size() + db.getRecords(boLeast, boMost, 0, 10_000).size());
        assertEquals(kept, db.getRecords(boLeast, boMost, 0, 10_000).get(0).id);
    }

    @Test
    public void lastChildCannotBeDeleted() {
        long ann = child("Ann", null);
        // Opened by row id while Ann is the only child, the menu stays empty, so the last child
        // can't be deleted.
        AddChild add = Robolectric.buildActivity(AddChild.class,
                new Intent(RuntimeEnvironment.getApplication(), AddChild.class).putExtra("id", ann)).setup().get();
        RoboMenu menu = new RoboMenu(add);
        add.onCreateOptionsMenu(menu);
        assertEquals(0, menu.size());
    }

    @Test
    public void dragToReorderIsSaved() {
        child("Ann", null);
        child("Bo", null);
        child("Cy", null);
        // visible() attaches the window so the list lays out its rows and they get real positions;
        // the idle on the next lines runs that layout.
        ManageChildrenActivity manage = Robolectric.buildActivity(ManageChildrenActivity.class).setup().visible().get();
        TouchListView list = manage.findViewById(R.id.childrenList);
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0);
        View handle = first.findViewById(R.id.dndImage);
        // The touch starts at the center of the first row's drag handle, in list coordinates: the
        // row's left plus the handle's offset plus half its width.
        float x = first.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // The drop point is the vertical middle of the third row.
        float to = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are sent in order, 50 ms apart, as one gesture on the handle.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));

        Cursor c = db.queryChildren();
        StringBuilder order = new StringBuilder();
        while (c.moveToNext())
            order.append(c.getString(3)).append(' ');
        c.close();
        // Ann, dragged below both other rows, is saved last.
        assertEquals("Bo Cy Ann ", order.toString());
    }

    @Test
    public void momProfileOpensPumpTimer() {
        AddMom mom = Robolectric.buildActivity(AddMom.class).setup().get();
        // The next button starts the pump timer for the mom profile and closes AddMom; the timer
        // gets MOM_UUID as both uuid halves.
        mom.findViewById(R.id.next).performClick();
        Intent pump = next(mom, PumpTimerActivity.class);
        assertEquals(ActivityDatabase.MOM_UUID, pump.getLongExtra("childUuidLeast", 0));
        assertEquals(ActivityDatabase.MOM_UUID, pump.getLongExtra("childUuidMost", 0));
        assertTrue(mom.isFinishing());
        // After addProfile, a lookup by MOM_UUID must find exactly one row, named by the mom
        // string resource.
        db.addProfile("Mom");
        Cursor c = db.getChildByUuid(ActivityDatabase.MOM_UUID, ActivityDatabase.MOM_UUID);
        assertEquals(1, c.getCount());
        assertEquals(mom.getString(R.string.mom), c.getString(0));
        c.close();
    }
}
