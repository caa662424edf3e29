/*
 * Drives the share screen through its export button and checks what reaches the send chooser.
 * setUp mounts external storage and inserts a diaper from a minute ago and a ten-minute bottle of
 * 4 from two days ago. Each test opens the activity on the base class's child and may narrow the
 * period, format or child through spinners and date arrows. It then calls export, which clicks the
 * button, waits on the activity's exportThread and reads the attached file back. Empty ranges,
 * cancelling and missing storage are checked to send nothing.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.bridania.baby.trial.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.TimerSession;

@RunWith(RobolectricTestRunner.class)
public class ShareExportTest extends EntryTestBase {
    @Before
    public void setUp() {
        // Export needs mounted storage; the last test switches the state to removed to take the
        // other branch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        long now = System.currentTimeMillis();
        // a diaper with pee and poop today, a 4 oz bottle two days ago
        db.insertEvent(now - 60000, now - 60000, childL, childM, "3", 2147483643L, 2147483639L, "wet, messy", 0, 0f);
        // The bottle runs 600000 ms, which the CSV later shows as ,10, in its minutes column.
        db.insertEvent(now - 2 * DAY, now - 2 * DAY + 600000, childL, childM, null, 2147483645L, 2147483641L,
                null, 0, 4f);
    }

    /**
     * Starts the activity on the base class's child, passed as the two halves of its UUID.
     */
    private ShareActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    /** Clicks export and waits for the export thread; returns the file sent, or null. */
    private File export(ShareActivity a) throws Exception {
        // The export runs on its own thread, so the click alone does not produce a file to check.
        a.findViewById(R.id.emailButton).performClick();
        // Joining for up to five seconds and then idling the main looper lets the work the thread
        // posts back, such as starting the chooser, run before anything is read.
        a.exportThread.join(5000);
        ShadowLooper.idleMainLooper();
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        // No chooser means nothing was sent, for example for an empty period; callers check that
        // case with assertNull.
        if (chooser == null)
            return null;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The mail subject must name the child whose records were exported.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).contains(a.childName));
        // The attached file is opened through the path of the stream URI.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void exportsAllTimeToCsvAndSendsIt() throws Exception {
        // Adds a timer session started ten minutes ago whose first event ends 300000 ms after its
        // start; saved with only that side, it should appear as ,5, minutes tagged left, with no
        // right row.
        TimerSession s = db.startSession(1, childL, childM, System.currentTimeMillis() - 600000, RuntimeEnvironment.getApplication());
        s.startEvent.endTime = s.startEvent.startTime + 300000;
        db.saveSession(s, RuntimeEnvironment.getApplication()); // left side only
        ShareActivity a = open();
        File file = export(a);
        assertNotNull(file);
        String csv = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.startsWith("Activity,Start,End,Minutes,Amount,Unit,Details,Notes"));
        assertTrue(csv, csv.contains("Diaper,"));
        // A field that holds a comma is quoted so it stays one CSV column.
        assertTrue(csv, csv.contains("pee + poop,\"wet, messy\""));
        assertTrue(csv, csv.contains("Bottle,") && csv.contains(",10,"));
        assertTrue(csv, csv.contains(",5,,,left,") && !csv.contains("right"));
        // After a finished export the activity's progress dialog reference is cleared.
        assertNull(a.progressDialog);
    }

    @Test
    public void dayPeriodAndPreviousDayLimitTheExport() throws Exception {
        ShareActivity a = open();
        ((Spinner) a.findViewById(R.id.timeSpinner)).setSelection(0);
        ((Spinner) a.findViewById(R.id.emailFormatSpinner)).setSelection(1);
        // Idling delivers the spinners' selection callbacks; as the checks below show, position 0
        // limits the export to one day and position 1 makes it tab-separated.
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.prevDate).performClick();
        a.findViewById(R.id.prevDate).performClick();
        // Each previous-date click lowers dateSpan by one, so two clicks reach the day of the
        // bottle inserted in setUp.
        assertEquals(-2, a.dateSpan);
        String tsv = new String(Files.readAllBytes(export(a).toPath()), StandardCharsets.UTF_8);
        assertTrue(tsv, tsv.contains("Bottle\t"));
        // Today's diaper lies outside that day and must not be written.
        assertFalse(tsv, tsv.contains("Diaper"));

        // the day before holds nothing: no file is sent
        a.findViewById(R.id.prevDate).performClick();
        assertNull(export(a));
        // The empty period is reported with a toast instead of a file.
        assertEquals(a.getString(R.string.no_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherChildChosenInTheSpinnerIsExported() throws Exception {
        // A second child is added; being last in queryChildren, its cursor row gives its UUID
        // halves in columns 1 and 2.
        db.insertChild("Bo", null, 0, System.currentTimeMillis() - 60 * DAY, 0);
        Cursor c = db.queryChildren();
        c.moveToLast();
        long now = System.currentTimeMillis();
        // This record spans 3600000 ms, so the export should show 60 minutes.
        db.insertEvent(now - 7200000, now - 3600000, c.getLong(1), c.getLong(2), null, 2147483646L, 2147483642L,
                null, 0, 0f);
        c.close();
        ShareActivity a = open();
        Spinner children = (Spinner) a.findViewById(R.id.childSpinner);
        // The child spinner starts on the child named in the intent.
        assertEquals(0, children.getSelectedItemPosition());
        children.setSelection(1);
        // Idling lets the selection listener switch childName, which the exported rows and the
        // mail subject then follow.
        ShadowLooper.idleMainLooper();
        assertEquals("Bo", a.childName);
        String csv = new String(Files.readAllBytes(export(a).toPath()), StandardCharsets.UTF_8);
        assertTrue(csv, csv.contains("Nap,") && csv.contains(",60,"));
        // Only the chosen child's records are written; the first child's diaper is left out.
        assertFalse(csv, csv.contains("Diaper"));
    }

    @Test
    public void cancelStopsTheExportAndSendsNothing() throws Exception {
        ShareActivity a = open();
        a.findViewById(R.id.emailButton).performClick();
        // The dialog is held here so its state can still be checked if the activity drops its
        // reference.
        ProgressDialog dialog = a.progressDialog;
        // Cancel's listener at once: a button click is only queued, possibly behind the export's own post
        ((DialogInterface.OnClickListener) Shadows.shadowOf((android.view.View) a.findViewById(R.id.emailButton)).getOnClickListener())
                .onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The thread still has to finish; the cancel only keeps its result from being sent.
        a.exportThread.join(5000);
        ShadowLooper.idleMainLooper();
        assertNull(Shadows.shadowOf(a).getNextStartedActivity());
        assertFalse(dialog.isShowing());
        // No export file may be left in the external storage root after the cancel.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "baby_export.csv").exists());
    }

    @Test
    public void missingStorageWarnsAndExportsNothing() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShareActivity a = open();
        a.findViewById(R.id.emailButton).performClick();
        // With storage removed the click starts no export thread and only shows a toast.
        assertNull(a.exportThread);
        assertEquals(a.getString(R.string.export_no_storage), ShadowToast.getTextOfLatestToast());
    }
}
