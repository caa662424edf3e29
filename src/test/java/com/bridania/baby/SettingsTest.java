/*
 * Robolectric tests of the settings screen, EditPreferences, operated the way a user would. tap
 * finds a setting's row in the list adapter and clicks it, and pressYes confirms the latest alert
 * dialog; both idle the main looper so posted handlers run. Tests cover the night-mode brightness
 * reaching another screen, backup and restore through background tasks whose futures the test
 * waits on, and converting a brightness stored as text to an int. setUp reports external storage
 * as mounted before each test.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.bridania.baby.trial.R;

import unnamed.ActivityDatabase;
import unnamed.AppSetup;
import unnamed.BackupTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Taps the setting's row in the settings list, as the user does. */
    private static void tap(EditPreferences a, String key) {
        // Rows are matched by identity with the Preference object, so the click goes through the
        // list as a real tap would.
        Preference pref = a.findPreference(key);
        ListView list = a.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the setting is not shown in the list.
        throw new AssertionError(key + " not listed");
    }

    private static void pressYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int childCount() {
        // Counts the child rows and closes the cursor.
        Cursor c = ActivityDatabase.getInstance(app).queryChildren();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void nightModeOnAndBrightnessReachEveryScreen() {
        EditPreferences a = Robolectric.buildActivity(EditPreferences.class).setup().get();
        tap(a, "nightMode");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        choices.getListView().performItemClick(null, 1, 1); // "On"
        ShadowLooper.idleMainLooper();
        // Choosing "On" stores "1" and turns on the brightness setting.
        assertEquals("1", prefs.getString("nightMode", null));
        assertTrue(a.findPreference("nightModeBrightness").isEnabled());

        tap(a, "nightModeBrightness");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The seek bar is found by walking the dialog's view tree.
        SeekBar bar = findSeekBar(dialog.getWindow().getDecorView());
        bar.setProgress(40);
        pressYes();
        assertEquals(40, prefs.getInt("nightModeBrightness", 0));
        // The stored int 40 is shown as "40 %".
        assertEquals("40 %", a.findPreference("nightModeBrightness").getSummary());

        // A different screen sees night mode as active, adds the overlay view to its content and
        // sets the window brightness to 40 / 100 = 0.4.
        SupportActivity s = Robolectric.buildActivity(SupportActivity.class).setup().get();
        assertTrue(s.isNightActive());
        FrameLayout content = (FrameLayout) s.getWindow().getDecorView().findViewById(android.R.id.content);
        assertNotNull(content.findViewById(AppSetup.overlayId));
        assertEquals(0.4f, s.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    /**
     * Depth-first search that returns the first SeekBar in v's subtree, or null if none.
     */
    private static SeekBar findSeekBar(View v) {
        if (v instanceof SeekBar)
            return (SeekBar) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                SeekBar s = findSeekBar(g.getChildAt(i));
                if (s != null)
                    return s;
            }
        }
        return null;
    }

    @Test
    public void backupIsRestoredOverChangedData() throws Exception {
        ActivityDatabase db = ActivityDatabase.getInstance(app);
        db.insertChild("Ann", null, 0, 0L, 1);
        EditPreferences a = Robolectric.buildActivity(EditPreferences.class).setup().get();
        tap(a, "backup");
        // Waiting on the task's future before idling ensures that the toast from its completion is
        // the one read.
        a.backupTask.get();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());
        assertTrue(BackupTask.backupFile().isFile());

        // A second child is added after the backup, so a good restore must bring the count back to
        // one.
        db.insertChild("Ben", null, 0, 0L, 0);
        assertEquals(2, childCount());

        tap(a, "restore");
        pressYes();
        a.restoreTask.get();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.restore_done), ShadowToast.getTextOfLatestToast());
        Cursor c = db.queryChildren();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Column 3 of the restored child row holds the name saved in the backup.
        assertEquals("Ann", c.getString(3));
        c.close();
        // The progress indicator is gone once the restore is done.
        assertFalse(a.progressShowing);
    }

    @Test
    public void restoreWithoutBackupKeepsTheData() throws Exception {
        ActivityDatabase.getInstance(app).insertChild("Ann", null, 0, 0L, 1);
        // With the backup file deleted, restore shows restore_missing and leaves the one child in
        // place.
        BackupTask.backupFile().delete();
        EditPreferences a = Robolectric.buildActivity(EditPreferences.class).setup().get();
        tap(a, "restore");
        pressYes();
        a.restoreTask.get();
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.restore_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(1, childCount());
    }

    @Test
    public void brightnessStoredAsTextIsConvertedToInt() {
        // An older text value "35" is replaced with the int 35 when the screen is created, and the
        // summary shows "35 %".
        prefs.edit().putString("nightModeBrightness", "35").commit();
        EditPreferences a = Robolectric.buildActivity(EditPreferences.class).setup().get();
        assertEquals(35, prefs.getInt("nightModeBrightness", 0));
        assertEquals("35 %", a.findPreference("nightModeBrightness").getSummary());
    }

    /** Before Honeycomb, night mode "On" dims the settings screen too; an old text brightness is converted first. */
    @Test
    public void brightnessStoredAsTextWithNightModeOnBeforeHoneycomb() {
        prefs.edit().putString("nightMode", "1").putString("nightModeBrightness", "35").commit();
        ActivityController<EditPreferences> c = Robolectric.buildActivity(EditPreferences.class);
        int sdk = Build.VERSION.SDK_INT;
        // The old SDK level is faked only for create() and is put back in finally, so a failure
        // still leaves it unchanged for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.GINGERBREAD_MR1);
        try {
            c.create();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        c.start().resume();
        assertEquals(35, prefs.getInt("nightModeBrightness", 0));
        // The text "35" is converted before the dimming is applied, giving a window brightness of
        // 0.35.
        assertEquals(0.35f, c.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
