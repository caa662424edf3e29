/*
 * Drives the journal screen, which shows one page per day for the test child, through its notes,
 * date picker, picture and menu. Each test opens the journal with child extras or with a record's
 * own intent and acts on the page at child 1 of spanView. It then reads the day's entry from the
 * database with getDayEntry for the child and the day start. Notes reach the database when the
 * screen pauses or the pages are rebound, so tests pause or pick a date before reading. Entries
 * the tests insert directly use J for both type halves and carry the notes text.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.bridania.baby.trial.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.ActivityIntents;
import unnamed.CalendarUtil;
import unnamed.EventRecord;

/** The journal's days, its picture, sharing and deleting a day's entry. */
@RunWith(RobolectricTestRunner.class)
public class JournalJobsTest extends EntryTestBase {
    /**
     * J is passed as both type halves of the journal records the tests insert, and the screen is
     * expected to find such a record as the day's entry.
     */
    static final long J = 2147483613L;
    Application app;
    long today;

    @Before
    public void child() {
        app = RuntimeEnvironment.getApplication();
        // today is the start of the current day, which is the day key that getDayEntry takes.
        today = CalendarUtil.startOfDay(System.currentTimeMillis());
    }

    ActivityController<JournalActivity> open() {
        return Robolectric.buildActivity(JournalActivity.class, new Intent(app, JournalActivity.class)
                .putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM)).setup();
    }

    static JournalEntry shown(JournalActivity ja) {
        // The test reads child 1 of spanView as the page currently on screen.
        return (JournalEntry) ja.spanView.getChildAt(1);
    }

    long dayBefore(int days) {
        // Calendar.DATE steps by calendar days, so the result stays at the start of a day even
        // where a day is not 24 hours long.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today);
        c.add(Calendar.DATE, -days);
        return c.getTimeInMillis();
    }

    String picture() throws Exception {
        // Writes an 8x8 PNG under the app's files directory and returns its path, for use as a
        // picked or set picture.
        File f = new File(app.getFilesDir(), "pictures/in.png");
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f.getAbsolutePath();
    }

    @Test
    public void notesSavedOnLeaveAndPageChangeDatePickerAndPrevDay() {
        ActivityController<JournalActivity> c = open();
        JournalActivity ja = c.get();
        // onScreen also checks that the notes box lies inside a 480x800 window before it is used,
        // and pause alone stores the notes.
        onScreen(shown(ja).notesText).setText("First smile");
        c.pause();
        assertEquals("First smile", db.getDayEntry(childL, childM, today).notes);

        // A second journal shows the stored notes, and new notes are typed without leaving the
        // screen.
        ja = open().get();
        assertEquals("First smile", shown(ja).notesText.getText().toString());
        shown(ja).notesText.setText("First tooth");

        // Picking a day five days back rebinds the pages, which saves today's notes.
        Calendar pick = Calendar.getInstance();
        pick.setTimeInMillis(dayBefore(5));
        onScreen(ja.findViewById(R.id.dateText)).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(pick.get(Calendar.YEAR), pick.get(Calendar.MONTH), pick.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the picker's OK posted before the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("First tooth", db.getDayEntry(childL, childM, today).notes);
        String fiveBack = MyActivity.mediumDateFormatOf(ja).format(dayBefore(5));
        assertEquals(fiveBack, shown(ja).dateButton.getText().toString());
        // The page for five days back has no stored entry, so its notes are empty.
        assertEquals("", shown(ja).notesText.getText().toString());

        // The previous-day arrow scrolls one page back.
        onScreen(shown(ja).findViewById(R.id.prevDate)).performClick();
        // settle lets the scroll finish, so that child 1 is the new page for six days back.
        MainScreenBase.settle(ja.spanView);
        assertEquals(MyActivity.mediumDateFormatOf(ja).format(dayBefore(6)), shown(ja).dateButton.getText().toString());
    }

    @Test
    public void picturePickViewRemove() throws Exception {
        // External storage is marked mounted first, because the picture tap checks it, as the
        // removed case below shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<JournalActivity> c = open();
        JournalActivity ja = c.get();
        onScreen(shown(ja).findViewById(R.id.pic)).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no picture yet the chooser has two items, and item 0 starts a content pick.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser).clickOnItem(0);
        Intent pick = shadowOf(ja).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        c.pause();
        // The result is delivered between pause and resume, as when coming back from another app,
        // and resume then shows the picture.
        shadowOf(ja).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture()))));
        c.resume();
        assertTrue(shown(ja).hasImage);
        c.pause();
        // Pause stores a path in the day entry's extra, and the file at that path must exist.
        String stored = db.getDayEntry(childL, childM, today).extra;
        assertTrue(new File(stored).exists());

        c.resume();
        shown(ja).findViewById(R.id.pic).performClick();
        // With a picture present, a tap opens it with ACTION_VIEW through a content URI that the
        // resolver reports as image/png and can read.
        Intent view = shadowOf(ja).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", app.getContentResolver().getType(view.getData()));
        assertTrue(app.getContentResolver().openInputStream(view.getData()).read() >= 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        shown(ja).findViewById(R.id.pic).performClick();
        // With storage removed, the tap shows this toast instead.
        assertEquals(app.getString(R.string.cant_access_sd_title), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shown(ja).findViewById(R.id.pic).performLongClick();
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        // A long-click gives three items, and item 2 removes the picture.
        assertEquals(3, remove.getListView().getAdapter().getCount());
        shadowOf(remove).clickOnItem(2);
        assertFalse(shown(ja).hasImage);
        c.pause();
        ja = open().get();
        assertFalse(shown(ja).hasImage);
        // After pause and reopening, the entry has no picture and its extra is null.
        assertNull(shown(ja).getEntry().extra);
    }

    @Test
    public void shareNotesPictureOrChoice() throws Exception {
        // A record at today + 1 s, with type J and the notes Park walk, becomes today's entry.
        ActivityIntents.insertActivity(today + 1000, today + 1000, childL, childM, null, J, J, "Park walk", 0, 0, app, db);
        JournalActivity ja = open().get();
        // Menu item 1 shares. Without a picture it shares the notes as text/plain, wrapped in a
        // chooser's EXTRA_INTENT.
        ja.onOptionsItemSelected(new RoboMenuItem(1));
        Intent send = shadowOf(ja).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Park walk", send.getStringExtra(Intent.EXTRA_TEXT));

        shown(ja).setPic(picture());
        ja.onOptionsItemSelected(new RoboMenuItem(1));
        // With a picture it first asks what to share, and item 1 sends the image as a readable
        // content URI.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(1);
        send = shadowOf(ja).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(app.getContentResolver().openInputStream(stream).read() >= 0);
    }

    @Test
    public void deleteWithConfirm() throws Exception {
        java.io.File pic = new java.io.File(app.getFilesDir(), "day.png");
        // The entry's extra names an existing empty file, so its removal can be checked.
        pic.createNewFile();
        ActivityIntents.insertActivity(today + 1000, today + 1000, childL, childM, pic.getPath(), J, J, "Gone soon", 0, 0,
                app, db);
        JournalActivity ja = open().get();
        // Menu item 2 deletes: the neutral button confirms, and idling runs the handler.
        ja.onOptionsItemSelected(new RoboMenuItem(2));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getDayEntry(childL, childM, today));
        assertEquals("", shown(ja).notesText.getText().toString());
        assertFalse("the day's picture goes with it", pic.exists());
        // The emptied day takes new notes like any other.
        shown(ja).notesText.setText("Again");
        // onPause is called directly so the new notes are stored.
        ja.onPause();
        assertEquals("Again", db.getDayEntry(childL, childM, today).notes);
    }

    /** A record opened by id (from a search hit) shows on its own day. */
    @Test
    public void openedByIdShowsItsDay() {
        long id = ActivityIntents.insertActivity(dayBefore(3) + 5000, dayBefore(3) + 5000, childL, childM, null, J, J,
                "Zoo", 0, 0, app, db);
        EventRecord rec = db.getRecord(id);
        JournalActivity ja = Robolectric.buildActivity(JournalActivity.class,
                rec.createIntent(app, db)).setup().get();
        // The record from three days back is shown with its notes.
        assertEquals("Zoo", shown(ja).notesText.getText().toString());
    }

    /** Deleting the record the journal was opened with, then leaving and coming back. */
    @Test
    public void openedByIdDeletedThenReshown() {
        long id = ActivityIntents.insertActivity(dayBefore(3) + 5000, dayBefore(3) + 5000, childL, childM, null, J, J,
                "Zoo", 0, 0, app, db);
        ActivityController<JournalActivity> c = Robolectric.buildActivity(JournalActivity.class,
                db.getRecord(id).createIntent(app, db)).setup();
        // onDeleteConfirmed is called directly, without the prompt. After stop, restart and resume
        // the page must show empty notes.
        c.get().onDeleteConfirmed();
        c.pause().stop().restart().start().resume();
        assertEquals("", shown(c.get()).notesText.getText().toString());
    }
}
