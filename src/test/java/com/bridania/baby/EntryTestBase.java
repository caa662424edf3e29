/*
 * Gives every entry test a fresh child, plus helpers that run screens the way the app opens them.
 * makeChild runs before each test: it stores the child Ann, born 60 days ago, and keeps her uuid
 * halves, which newEntry and record put on every entry. start adds each controller to open, so
 * closeAll can destroy the ones still alive, since leave only pauses and stops. save, delete and
 * ok click buttons and then either check the finishing state or run queued main-thread work, so a
 * test can read the database straight after.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActivityDatabase;
import unnamed.ActivityIntents;
import unnamed.EventRecord;
import unnamed.VolumeUnits;

/** A child made by the test; entry screens opened with the extras their openers give. */
abstract class EntryTestBase {
    /**
     * Durations in milliseconds: MIN = 60000, HOUR = 3600000, DAY = 86400000.
     */
    static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    ActivityDatabase db;
    /**
     * childL and childM are the test child's uuid halves, and birth is her birth time in ms.
     */
    long childL, childM, birth;
    /**
     * Holds every controller that start builds, so closeAll can destroy the ones a test left
     * alive.
     */
    final ArrayList<ActivityController<?>> open = new ArrayList<ActivityController<?>>();

    @Before
    public void makeChild() {
        // The test reads from the same database instance that the screens are expected to write
        // to.
        db = ActivityDatabase.getInstance(RuntimeEnvironment.getApplication());
        birth = System.currentTimeMillis() - 60 * DAY;
        Cursor c = db.getChildById(db.insertChild("Ann", null, 0, birth, 1));
        // Columns 4 and 5 of the child cursor are taken as the child's uuid halves.
        childL = c.getLong(4);
        childM = c.getLong(5);
        c.close();
    }

    @After
    public void closeAll() {
        for (ActivityController<?> c : open)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
    }

    static void units(int unit) {
        SharedPreferences p = MyActivity.prefsFor(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so a screen started right after this reads the new unit.
        p.edit().putInt("amountType", unit).commit();
    }

    long record(long start, long end, long typeL, long typeM, String extra, float amount) {
        // Stores a record for the test child with no notes. amount is in the stored unit, which
        // the tests treat as ounces.
        return ActivityIntents.insertActivity(start, end, childL, childM, extra, typeL, typeM, null, 0, amount,
                RuntimeEnvironment.getApplication(), db);
    }

    /** A new entry, as the "+" of a timer or a main-screen button opens it. */
    Intent newEntry(Class<? extends Activity> screen) {
        // new marks an entry that has not been stored, and the child halves select the test child.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("new", true)
                .putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        open.add(c);
        return c;
    }

    /** A stored record opened the way a tap on it in a list opens it. */
    <T extends Activity> T reopen(Class<T> screen, long id) {
        EventRecord r = db.getRecord(id);
        Intent i = r.createIntent(RuntimeEnvironment.getApplication(), db);
        // Fails if the record's own intent would open a different screen class from the one
        // expected.
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i).get();
    }

    /** Leaves the screen (Back, Home): onPause stores what changed. */
    static void leave(ActivityController<?> c) {
        // Pause and stop only, so the test can check what pause stored before any destroy.
        c.pause().stop();
    }

    static void notes(Activity a, String text) {
        ((EditText) a.findViewById(R.id.notes)).setText(text);
    }

    static void save(Activity a) {
        a.findViewById(R.id.save).performClick();
        // Saving must finish the screen with RESULT_OK.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Delete, then OK in the confirmation: result 19. */
    static void delete(Activity a) {
        a.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(19, shadowOf(a).getResultCode());
    }

    static Dialog dialog(Activity a, int id) {
        // Shows the screen's dialog by its id and returns it as the newest dialog.
        a.showDialog(id);
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog d) {
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lays the window out at 480x800: v must lie inside it with a size and show all its text, or a user can't use it. */
    static <V extends View> V onScreen(V v) {
        View root = v.getRootView();
        // Exact specs force the root to 480x800, whatever its layout params ask for.
        root.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(v + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(v + " is off the window", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= 480 && at[1] + v.getHeight() <= 800);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // The text counts as cut if its laid-out height is more than the view's height minus
            // the compound paddings.
            assertTrue(v + " cuts its text", t.getLayout().getHeight() <= t.getHeight() - t.getCompoundPaddingTop() - t.getCompoundPaddingBottom());
        }
        return v;
    }

    static float ml(float oz) {
        // Converts ounces to millilitres as the tests use it, so ml(4f) is 118.294.
        return VolumeUnits.convertAmount(oz, false);
    }
}
