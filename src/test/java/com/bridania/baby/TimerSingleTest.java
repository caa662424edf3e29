/*
 * Drives the single-record timers for naps, bottles and other activity types through their
 * start/stop button and reads the resulting rows back. A first click stores a running record for
 * the child and the type ids, which getLastRecord finds again. A second click ends it and opens
 * that type's entry screen with the record id, while the plus button opens the same screen for a
 * new record. The tests also cover cancelling, editing the start time and date, resuming after
 * recreate, the trial cut-off, a first bottle in millilitres and an other type's icon.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Button;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.ActivityIntents;
import unnamed.EventRecord;
import unnamed.RoundedDrawable;
import unnamed.VolumeUnits;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/** The single-record timers (nap, bottle, other) and how a running one is resumed. */
@RunWith(RobolectricTestRunner.class)
public class TimerSingleTest extends EntryTestBase {
    /**
     * Type ids of naps and bottles, as the UUID halves stored on their records.
     */
    static final long NAP_L = 2147483646L, NAP_M = 2147483642L, BOTTLE_L = 2147483645L, BOTTLE_M = 2147483641L;
    /**
     * Builds, but does not start, an intent for the given timer on the base child.
     */
    Intent open(Class<?> cls) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra("childUuidLeast", childL);
        i.putExtra("childUuidMost", childM);
        return i;
    }

    static void click(TimerActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void napStartStopOpensEntry() {
        ActivityController<NapTimerActivity> c = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup();
        NapTimerActivity a = c.get();
        // An idle timer offers Start.
        assertEquals(a.getString(R.string.start), ((Button) a.findViewById(R.id.timerButton)).getText().toString());
        click(a, R.id.timerButton);
        // The running record is the child's last nap as getLastRecord finds it with these
        // arguments; after the stop the same lookup returns null.
        EventRecord running = db.getLastRecord(childL, childM, NAP_L, NAP_M, true, "");
        assertNotNull(running);
        // A nap timer stores record type 1.
        assertEquals(1, running.type);
        assertEquals(a.getString(R.string.stop), ((Button) a.findViewById(R.id.timerButton)).getText().toString());

        // Notes typed while running are saved when the timer stops.
        a.notesEdit.setText("slept well");
        click(a, R.id.timerButton);
        EventRecord done = db.getRecord(running.id);
        // A stopped record has a non-zero end at or after its start.
        assertTrue(done.endTime >= done.startTime && done.endTime != 0);
        assertEquals("slept well", done.notes);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Nap3.class.getName(), next.getComponent().getClassName());
        // The entry screen gets the record's row id under id.
        assertEquals(running.id, next.getLongExtra("id", -1));
        assertNull(db.getLastRecord(childL, childM, NAP_L, NAP_M, true, ""));
        c.pause().stop().restart().start().resume(); // back from the entry: the last nap is summed up
        assertEquals(View.VISIBLE, a.findViewById(R.id.statsLayout).getVisibility());
        // The last-nap line shows a range joined by a dash.
        assertTrue(((TextView) a.findViewById(R.id.lastText)).getText().toString().contains(" - "));
    }

    @Test
    public void napCancelAsksThenDeletes() {
        NapTimerActivity a = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup().get();
        click(a, R.id.timerButton);
        // The id is kept here because the cancel clears currentRecord.
        long id = a.currentRecord.id;
        click(a, R.id.cancelNapButton);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // Positive confirms, and the running record is deleted.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(db.getRecord(id));
        assertNull(a.currentRecord);
    }

    @Test
    public void napStartTimeEditedAndFutureDateRefused() {
        NapTimerActivity a = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup().get();
        click(a, R.id.timerButton);
        // The screen is kept on while a timer runs.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        long id = a.currentRecord.id, start = a.currentRecord.startTime;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        click(a, R.id.startButton);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Keeps the start's hour and sets the minute to 0.
        time.updateTime(c.get(Calendar.HOUR_OF_DAY), 0);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The start moves back by its own minutes: a start at 14:37:12 gives 14:37:12 minus 37 ×
        // 60000 ms, which is 14:00:12.
        long moved = start - c.get(Calendar.MINUTE) * 60000L;
        assertEquals(moved, db.getRecord(id).startTime);

        click(a, R.id.startDateButton);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Two days ahead is a future date.
        c.add(Calendar.DAY_OF_MONTH, 2);
        date.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A future start date is refused with an alert titled future_date_title, and the stored
        // start keeps the edited time.
        assertEquals(a.getString(R.string.future_date_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(moved, db.getRecord(id).startTime);
    }

    @Test
    public void timerScreenClosesOnceTheTrialHasRunOut() {
        // With the trial start 30 days back, the timer finishes as soon as it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("p", 0).edit()
                .putLong("trialStart", System.currentTimeMillis() - 30L * 86400000L).commit();
        NapTimerActivity a = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void napPlusOpensNewEntry() {
        NapTimerActivity a = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup().get();
        // The plus button opens an empty entry for the same child.
        click(a, R.id.button);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Nap3.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new", false));
        assertEquals(childL, next.getLongExtra("childUuidLeast", 0));
    }

    @Test
    public void runningTimerResumesAfterRecreate() {
        ActivityController<NapTimerActivity> c = Robolectric.buildActivity(NapTimerActivity.class, open(NapTimerActivity.class)).setup();
        click(c.get(), R.id.timerButton);
        long id = c.get().currentRecord.id;
        // The row is moved back ten minutes, as if the timer had been running that long.
        EventRecord r = db.getRecord(id);
        // Moves the record's start back ten minutes and passes 0 as the end, so after recreate the
        // record still shows as running.
        ActivityIntents.updateActivity(id, childL, childM, r.startTime - 600000L, 0L, null, NAP_L, NAP_M, null, null,
                null, null, 0f, RuntimeEnvironment.getApplication(), db);
        // Recreating reloads the running record from the database rather than keeping the old
        // activity's state.
        c.recreate();
        NapTimerActivity a = c.get();
        assertEquals(id, a.currentRecord.id);
        assertEquals(a.getString(R.string.stop), ((Button) a.findViewById(R.id.timerButton)).getText().toString());
        // The display counts from the moved start, about ten minutes.
        assertTrue(((TextView) a.findViewById(R.id.timerText)).getText().toString().startsWith("10:0"));
    }

    @Test
    public void bottleStartsWithLastAmountAndStopsIntoBottle2() {
        long now = System.currentTimeMillis();
        // An earlier bottle of 5.5 gives the amount a new bottle starts with.
        ActivityIntents.insertActivity(now - 7200000L, now - 6600000L, childL, childM, null, BOTTLE_L, BOTTLE_M, null,
                null, 5.5f, RuntimeEnvironment.getApplication(), db);
        BottleTimerActivity a = Robolectric.buildActivity(BottleTimerActivity.class, open(BottleTimerActivity.class)).setup().get();
        // The last-bottle line is filled from that record.
        assertTrue(((TextView) a.findViewById(R.id.lastText)).getText().toString().length() > 0);
        click(a, R.id.timerButton);
        EventRecord running = db.getLastRecord(childL, childM, BOTTLE_L, BOTTLE_M, true, "");
        // The new bottle copies 5.5 and is stored as record type 3.
        assertEquals(5.5f, running.amount, 0.001f);
        assertEquals(3, running.type);
        click(a, R.id.timerButton);
        // Stopping keeps the amount.
        assertEquals(5.5f, db.getRecord(running.id).amount, 0.001f);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Bottle2.class.getName(), next.getComponent().getClassName());
        assertEquals(running.id, next.getLongExtra("id", -1));
        click(a, R.id.button);
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(Bottle2.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("new", false));
    }

    @Test
    public void otherTimerUsesItsTypeAndOpensOtherEntry() {
        // Adds an other type and reads its UUID halves from columns 1 and 2 of its row.
        long typeRow = db.addOtherActivity("Tummy time", true, null);
        Cursor t = db.getOtherActivity(typeRow);
        long typeL = t.getLong(1), typeM = t.getLong(2);
        t.close();
        Intent i = open(OtherTimerActivity.class);
        // The activity extra carries the type's row id, from which the title and the stored type
        // ids come.
        i.putExtra("activity", typeRow);
        OtherTimerActivity a = Robolectric.buildActivity(OtherTimerActivity.class, i).setup().get();
        assertEquals("Tummy time", ((TextView) a.findViewById(R.id.title_big)).getText().toString());
        click(a, R.id.timerButton);
        EventRecord running = db.getLastRecord(childL, childM, typeL, typeM, true, "");
        assertNotNull(running);
        // Other types are stored as record type 5.
        assertEquals(5, running.type);
        click(a, R.id.timerButton);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherEntryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(running.id, next.getLongExtra("id", -1));
        click(a, R.id.button);
        next = shadowOf(a).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("new", false));
        // A new entry gets the type's row id as otherId.
        assertEquals(typeRow, next.getLongExtra("otherId", -1));
    }

    @Test
    public void bottleFirstTimerForMlUserStartsAt100Ml() {
        // With millilitres chosen and no earlier bottle, the first bottle starts at 100 ml, read
        // back through ml().
        units(VolumeUnits.MILLILITERS);
        BottleTimerActivity a = Robolectric.buildActivity(BottleTimerActivity.class, open(BottleTimerActivity.class)).setup().get();
        click(a, R.id.timerButton);
        assertEquals(100f, ml(db.getLastRecord(childL, childM, BOTTLE_L, BOTTLE_M, true, "").amount), 0.01f);
    }

    @Test
    public void otherTimerOpenedFromEntryShowsItsTypesOwnIcon() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bath.png");
        FileOutputStream out = new FileOutputStream(f);
        // An 8 by 8 PNG written to app storage serves as the type's icon file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Cursor t = db.getOtherActivity(db.addOtherActivity("Bath", true, f.getAbsolutePath()));
        // A finished record of that type, from an hour ago to 50 minutes ago.
        long now = System.currentTimeMillis(), id = record(now - HOUR, now - 50 * MIN, t.getLong(1), t.getLong(2), null, 0);
        t.close();
        // Opened by record id rather than type row, the timer has to find the type through the
        // record.
        Intent i = open(OtherTimerActivity.class).putExtra("id", id);
        OtherTimerActivity a = Robolectric.buildActivity(OtherTimerActivity.class, i).setup().get();
        assertEquals("Bath", ((TextView) a.findViewById(R.id.title_big)).getText().toString());
        // The type's icon file is shown as a RoundedDrawable.
        assertTrue(((ImageView) a.findViewById(R.id.icon_big)).getDrawable() instanceof RoundedDrawable);
    }
}
