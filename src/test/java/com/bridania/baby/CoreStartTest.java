/*
 * Walks the routes StartActivity takes at launch. A new install stores version 82 and opens child
 * setup; a stored child leads to Main4; an older version first runs an upgrade on an AsyncTask; a
 * crash log leads to CrashReportActivity. Other tests cover the setup form, sending crash reports
 * through CrashReporter to a local ReportServer, and TipsActivity. target() turns a started intent
 * into its class name, or null when nothing was started.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.bridania.baby.trial.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ReportServer;
import unnamed.ActivityDatabase;
import unnamed.ChildInfo;
import unnamed.CrashReporter;

/** The launch routes, first-run setup, upgrade, crash report and tips. */
@RunWith(RobolectricTestRunner.class)
public class CoreStartTest {
    final Application app = RuntimeEnvironment.getApplication();

    static String target(Intent i) {
        // Returns null for a missing intent, so a check against a class name fails with a clear
        // message instead of throwing.
        return i == null ? null : i.getComponent().getClassName();
    }

    StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    List<ChildInfo> children() {
        return ChildInfo.listFromCursor(ActivityDatabase.getInstance(app).queryChildren());
    }

    @Test
    public void newInstallStoresVersionAndOpensChildSetup() {
        StartActivity start = launch();
        assertEquals(82, MyActivity.prefsFor(app).getInt("version", -1));
        assertEquals(AddChildSetupActivity.class.getName(), target(shadowOf(start).getNextStartedActivity()));
        // StartActivity stays open, waiting for the setup screen's result.
        assertFalse(start.isFinishing());
    }

    @Test
    public void firstRunSetupSavesChildrenThenTipsThenMain() {
        StartActivity start = launch();
        Intent setupIntent = shadowOf(start).getNextStartedActivity();
        AddChildSetupActivity setup = Robolectric.buildActivity(AddChildSetupActivity.class, setupIntent).setup().get();

        // a blank name gets a number; "add another" clears the form
        setup.findViewById(R.id.add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) setup.findViewById(R.id.childNameEdit)).getText().toString());

        ((EditText) setup.findViewById(R.id.childNameEdit)).setText("Ann");
        setup.findViewById(R.id.dobButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked year and day are read back from birthTime after saving.
        picker.updateDate(2026, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RadioGroup) setup.findViewById(R.id.gender)).check(R.id.femaleRadio);
        setup.findViewById(R.id.add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertTrue(setup.isFinishing());

        List<ChildInfo> kids = children();
        assertEquals(2, kids.size());
        // The blank entry saved first is named from the child string plus " #1".
        assertEquals(app.getString(R.string.child) + " #1", kids.get(0).name);
        assertEquals("Ann", kids.get(1).name);
        assertEquals(2, kids.get(1).gender);
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(kids.get(1).birthTime);
        assertEquals(2026, born.get(Calendar.YEAR));
        assertEquals(5, born.get(Calendar.DAY_OF_MONTH));

        // StartActivity receives the setup result, opens TipsActivity and finishes.
        shadowOf(start).receiveResult(setupIntent, Activity.RESULT_OK, new Intent());
        Intent tips = shadowOf(start).getNextStartedActivity();
        assertEquals(TipsActivity.class.getName(), target(tips));
        assertTrue(start.isFinishing());
        TipsActivity t = Robolectric.buildActivity(TipsActivity.class, tips).setup().get();
        t.findViewById(R.id.nextButton).performClick();
        assertEquals(Main4.class.getName(), target(shadowOf(t).getNextStartedActivity()));
    }

    @Test
    public void doneWithoutAChildGivesAMainScreenThatDoesNotFail() {
        // Done is pressed with no child saved at all, yet setup still returns RESULT_OK.
        AddChildSetupActivity setup = Robolectric.buildActivity(AddChildSetupActivity.class).setup().get();
        setup.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        Main4 main = Robolectric.buildActivity(Main4.class).setup().get();
        ((android.widget.LinearLayout) main.findViewById(R.id.buttonLayout)).getChildAt(0).performClick();
        // Three seconds of main-looper time let any timed work after the button click run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // the label tick found nothing to report
        assertEquals(0, new File(app.getFilesDir(), "pending-reports").list().length);
    }

    @Test
    public void blankNamesCountOnAfterEachAdd() {
        AddChildSetupActivity setup = Robolectric.buildActivity(AddChildSetupActivity.class).setup().get();
        setup.findViewById(R.id.add).performClick();
        setup.findViewById(R.id.add).performClick();
        // Each blank add takes the next number, so the second entry is "#2".
        assertEquals(app.getString(R.string.child) + " #2", children().get(1).name);
    }

    @Test
    public void launchWithChildOpensMain() {
        ActivityDatabase.getInstance(app).insertChild("Bo", null, 0, System.currentTimeMillis(), 1);
        StartActivity start = launch();
        assertEquals(Main4.class.getName(), target(shadowOf(start).getNextStartedActivity()));
        assertTrue(start.isFinishing());
    }

    @Test
    public void upgradeRunsBehindProgressThenGoesOn() {
        // A stored version of 50 is older than 82, so launch runs the upgrade first.
        MyActivity.prefsFor(app).edit().putInt("version", 50).commit();
        List<Runnable> background = new ArrayList<Runnable>();
        // Background work is collected instead of run, so the test sees the state while the
        // upgrade is still pending.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        StartActivity start = launch();
        // While the upgrade runs, a progress dialog is shown and no screen has been started yet.
        assertTrue(start.progressDialog.isShowing());
        assertNull(shadowOf(start).getNextStartedActivity());
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(82, MyActivity.prefsFor(app).getInt("version", -1));
        // Once the upgrade is done, the stored version is 82, progressDialog is cleared to null
        // and setup opens.
        assertNull(start.progressDialog);
        assertEquals(AddChildSetupActivity.class.getName(), target(shadowOf(start).getNextStartedActivity()));
    }

    @Test
    public void stoppingCancelsTheUpgrade() {
        MyActivity.prefsFor(app).edit().putInt("version", 50).commit();
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
        // Stopping before the background work runs cancels it: no dialog, no next screen, and the
        // version stays 50.
        c.pause().stop();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(c.get().progressDialog);
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertEquals(50, MyActivity.prefsFor(app).getInt("version", -1));
    }

    @Test
    public void crashLeavesLogThenReportScreenSendsIt() throws Exception {
        // A screen is set up first. The uncaught exception in the worker thread below then leaves
        // crash.log in the files directory.
        Robolectric.buildActivity(AddChildSetupActivity.class).setup();
        Thread t = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        });
        t.start();
        t.join();
        File log = new File(app.getFilesDir(), "crash.log");
        assertTrue(log.exists());

        StartActivity start = launch();
        Intent report = shadowOf(start).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), target(report));
        assertTrue(start.isFinishing());

        // Registers a handler for message/rfc822 sends, so the report screen finds an app to send
        // mail to.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        // Opening the report screen takes crash.log away.
        assertFalse(log.exists());
        screen.findViewById(R.id.yes).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail text carries the exception message followed by its stack trace, and the
        // attached file named in the stream extra exists.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("boom in worker\njava.lang.IllegalStateException"));
        assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
        assertTrue(screen.isFinishing());

        // Started with no intent extras after the log is gone, the "no" button just returns to
        // StartActivity.
        CrashReportActivity again = Robolectric.buildActivity(CrashReportActivity.class).setup().get();
        again.findViewById(R.id.no).performClick();
        assertEquals(StartActivity.class.getName(), target(shadowOf(again).getNextStartedActivity()));
    }

    @Test
    public void libraryPostsReportsAndKeepsFailedOnes() throws Exception {
        File received = File.createTempFile("reports", ".txt");
        // Port 0 picks a free port for the live report server, which writes what it receives to
        // the temp file.
        HttpServer server = ReportServer.start("127.0.0.1", 0, received);
        try {
            int port = server.getAddress().getPort();
            // nothing listens on the report host yet: the report is kept
            HttpServer dead = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            int deadPort = dead.getAddress().getPort();
            dead.stop(0);
            CrashReporter.setup(app, "http://127.0.0.1:" + deadPort + "/exceptions.jsp");
            CrashReporter.report(new IllegalStateException("first report"));
            File kept = new File(app.getFilesDir(), "pending-reports");
            Thread.sleep(500);
            // The failed post leaves exactly one file in pending-reports.
            assertEquals(1, kept.listFiles().length);

            CrashReporter.setup(app, "http://127.0.0.1:" + port + "/exceptions.jsp");
            // After setup with the live URL, the pending report is sent; the loop waits up to 250
            // rounds of 20 ms, five seconds, for the folder to empty.
            for (int i = 0; i < 250 && kept.listFiles().length > 0; i++)
                Thread.sleep(20);
            assertEquals(0, kept.listFiles().length);
            String got = new String(Files.readAllBytes(received.toPath()), "UTF-8");
            assertTrue(got, got.contains("first report"));
            // The server's record holds both the request path and the exception line.
            assertTrue(got, got.contains("/exceptions.jsp") && got.contains("IllegalStateException: first report"));
        } finally {
            server.stop(0);
            received.delete();
        }
    }

    @Test
    public void tipsShowsPageAndHidesNextFromHelp() {
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class).setup().get();
        WebView web = tips.findViewById(R.id.webview);
        // The tips page is loaded as HTML data rather than from a URL, and it contains "Getting
        // started".
        assertTrue(shadowOf(web).getLastLoadData().data.contains("Getting started"));
        assertEquals(View.VISIBLE, tips.findViewById(R.id.bottomLayout).getVisibility());

        Intent fromHelp = new Intent(app, TipsActivity.class).putExtra("hideNext", true);
        TipsActivity help = Robolectric.buildActivity(TipsActivity.class, fromHelp).setup().get();
        // With the "hideNext" extra, as when opened from help, the bottom bar with the next button
        // is gone.
        assertEquals(View.GONE, help.findViewById(R.id.bottomLayout).getVisibility());
    }
}
