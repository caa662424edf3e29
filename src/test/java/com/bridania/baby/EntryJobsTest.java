/*
 * Drives each entry screen through Robolectric: a new entry starts with the extras from newEntry,
 * is filled in through its views and dialogs, is saved with the save button, and is then read back
 * from ActivityDatabase by the id the screen kept. Most tests then pass the stored id to
 * editOnLeaveThenDelete. That helper opens the record through its own intent, changes the notes,
 * leaves so the pause stores the edit, reopens the record and deletes it. Screens that write a
 * pair or group of records pass the other ids as well, so the delete is checked to remove those
 * too.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AmountDialog;
import unnamed.ChildRecords;
import unnamed.DoseAmountDialog;
import unnamed.EventRecord;
import unnamed.ReminderItem;
import unnamed.ReminderLengthDialog;
import unnamed.VolumeUnits;

/** Each entry screen saves a new entry, shows it again by id, saves an edit on leave, deletes it. */
@RunWith(RobolectricTestRunner.class)
public class EntryJobsTest extends EntryTestBase {

    /** Reopens a stored entry, edits its notes and leaves; reopens it and deletes it (with its pair). */
    <T extends Activity> void editOnLeaveThenDelete(Class<T> screen, long id, long... alsoGone) {
        // Opens the record through the intent it builds for itself, so the screen reads every
        // field from the database and not from test extras.
        ActivityController<T> c = start(screen, db.getRecord(id).createIntent(RuntimeEnvironment.getApplication(), db));
        notes(c.get(), "edited");
        // Only pause and stop run here, and the assertion below expects the edited notes to be
        // stored already, before any destroy.
        leave(c);
        assertEquals("edited", db.getRecord(id).notes);
        // A second, fresh screen shows that the edit survives a reload and was not only held in
        // the first screen's fields.
        T again = reopen(screen, id);
        assertEquals("edited", ((EditText) again.findViewById(R.id.notes)).getText().toString());
        // delete confirms the prompt and expects result code 19. Afterwards the record and every
        // id in alsoGone must be gone, which checks that deleting one record of a pair or group
        // removes the others.
        delete(again);
        assertNull(db.getRecord(id));
        for (long other : alsoGone)
            assertNull(db.getRecord(other));
    }

    /**
     * Reads a TextView's text as a plain String so that assertEquals can compare it.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * A new nap copies the 45-minute span of the last stored record. With a second child present,
     * the child spinner shows and the chosen child is stored. A new entry's delete button reads
     * Cancel and finishes without storing anything.
     */
    @Test
    public void newEntryTakesLastDuration_childPicker_cancel() {
        long now = System.currentTimeMillis();
        // Stores a 45-minute record, starting three hours ago, for the test child. The new nap
        // below expects exactly this span, 45 × 60000 ms.
        record(now - 3 * HOUR, now - 3 * HOUR + 45 * MIN, 2147483646L, 2147483642L, null, 0);
        // Adds a second child, Ben, and the test then expects the child spinner to be visible.
        // Columns 4 and 5 of the child cursor are the uuid halves that findPosition takes and that
        // the stored record's childUuidLeast is compared with.
        Cursor ben = db.getChildById(db.insertChild("Ben", null, 0, birth, 0));
        long benL = ben.getLong(4), benM = ben.getLong(5);
        ben.close();
        Nap3 nap = start(Nap3.class, newEntry(Nap3.class)).get();
        assertEquals(45 * MIN, nap.getEndTime() - nap.getStartTime());
        Spinner children = (Spinner) nap.findViewById(R.id.childSpinner);
        assertEquals(View.VISIBLE, children.getVisibility());
        children.setSelection(nap.childAdapter.findPosition(benL, benM));
        // Runs queued main-thread work so the spinner's selection reaches the screen before save
        // reads the chosen child.
        ShadowLooper.idleMainLooper();
        save(nap);
        EventRecord stored = db.getRecord(nap.id);
        // Only the least half is compared. The span check shows that picking a child did not reset
        // the copied 45 minutes.
        assertEquals(benL, stored.childUuidLeast);
        assertEquals(45 * MIN, stored.endTime - stored.startTime);

        Nap3 cancelled = start(Nap3.class, newEntry(Nap3.class)).get();
        // For an unsaved entry the delete button carries the Cancel text, and clicking it finishes
        // the screen with no confirmation prompt.
        assertEquals(cancelled.getString(R.string.cancel), text(cancelled, R.id.delete));
        cancelled.findViewById(R.id.delete).performClick();
        assertTrue(cancelled.isFinishing());
        // id stays at -1 for an entry that was never stored, and no record appears at the id after
        // the saved nap.
        assertEquals(-1, cancelled.id);
        assertNull(db.getRecord(nap.id + 1));
    }

    /**
     * With millilitres chosen, a new bottle starts at 100 ml. A touch on the slider and then the
     * amount dialog each change that amount, and the saved amount is kept in ounces.
     */
    @Test
    public void bottleAmountFromDialogInMl() {
        // units writes the preference with commit before the screen starts, so the screen opens
        // already in millilitres.
        units(VolumeUnits.MILLILITERS);
        Bottle2 bottle = start(Bottle2.class, newEntry(Bottle2.class)).get();
        assertEquals("100 ml", text(bottle, R.id.ozButton));
        BottleOunceSlider slider = (BottleOunceSlider) bottle.findViewById(R.id.bottleOzSlider);
        // The touch y is the slider's zero line raised by 200 units' worth of pixels, so the
        // expected reading is 200 ml. Screen y grows downward, which is why the offset is
        // subtracted.
        float y = BottleOunceSlider.getZeroLine(slider) - 200 * BottleOunceSlider.getPixelsPerUnit(slider);
        // A down and an up are dispatched at the same point, and the button text is expected to
        // follow the released value.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("200 ml", text(bottle, R.id.ozButton));
        // Dialog 5 is this screen's amount dialog. setAmount in MILLILITERS followed by ok puts
        // 150 ml on the button.
        AmountDialog d = (AmountDialog) dialog(bottle, 5);
        d.setAmount(150f, VolumeUnits.MILLILITERS);
        ok(d);
        assertEquals("150 ml", text(bottle, R.id.ozButton));
        save(bottle);
        EventRecord stored = db.getRecord(bottle.id);
        // 150 ml is stored as 150 / 29.5735 ≈ 5.072 oz, checked to within 0.001. A new bottle's
        // span is expected to be 8 minutes.
        assertEquals(150f / 29.5735f, stored.amount, 0.001f);
        assertEquals(8 * MIN, stored.endTime - stored.startTime);

        // Reopening converts the stored ounces back, so 5.072 × 29.5735 shows again as 150 ml.
        Bottle2 again = reopen(Bottle2.class, bottle.id);
        assertEquals("150 ml", text(again, R.id.ozButton));
        editOnLeaveThenDelete(Bottle2.class, bottle.id);
    }

    /**
     * A new diaper entry starts with pee checked. Checking poop as well stores extra "3".
     */
    @Test
    public void diaperPeeAndPoop() {
        Diaper diaper = start(Diaper.class, newEntry(Diaper.class)).get();
        CheckBox pee = (CheckBox) diaper.findViewById(R.id.peeCheck);
        CheckBox poop = (CheckBox) diaper.findViewById(R.id.poopCheck);
        assertTrue(pee.isChecked());
        poop.setChecked(true);
        save(diaper);
        // The test expects both boxes to store "3", and further down poop alone to store "1".
        assertEquals("3", db.getRecord(diaper.id).extra);

        // Opened from its stored record, the screen restores the poop box from extra.
        ActivityController<Diaper> c = start(Diaper.class, db.getRecord(diaper.id).createIntent(RuntimeEnvironment.getApplication(), db));
        assertTrue(((CheckBox) c.get().findViewById(R.id.poopCheck)).isChecked());
        ((CheckBox) c.get().findViewById(R.id.peeCheck)).setChecked(false);
        // Unchecking pee and then leaving stores the change through pause alone, with no save
        // click.
        leave(c);
        assertEquals("1", db.getRecord(diaper.id).extra);
        editOnLeaveThenDelete(Diaper.class, diaper.id);
    }

    /**
     * No earlier record is stored in this test, and the new nap is expected to span one hour.
     * Notes and type 1 are checked on the saved record.
     */
    @Test
    public void napWithNotes() {
        Nap3 nap = start(Nap3.class, newEntry(Nap3.class)).get();
        assertEquals(HOUR, nap.getEndTime() - nap.getStartTime());
        notes(nap, "slept well");
        save(nap);
        EventRecord stored = db.getRecord(nap.id);
        assertEquals("slept well", stored.notes);
        assertEquals(1, stored.type);
        Nap3 again = reopen(Nap3.class, nap.id);
        // The reopened timer shows the stored hour as 1:00:00.
        assertEquals("1:00:00", text(again, R.id.timerText));
        editOnLeaveThenDelete(Nap3.class, nap.id);
    }

    @Test
    public void nursingBothSides() {
        NurseActivity nurse = start(NurseActivity.class, newEntry(NurseActivity.class)).get();
        // Takes the screen's own end time as now, so every offset below lines up with the screen's
        // clock.
        long now = nurse.getEndTime();
        nurse.setStartTime(now - 20 * MIN);
        // Clicking the right timer switches side to 2. The setStartTime before the click set the
        // left side to 20 minutes back, and the one after it sets the right side to 10 minutes
        // back.
        nurse.findViewById(R.id.rightTimerText).performClick();
        assertEquals(2, nurse.side);
        nurse.setStartTime(now - 10 * MIN);
        notes(nurse, "right side");
        save(nurse);
        // The session keeps the left side as startEvent and the right side as endEvent. The left
        // record is expected to span the full 20 minutes, and the right record to hold the notes
        // and type 4.
        long left = nurse.session.startEvent.id, right = nurse.session.endEvent.id;
        assertEquals(20 * MIN, db.getRecord(left).endTime - db.getRecord(left).startTime);
        assertEquals("right side", db.getRecord(right).notes);
        assertEquals(4, db.getRecord(right).type);

        // Reopening from the right record restores side 2 and labels the start as the right
        // side's.
        NurseActivity again = reopen(NurseActivity.class, right);
        assertEquals(2, again.side);
        assertEquals("right side", ((EditText) again.findViewById(R.id.notes)).getText().toString());
        assertEquals(again.getString(R.string.started_right_at), text(again, R.id.startTimeText));
        // Passing left checks that deleting the right record also removes its left partner.
        editOnLeaveThenDelete(NurseActivity.class, right, left);
    }

    @Test
    public void pumpingAmountPerSide() {
        units(VolumeUnits.MILLILITERS);
        // Dialog 5 sets 120 ml, which is stored on the session's left record as 120 / 29.5735 ≈
        // 4.058 oz.
        PumpActivity pump = start(PumpActivity.class, newEntry(PumpActivity.class)).get();
        AmountDialog d = (AmountDialog) dialog(pump, 5);
        d.setAmount(120f, VolumeUnits.MILLILITERS);
        ok(d);
        assertEquals("120 ml", text(pump, R.id.ozButton));
        save(pump);
        EventRecord left = db.getRecord(pump.session.startEvent.id);
        assertEquals(120f / 29.5735f, left.amount, 0.001f);
        // An amount without a duration is given 1 ms, so the side counts.
        assertEquals(1, left.endTime - left.startTime);
        assertEquals(8, left.type);

        // Reopening by the left record's id shows 120 ml again, and deleting it must also remove
        // the session's end record.
        PumpActivity again = reopen(PumpActivity.class, left.id);
        assertEquals("120 ml", text(again, R.id.ozButton));
        editOnLeaveThenDelete(PumpActivity.class, left.id, pump.session.endEvent.id);
    }

    @Test
    public void growthThreeRecords() {
        // In ounce units, dialogs 5, 6 and 7 set weight, height and head, each with amount type 2.
        // A weight of 10.5 shows as 10 lbs 8 oz because 0.5 × 16 = 8.
        units(VolumeUnits.OUNCES);
        GrowthEntryActivity growth = start(GrowthEntryActivity.class, newEntry(GrowthEntryActivity.class)).get();
        AmountDialog weight = (AmountDialog) dialog(growth, 5);
        weight.setAmount(10.5f, 2);
        ok(weight);
        assertEquals("10 lbs 8 oz", text(growth, R.id.weightButton));
        AmountDialog height = (AmountDialog) dialog(growth, 6);
        height.setAmount(25f, 2);
        ok(height);
        AmountDialog head = (AmountDialog) dialog(growth, 7);
        head.setAmount(16f, 2);
        ok(head);
        save(growth);
        // getChildRecords finds the three records by the growth start time and splits them into
        // weight, height and head.
        ChildRecords recs = db.getChildRecords(growth.startTime);
        assertEquals(10.5f, recs.weight.amount, 0.001f);
        assertEquals(25f, recs.height.amount, 0.001f);
        assertEquals(16f, recs.head.amount, 0.001f);
        assertEquals(2, recs.height.amountType);

        // Opened from the height record, the screen must still show the weight, so it loads the
        // whole group and not only the record it was opened with.
        ActivityController<GrowthEntryActivity> c = start(GrowthEntryActivity.class,
                recs.height.createIntent(RuntimeEnvironment.getApplication(), db));
        assertEquals("10 lbs 8 oz", text(c.get(), R.id.weightButton));
        AmountDialog headAgain = (AmountDialog) dialog(c.get(), 7);
        headAgain.setAmount(16.5f, 2);
        ok(headAgain);
        // Editing head and then leaving stores 16.5 on the head record, even though the screen was
        // opened from height.
        leave(c);
        assertEquals(16.5f, db.getRecord(recs.head.id).amount, 0.001f);
        // Deleting through height must remove weight and head as well.
        editOnLeaveThenDelete(GrowthEntryActivity.class, recs.height.id, recs.weight.id,
                recs.head.id);
    }

    /**
     * A dose of 2.5 with amount type 2 shows as 2.5 tablets. Checking reminder opens a length
     * dialog, and its 3 hours are stored on a reminder for this medicine and child.
     */
    @Test
    public void medicationDoseAndReminder() {
        long medId = db.addMedicine("Drops", null);
        Cursor m = db.getMedicine(medId);
        // Columns 1 and 2 of the medicine cursor are the uuid halves that getReminder takes below,
        // together with the child's halves.
        long medL = m.getLong(1), medM = m.getLong(2);
        m.close();
        // The medId extra picks the medicine that this entry doses.
        MedEntryActivity med = start(MedEntryActivity.class, newEntry(MedEntryActivity.class).putExtra("medId", medId))
                .get();
        DoseAmountDialog dose = (DoseAmountDialog) dialog(med, 5);
        dose.setValues(2.5f, 2);
        ok(dose);
        assertEquals("2.5 tablets", text(med, R.id.doseButton));
        ((CheckBox) med.findViewById(R.id.reminder)).setChecked(true);
        // Checking the box is expected to show the reminder length dialog, which is read here as
        // the newest dialog.
        ReminderLengthDialog length = (ReminderLengthDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        length.setLength(3 * HOUR);
        ok(length);
        assertEquals(View.VISIBLE, med.findViewById(R.id.reminderLength).getVisibility());
        save(med);
        EventRecord stored = db.getRecord(med.id);
        assertEquals(2.5f, stored.amount, 0.001f);
        assertEquals(2, stored.amountType);
        // The stored dose is expected to carry type 6, amount 2.5 and amount type 2.
        assertEquals(6, stored.type);
        ReminderItem reminder = db.getReminder(medL, medM, childL, childM);
        assertTrue(reminder.enabled);
        assertEquals(3 * HOUR, reminder.lengthMillis);

        MedEntryActivity again = reopen(MedEntryActivity.class, med.id);
        assertEquals("2.5 tablets", text(again, R.id.doseButton));
        assertTrue(((CheckBox) again.findViewById(R.id.reminder)).isChecked());
        editOnLeaveThenDelete(MedEntryActivity.class, med.id);
    }

    @Test
    public void bath() {
        // The type halves arrive as extras and the stored record keeps them. The record is
        // expected to have type 5 and to start and end at the same instant, and its start label
        // reads as a date and time.
        OtherEntryActivity bath = start(OtherEntryActivity.class, newEntry(OtherEntryActivity.class)
                .putExtra("typeUuidLeast", 0L).putExtra("typeUuidMost", 0L)).get();
        assertEquals(bath.getString(R.string.date_and_time), text(bath, R.id.startTimeText));
        notes(bath, "bubbles");
        save(bath);
        EventRecord stored = db.getRecord(bath.id);
        assertEquals(5, stored.type);
        assertEquals(0L, stored.typeUuidLeast);
        assertEquals(stored.startTime, stored.endTime);
        OtherEntryActivity again = reopen(OtherEntryActivity.class, bath.id);
        // The reopened screen is only required to show a title that is not empty.
        assertNotEquals("", text(again, R.id.title_big));
        editOnLeaveThenDelete(OtherEntryActivity.class, bath.id);
    }
}
