/*
 * Common base activity. onCreate sets up crash logging, the shared database, two preference stores
 * and the window format for night mode, and date formats, the children cursor and the database are
 * created on first use. Night mode is applied after each setContentView and again on every resume,
 * picking overlay or brightness from the nightMode preference. Subclasses supply reminder timer
 * ids and the current child's UUID; when the timer id is not -1, onResume marks a past-due
 * reminder dismissed. Result code 21 makes the activity finish and pass the same code to its
 * caller, and dialogs 10 to 12 are built and prepared here.
 */
package com.bridania.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bridania.baby.trial.R;
import com.bridania.baby.trial.TrialActivity;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ActivityDatabase;
import unnamed.AppSetup;
import unnamed.CrashHandler;
import unnamed.CrashLogWriter;
import unnamed.DatabaseErrorRunnable;
import unnamed.EmptyDialogListener;
import unnamed.ErrorLog;
import unnamed.MyActivityFinishListener;
import unnamed.MyActivityOkListener;
import unnamed.PackageVerifier;
import unnamed.ReadyChecker;
import unnamed.ReminderItem;
import unnamed.UsageTracker;
import unnamed.VerificationListener;
import unnamed.VolumeUnits;

public abstract class MyActivity extends Activity implements ReadyChecker,
        VerificationListener {

    /**
     * Created only after CrashHandler.register succeeds; once set, initCrashLog stops registering
     * again.
     */
    private CrashLogWriter crashReporter = null;
    public ActivityDatabase db;
    /**
     * Opened lazily by getCursor and managed by the activity; subclasses read it directly after
     * positioning it.
     */
    Cursor childCursor;
    public SharedPreferences privatePrefs;
    public SharedPreferences defaultPrefs;
    private DateFormat dateFormat = null;
    private DateFormat mediumDateFormat = null;
    private DateFormat timeFormat = null;

    /**
     * Screen density cached for all instances on the first dpToPx call.
     */
    private static Float density = null;
    public static long delayMs = 200;

    private boolean nightActive;

    /**
     * Formats in the default locale with at most one, zero and two fraction digits: 2.46 prints as
     * 2.5, 2 and 2.46 in English. NumberFormat is not thread-safe, so these shared instances need
     * outside locking if used from several threads.
     */
    public static final NumberFormat oneDigitFormat = NumberFormat.getNumberInstance();

    static {
        oneDigitFormat.setMaximumFractionDigits(1);
    }

    public static final NumberFormat integerFormat = NumberFormat.getNumberInstance();
    static {
        integerFormat.setMaximumFractionDigits(0);
    }

    public static final NumberFormat twoDigitFormat = NumberFormat.getNumberInstance();
    static {
        twoDigitFormat.setMaximumFractionDigits(2);
    }

    /**
     * Cached per activity, so a change to the system 12/24-hour setting while the activity lives
     * is not seen here, unlike is24Hour, which asks each time.
     */
    public final DateFormat getTimeFormat() {
        if (timeFormat == null)
            timeFormat = timeFormatOf(this);
        return timeFormat;
    }

    public static DateFormat timeFormatOf(Context ctx) {
        return android.text.format.DateFormat.getTimeFormat(ctx);
    }

    public final DateFormat getDateFormat() {
        if (dateFormat == null)
            dateFormat = dateFormatOf(this);
        return dateFormat;
    }

    public static DateFormat dateFormatOf(Context ctx) {
        return android.text.format.DateFormat.getDateFormat(ctx);
    }

    public final DateFormat getMediumDateFormat() {
        if (mediumDateFormat == null)
            mediumDateFormat = android.text.format.DateFormat
                    .getMediumDateFormat(this);
        return mediumDateFormat;
    }

    public static DateFormat mediumDateFormatOf(Context ctx) {
        return android.text.format.DateFormat.getMediumDateFormat(ctx);
    }

    public final boolean is24Hour() {
        return android.text.format.DateFormat.is24HourFormat(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Opens the database eagerly; setupBase with false leaves it for getDatabase to open
        // later.
        setupBase(bundle, true);
    }

    /**
     * The no-title feature has to be requested before any content view is set, which is why it
     * comes before anything else that could touch the window.
     */
    protected final void setupBase(Bundle bundle, boolean initDB) {
        super.onCreate(bundle);

        initCrashLog();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (initDB)
            initDatabase();

        // Initialize preferences
        privatePrefs = prefsFor(getApplicationContext());
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Night mode switches the window to 32-bit RGBA pixels before any layout is shown.
        if (isNightModeEnabled()) {
            Window w = getWindow();
            if (w != null)
                w.setFormat(PixelFormat.RGBA_8888);
        }
    }

    /**
     * Same file "p" as getPrivatePrefs, always opened through the application context.
     */
    public static SharedPreferences prefsFor(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences("p",
                MODE_PRIVATE);
    }

    public static SharedPreferences defaultPrefsFor(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * applyNightMode looks up the content frame and overlay, so it can only run once a layout
     * exists; defaultPrefs is loaded here when setupBase has not yet set it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (isNightModeEnabled()) {
            if (defaultPrefs == null)
                defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            applyNightMode();
        }

    }

    private void applyNightMode() {
        if (isNightModeEnabled()) {
            // nightMode is stored as a string: 1 is always on, 0 follows the start and end times
            // (defaults 19:0 to 7:0), and any other number is off; a non-numeric value makes
            // parseInt throw.
            String nightModeString = defaultPrefs.getString("nightMode", "2");
            int nightMode = Integer.parseInt(nightModeString);

            nightActive = (nightMode == 1);

            if (nightMode == 1)
                nightActive = true;
            else if (nightMode == 0) {
                String start = defaultPrefs.getString("nightModeStart", "19:0");
                String end = defaultPrefs.getString("nightModeEnd", "7:0");
                nightActive = AppSetup.isInTimeRange(Calendar.getInstance(),
                        start, end);
            } else
                nightActive = false;
            // The overlay draws only while nightActive: it is redrawn with the new state.
            View overlay = findViewById(AppSetup.overlayId);
            if (overlay != null)
                overlay.invalidate();

            // A brightness stored as a non-int type is removed and replaced by the default 10, so
            // the same ClassCastException does not occur on the next resume.
            int brightness;
            try {
                brightness = defaultPrefs.getInt("nightModeBrightness", 10);
            } catch (ClassCastException c) {
                SharedPreferences.Editor e = defaultPrefs.edit();
                e.remove("nightModeBrightness");
                e.commit();
                brightness = 10;
            }

            // The first activation adds the overlay to the content frame; when one is already
            // present only the brightness changes. Inactive night mode passes -1 to setBrightness.
            if (nightActive && !isFinishing()) {
                final Window window = getWindow();
                FrameLayout content = (FrameLayout) window.getDecorView()
                        .findViewById(android.R.id.content);

                if (content != null
                        && content.findViewById(AppSetup.overlayId) == null)
                    AppSetup.applyOverlay(this, content, content.getChildAt(0), window, defaultPrefs);
                else
                    AppSetup.setBrightness(brightness, window);

            } else
                AppSetup.setBrightness(-1, getWindow());

        }

        // Debuggable builds are not allowed to run
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setResult(21, new Intent());
            finish();
        }

    }

    /**
     * When false, night mode, the window format change and the package check in initDatabase are
     * all skipped.
     */
    public boolean isNightModeEnabled() {
        return true;
    }

    /**
     * Reports whether night mode is currently active.
     */
    @Override
    public final boolean isNightActive() {
        return nightActive;
    }

    /**
     * Opens the shared database at most once per activity under a lock. On SQLiteException db
     * stays null and an error runnable is posted to the UI thread. The package check runs only for
     * version codes 82 and up, and a package-name lookup failure is ignored.
     */
    public final void initDatabase() {
        try {
            synchronized (this) {
                if (db == null)
                    db = ActivityDatabase.getInstance(this);
            }
        } catch (SQLiteException e) {
            ErrorLog.log(e);
            Log.e("base", "Error loading db", e);
            runOnUiThread(new DatabaseErrorRunnable(this, e));
        }
        if (isNightModeEnabled()) {
            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                int versionCode = info.versionCode;
                String versionName = info.versionName;
                if (versionCode >= 82)
                    PackageVerifier.verify(versionCode, versionName,
                            getApplicationInfo().sourceDir, this);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
    }

    @Override
    public final void finishWithRestart() {
        if (!isFinishing()) {
            setResult(21, new Intent());
            finish();
        }
    }

    /**
     * Synchronized on the activity like the block in initDatabase, so concurrent first calls open
     * one instance; returns null when opening failed.
     */
    public final synchronized ActivityDatabase getDatabase() {
        if (db == null)
            initDatabase();
        return db;
    }

    /**
     * Density is read once per process. Example: 11 dp at density 1.5 is 16.5, and adding 0.5 then
     * truncating gives 17.
     */
    public static int dpToPx(Resources resources, int dp) {
        if (density == null) {
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.density;
        }

        return (int) (dp * density + 0.5f);
    }

    /**
     * Called from both setupBase and onStart, so a registration that failed in onCreate is tried
     * again.
     */
    public final void initCrashLog() {
        if (crashReporter == null
                && CrashHandler.register(this,
                        "http://reports.example/exceptions.jsp"))
            crashReporter = new CrashLogWriter(new File(getFilesDir(), "crash.log"));
    }

    public final SharedPreferences getPrivatePrefs() {
        if (privatePrefs == null)
            privatePrefs = getApplicationContext().getSharedPreferences("p", MODE_PRIVATE);
        return privatePrefs;
    }

    public final SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }

    public final int getChildCount() {
        return getCursor().getCount();
    }

    /**
     * The first call stores a unit chosen by the locale's country, ounces for US and milliliters
     * otherwise; later calls return the stored value. privatePrefs has to be set, which setupBase
     * does.
     */
    public final int getAmountType() {
        int amountType = privatePrefs.getInt("amountType", -1);
        if (amountType == -1) {
            if ("US".equals(Locale.getDefault().getCountry()))
                amountType = VolumeUnits.OUNCES;
            else
                amountType = VolumeUnits.MILLILITERS;
            SharedPreferences.Editor e = privatePrefs.edit();
            e.putInt("amountType", amountType);
            e.commit();
        }
        return amountType;
    }

    public final boolean isTrialExpired() {
        return TrialActivity.checkExpired(db, privatePrefs, this);
    }

    /**
     * Queries once and reuses the same cursor for the activity's life; the activity manages its
     * lifecycle.
     */
    public final Cursor getCursor() {
        if (childCursor == null) {
            childCursor = getDatabase().queryChildren();
            startManagingCursor(childCursor);
        }
        return childCursor;
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyNightMode();

        // Check reminder; getDatabase opens a database deferred by setupBase and is null when
        // opening failed.
        if (getTimerIdLeast() != -1 && getDatabase() != null) {
            // An enabled, undismissed reminder whose time has passed is marked dismissed and
            // notification 0 is cancelled, so opening this screen after the reminder time clears
            // it.
            ReminderItem i = db.getReminder(getTimerIdLeast(),
                    getTimerIdMost(), getChildUuidLeast(), getChildUuidMost());

            if (i != null && i.enabled && i.time < System.currentTimeMillis()
                    && !i.dismissed) {
                i.dismissed = true;
                db.updateReminder(i);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageTracker.init();
        UsageTracker.startSession(this, "YOUR_ANALYTICS_KEY");
        initCrashLog();
    }

    /**
     * -1 means no reminder; screens with a timer override both ids.
     */
    protected long getTimerIdLeast() {
        return -1;
    }

    protected long getTimerIdMost() {
        return -1;
    }

    /**
     * 0 means no child; MultipleChildListActivity returns its current child's UUID instead.
     */
    protected long getChildUuidLeast() {
        return 0;
    }

    protected long getChildUuidMost() {
        return 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 21 is handled: this activity finishes and hands the same code and data
        // further up.
        if (resultCode == 21) {
            setResult(21, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageTracker.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        Resources resources = getResources();
        switch (id) {
        // 11 reports a read-only database, 12 a failed open whose dismiss button finishes the
        // activity, and 10 confirms a delete using the lower-cased entry name.
        case 11:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.database_error_title)
                    .setMessage(R.string.database_error_ro)
                    .setNeutralButton(R.string.dismiss,
                            new EmptyDialogListener()).create();
            break;
        case 12:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.database_error_title)
                    .setMessage(R.string.database_error_open)
                    .setNeutralButton(R.string.dismiss,
                            new MyActivityFinishListener(this)).create();
                 break;
        case 10:
             dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.delete)
                    .setMessage( resources.getString(
                            R.string.delete_confirm2, getEntryName().toLowerCase()) )
                    .setNeutralButton(R.string.dismiss,
                            new MyActivityOkListener(this))
                    .setNegativeButton(R.string.cancel, new EmptyDialogListener())
                    .create();
            }
        return dialog;

    }

    private Throwable loadError;

    /**
     * Returns its argument so a caller can record the error inline; onPrepareDialog appends its
     * message to dialog 12.
     */
    public static Throwable setLoadError(MyActivity activity, Throwable loadError) {
        activity.loadError = loadError;
        return loadError;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        Resources resources = getResources();
        super.onPrepareDialog(id, dialog);
        // The open-error message is rebuilt each time the dialog is shown, so it carries the
        // latest load error.
        switch (id) {
            case 12:
                AlertDialog ad = (AlertDialog) dialog;
                ad.setMessage(resources
                        .getString(R.string.database_error_open)
                        + "\n\n" + loadError.getMessage());
                break;
        }
        applyNightToDialog(dialog);
    }

    /**
     * Adds the overlay to the dialog's content at most once, and only while night mode is active.
     */
    protected final void applyNightToDialog(Dialog dialog) {
        if (isNightModeEnabled()) {
            if (nightActive) {
                ViewGroup content = (ViewGroup) dialog
                        .findViewById(android.R.id.content);
                if (content != null
                        && content.findViewById(AppSetup.overlayId) == null) {
                    AppSetup.applyOverlay(this, content,
                            content.getChildAt(0), getWindow(), null);
                }
            }
        }
    }

    /**
     * Lower-cased into the delete confirmation of dialog 10; subclasses return their own word.
     */
    String getEntryName() {
        return getResources().getString(R.string.entry);
    }

    public void onDeleteConfirmed() {
    }

}
