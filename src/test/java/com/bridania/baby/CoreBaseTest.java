/*
 * Tests behavior that spans screens. This covers trial expiry kept as "trialStart" in prefs,
 * package verification failures passed back as result code 21, database open errors shown as
 * dialogs, the night-mode overlay with its screen brightness, and reminders dismissed when their
 * screen opens. child() inserts one child and returns it as a ChildInfo. newDiaper() builds the
 * intent for a new Diaper entry for that child. Night settings are written before the screen under
 * test is built and again before a pause and resume, because each screen reads them at those
 * points.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.bridania.baby.trial.R;
import com.bridania.baby.trial.TrialActivity;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ActivityDatabase;
import unnamed.AppSetup;
import unnamed.ChildInfo;
import unnamed.PackageVerifier;
import unnamed.ReminderItem;

/** Trial, package check, database errors, night mode, due reminders. */
@RunWith(RobolectricTestRunner.class)
public class CoreBaseTest {
    /**
     * One day in milliseconds, used for birth times and trial start offsets.
     */
    static final long DAY = 86400000L;
    /**
     * The timer id pair under which diaper reminders are stored; opening Diaper dismisses the
     * reminder with this pair.
     */
    static final long DIAPER_L = 2147483643L, DIAPER_M = 2147483639L;
    final Application app = RuntimeEnvironment.getApplication();

    ChildInfo child() {
        ActivityDatabase db = ActivityDatabase.getInstance(app);
        // The child is born 20 days before now.
        db.insertChild("Ann", null, 0, System.currentTimeMillis() - 20 * DAY, 2);
        return ChildInfo.listFromCursor(db.queryChildren()).get(0);
    }

    Intent newDiaper(ChildInfo c) {
        return new Intent(app, Diaper.class).putExtra("new", true)
                .putExtra("childUuidLeast", c.uuidLeast).putExtra("childUuidMost", c.uuidMost);
    }

    @Test
    public void trialRunOutStopsGatedScreensAndOffersToBuy() {
        ChildInfo c = child();
        // With a fresh trial, the gated Diaper screen stays open.
        Diaper inside = Robolectric.buildActivity(Diaper.class, newDiaper(c)).setup().get();
        assertFalse(inside.isFinishing());

        // the start the app kept at its first start lies 15 days back
        SharedPreferences p = MyActivity.prefsFor(app);
        // A trialStart 15 days back counts as expired, so Diaper finishes at once and starts
        // TrialActivity.
        p.edit().putLong("trialStart", System.currentTimeMillis() - 15 * DAY).commit();
        Diaper after = Robolectric.buildActivity(Diaper.class, newDiaper(c)).setup().get();
        assertTrue(after.isFinishing());
        Intent told = shadowOf(after).getNextStartedActivity();
        assertEquals(TrialActivity.class.getName(), told.getComponent().getClassName());

        TrialActivity trial = Robolectric.buildActivity(TrialActivity.class, told).setup().get();
        // The buy button opens TrialActivity.BUY_LINK as an ACTION_VIEW.
        trial.findViewById(R.id.buyButton).performClick();
        Intent buy = shadowOf(trial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(TrialActivity.BUY_LINK, buy.getDataString());
    }

    @Test
    public void trialStartsAtFirstStartAndClockSetBackDoesNotExtendIt() {
        SharedPreferences p = MyActivity.prefsFor(app);
        // The first launch records trialStart as the current time; the assertion allows one minute
        // of slack.
        Robolectric.buildActivity(StartActivity.class).setup();
        long start = p.getLong("trialStart", -1);
        assertTrue(Math.abs(System.currentTimeMillis() - start) < 60000);
        // Passing nulls for the other arguments shows that only the prefs matter for these checks.
        assertFalse(TrialActivity.checkExpired(null, p, null));
        p.edit().putLong("trialStart", System.currentTimeMillis() - 13 * DAY).commit();
        // 13 days into the trial it is not yet expired, while 15 days in the test above it is.
        assertFalse(TrialActivity.checkExpired(null, p, null));
        p.edit().putLong("trialStart", System.currentTimeMillis() + 30 * DAY).commit();
        // A trialStart 30 days in the future, as when the clock has been set back, counts as
        // expired instead of giving more days.
        assertTrue(TrialActivity.checkExpired(null, p, null));
    }

    @Test
    public void genuinePackagePassesAndAFailureUnwinds() {
        AddChildSetupActivity screen = Robolectric.buildActivity(AddChildSetupActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        String apk = screen.getApplicationInfo().sourceDir;
        // 82 is the version number StartActivity stores for a new install, so verifying with it
        // passes and leaves the screen open.
        PackageVerifier.verify(82, "2.0", apk, screen);
        assertFalse(screen.isFinishing());

        // A different version number fails verification, which finishes the screen with result
        // code 21.
        PackageVerifier.verify(81, "2.0", apk, screen);
        assertTrue(screen.isFinishing());
        assertEquals(21, shadowOf(screen).getResultCode());

        // the caller closes in turn
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent setup = shadowOf(start).getNextStartedActivity();
        // StartActivity, on receiving 21 from its setup screen, finishes with 21 itself, so the
        // whole chain unwinds.
        shadowOf(start).receiveResult(setup, 21, new Intent());
        assertTrue(start.isFinishing());
        assertEquals(21, shadowOf(start).getResultCode());

        // a failure while a child-slider screen starts stands through its resume
        child();
        ActivityController<Main4> main = Robolectric.buildActivity(Main4.class).create();
        // The failure is raised between create and start; the later start and resume must not
        // replace result code 21.
        PackageVerifier.verify(81, "2.0", apk, main.get());
        main.start().resume();
        assertEquals(21, shadowOf(main.get()).getResultCode());
    }

    @Test
    public void databaseThatCannotOpenShowsDialog12ThenFinishes() {
        File path = app.getDatabasePath(ActivityDatabase.NAME);
        // A directory at the database file's path keeps SQLite from opening it.
        assertTrue(path.mkdirs());
        // the launch screen reads the children: it must not go on without a database
        StartActivity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(shadowOf(d).getMessage().toString().startsWith(app.getString(R.string.database_error_open)));
        // The neutral button dismisses the error, and idling the main looper runs the posted
        // finish.
        d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void databaseThatOpensOnlyReadOnlyShowsDialog11() {
        child();
        // a newer version's database can't be opened for writing by this one
        ActivityDatabase.getInstance(app).close();
        SQLiteDatabase newer = SQLiteDatabase.openDatabase(app.getDatabasePath(ActivityDatabase.NAME).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // A stored version one above ActivityDatabase.VERSION is a downgrade for this code, so it
        // only opens read-only and shows the database_error_ro message.
        newer.setVersion(ActivityDatabase.VERSION + 1);
        newer.close();
        Robolectric.buildActivity(Main4.class).setup();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.database_error_ro), shadowOf(d).getMessage().toString());
    }

    static String hm(Calendar c) {
        // Gives "H:M" without zero padding, e.g. 7:05 becomes "7:5", the same format as the "19:0"
        // strings below.
        return c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE);
    }

    void nightSettings(String mode, String start, String end) {
        // Brightness 20 is applied as a window screenBrightness of 0.2.
        SharedPreferences.Editor e = MyActivity.defaultPrefsFor(app).edit().putString("nightMode", mode)
                .putInt("nightModeBrightness", 20);
        // The start and end times are written only for the timed mode "0"; modes "1" (on) and "2"
        // (off) ignore them.
        if (start != null)
            e.putString("nightModeStart", start).putString("nightModeEnd", end);
        e.commit();
    }

    /** The alpha of what the overlay draws. */
    static int overlayAlpha(View overlay) {
        // Reads pixel (1,1) of a 4x4 ARGB bitmap the overlay has drawn itself onto; 0 means the
        // overlay draws nothing.
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(b));
        return Color.alpha(b.getPixel(1, 1));
    }

    /**
     * Native graphics mode makes Canvas drawing produce real pixels, which overlayAlpha reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nightModeOnDimsScreensAndDialogsUntilTurnedOff() {
        nightSettings("1", null, null);
        ActivityController<TipsActivity> c = Robolectric.buildActivity(TipsActivity.class).setup();
        View overlay = c.get().findViewById(AppSetup.overlayId);
        assertEquals(Color.alpha(AppSetup.OVERLAY_COLOR), overlayAlpha(overlay));
        assertEquals(0.2f, c.get().getWindow().getAttributes().screenBrightness, 0.001f);
        // Dialog id 10 shows the overlay was added to a dialog's content as well, not only to the
        // activity.
        c.get().showDialog(10);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowAlertDialog.getLatestDialog();
        View dialogOverlay = d.findViewById(android.R.id.content).findViewById(AppSetup.overlayId);
        assertEquals(Color.alpha(AppSetup.OVERLAY_COLOR), overlayAlpha(dialogOverlay));

        // Off in Settings, then back on the screen: neither it nor its dialog is dimmed
        nightSettings("2", null, null);
        // Pausing and resuming reapplies the settings, which clears both the screen's overlay and
        // the dialog's overlay and restores brightness.
        c.pause().resume();
        assertEquals(0, overlayAlpha(overlay));
        assertEquals(0, overlayAlpha(dialogOverlay));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                c.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void timedNightModeFollowsItsWindow() {
        Calendar now = Calendar.getInstance();
        Calendar from = (Calendar) now.clone(), to = (Calendar) now.clone();
        from.add(Calendar.HOUR_OF_DAY, -1);
        to.add(Calendar.HOUR_OF_DAY, 1);
        // A window from one hour before now to one hour after contains now, so an overlay is
        // added.
        nightSettings("0", hm(from), hm(to));
        assertNotNull(Robolectric.buildActivity(TipsActivity.class).setup().get().findViewById(AppSetup.overlayId));

        // Both ends move three hours later, so now falls before the window and no overlay or
        // brightness change is applied.
        from.add(Calendar.HOUR_OF_DAY, 3);
        to.add(Calendar.HOUR_OF_DAY, 3);
        nightSettings("0", hm(from), hm(to));
        TipsActivity day = Robolectric.buildActivity(TipsActivity.class).setup().get();
        assertNull(day.findViewById(AppSetup.overlayId));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                day.getWindow().getAttributes().screenBrightness, 0.001f);

        nightSettings("2", null, null);
        assertNull(Robolectric.buildActivity(TipsActivity.class).setup().get().findViewById(AppSetup.overlayId));
    }

    static Calendar at(int h, int m) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        return c;
    }

    @Test
    public void nightWindowOverMidnightAndWithinADay() {
        // A start later than the end wraps past midnight: 23:30 and 6:59 are inside 19:00 to 7:00.
        assertTrue(AppSetup.isInTimeRange(at(23, 30), "19:0", "7:0"));
        assertTrue(AppSetup.isInTimeRange(at(6, 59), "19:0", "7:0"));
        // The end time is exclusive, so 7:00 is already outside; 17:30 in the same-day window
        // below is outside too.
        assertFalse(AppSetup.isInTimeRange(at(7, 0), "19:0", "7:0"));
        assertFalse(AppSetup.isInTimeRange(at(12, 0), "19:0", "7:0"));
        assertTrue(AppSetup.isInTimeRange(at(13, 15), "9:0", "17:30"));
        assertFalse(AppSetup.isInTimeRange(at(17, 30), "9:0", "17:30"));
    }

    /** A diaper reminder of the child, due at time. */
    void diaperReminder(ChildInfo c, long time) {
        ReminderItem r = new ReminderItem();
        r.childUuidLeast = c.uuidLeast;
        r.childUuidMost = c.uuidMost;
        r.timerIdLeast = DIAPER_L;
        r.timerIdMost = DIAPER_M;
        r.time = time;
        ActivityDatabase.getInstance(app).updateReminder(r);
    }

    @Test
    public void openingADueRemindersScreenDismissesIt() {
        ChildInfo c = child();
        ActivityDatabase db = ActivityDatabase.getInstance(app);
        // The reminder is due one minute ago, so opening the screen marks it dismissed.
        diaperReminder(c, System.currentTimeMillis() - 60000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 0 stands for the reminder's alert, and opening Diaper is expected to cancel
        // it.
        nm.notify(0, new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info).build());

        Robolectric.buildActivity(Diaper.class, newDiaper(c)).setup();
        assertTrue(db.getReminder(DIAPER_L, DIAPER_M, c.uuidLeast, c.uuidMost).dismissed);
        assertNull(shadowOf(nm).getNotification(0));
    }

    @Test
    public void aReminderNotYetDueStaysOn() {
        ChildInfo c = child();
        ActivityDatabase db = ActivityDatabase.getInstance(app);
        // Due one hour from now, the reminder is left as it is.
        diaperReminder(c, System.currentTimeMillis() + 3600000);
        Robolectric.buildActivity(Diaper.class, newDiaper(c)).setup();
        assertFalse(db.getReminder(DIAPER_L, DIAPER_M, c.uuidLeast, c.uuidMost).dismissed);
    }
}
