/*
 * Checks the rules the entry screens apply before they accept a time or an amount. The tests call
 * the screens' listeners directly and answer the dialogs they raise with press. pickDate works out
 * the start a date pick should give, and each test compares that value with what the screen holds
 * after the answer. Amount rules are checked by storing ounces and reading them through a screen
 * in millilitres, and back.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CalendarUtil;
import unnamed.EndTimeSetListener;
import unnamed.FutureDateYesListener;
import unnamed.StartDateSetListener;
import unnamed.VolumeUnits;

/** The rules the entry jobs rest on: the future-date prompt, oz/ml, the before-birth warning. */
@RunWith(RobolectricTestRunner.class)
public class EntryRulesTest extends EntryTestBase {

    /** Picks the day of time in the start date dialog; returns the start it asks for. */
    static long pickDate(EntryActivity a, long time) {
        // The expected start keeps the screen's time of day and takes only the year, month and day
        // from time.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getStartTime());
        c.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The listener is called with a null picker view and only the three date fields.
        new StartDateSetListener(a).onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis();
    }

    /**
     * Clicks a button on the newest alert dialog, then runs queued main-thread work so the
     * handler's effects are visible to the next assertion.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void futureDatePromptNoYesAndSwitchAmPm() {
        // The 12-hour clock is set first, because the AM/PM switch tested below runs under it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.TIME_12_24, "12");
        Nap3 nap = start(Nap3.class, newEntry(Nap3.class)).get();
        long start = nap.getStartTime(), end = nap.getEndTime();
        // tomorrow is the current start moved on by one day, at the same time of day.
        long tomorrow = pickDate(nap, start + DAY);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // "No" sits on the positive button and keeps the times.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(start, nap.getStartTime());
        pickDate(nap, start + DAY);
        // A second pick shows the very same dialog object, so the prompt is reused.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(tomorrow, nap.getStartTime());
        // Accepting moves the end by the same amount, tomorrow - start, so the span is kept.
        assertEquals(end + tomorrow - start, nap.getEndTime());

        long now = System.currentTimeMillis();
        // check gets a span 2 to 3 hours ahead. Neutral switches AM/PM and moves both times back
        // 12 hours: +2 − 12 = −10 hours and +3 − 12 = −9 hours.
        FutureDateYesListener.check(nap, now + 2 * HOUR, now + 3 * HOUR, true);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(now - 10 * HOUR, nap.getStartTime());
        assertEquals(now - 9 * HOUR, nap.getEndTime());
        save(nap);
        assertEquals(now - 10 * HOUR, db.getRecord(nap.id).startTime);

        // still ahead after one switch: the prompt asks again, and a second switch applies
        Nap3 late = start(Nap3.class, newEntry(Nap3.class)).get();
        // From +18 hours one switch gives +6, which is still ahead, so the prompt shows again. A
        // second switch gives 6 − 12 = −6 hours.
        FutureDateYesListener.check(late, now + 18 * HOUR, now + 19 * HOUR, true);
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(now - 6 * HOUR, late.getStartTime());
        assertEquals(now - 5 * HOUR, late.getEndTime());
    }

    @Test
    public void endTimeBeforeStartFallsOnTheNextDay() {
        // Picking yesterday, then an end time 30 minutes before the start's time of day, is
        // expected to put the end on the next day.
        Nap3 nap = start(Nap3.class, newEntry(Nap3.class)).get();
        long yesterday = pickDate(nap, nap.getStartTime() - DAY);
        assertEquals(yesterday, nap.getStartTime());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(yesterday - 30 * MIN);
        // Only hour and minute reach the listener, so the start's seconds are lost, and the span
        // check below allows one minute.
        new EndTimeSetListener(nap).onTimeSet(null, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        long end = nap.getEndTime();
        // 24 hours less 30 minutes puts the end 23:30 after the start, and the timer must show
        // that span through formatDuration.
        assertEquals(23 * HOUR + 30 * MIN, end - yesterday, MIN);
        assertEquals(CalendarUtil.formatDuration(end - yesterday),
                ((TextView) nap.findViewById(R.id.timerText)).getText().toString());
    }

    @Test
    public void storedOuncesShownAsMlAndWholeMlStoredAsOunces() {
        long now = System.currentTimeMillis();
        // A 4 oz record from an hour ago gives the new bottle its amount: 4 × 29.5735 = 118.294
        // ml, shown as 118.3 ml.
        record(now - HOUR, now - 50 * MIN, 2147483645L, 2147483641L, null, 4f);
        units(VolumeUnits.MILLILITERS);
        Bottle2 bottle = start(Bottle2.class, newEntry(Bottle2.class)).get();
        assertEquals(ml(4f), bottle.amount, 0.001f);
        assertEquals("118.3 ml", ((TextView) bottle.findViewById(R.id.ozButton)).getText().toString());
        save(bottle);
        // Saving stores the whole 118 ml as 118 / 29.5735 ≈ 3.990 oz, not the 4 oz the screen
        // opened with.
        assertEquals(118f / 29.5735f, db.getRecord(bottle.id).amount, 0.0001f);

        units(VolumeUnits.OUNCES);
        Bottle2 ounces = start(Bottle2.class, newEntry(Bottle2.class)).get();
        // In ounce units, the next new bottle copies those 3.990 oz unchanged.
        assertEquals(118f / 29.5735f, ounces.amount, 0.0001f);

        // A whole 61 ml, read back as 60.999996 ml, is stored again as 61 ml.
        units(VolumeUnits.MILLILITERS);
        // A newer record of exactly 61 ml, held in ounces, is the one the next bottle is expected
        // to copy.
        record(now - 5 * MIN, now - MIN, 2147483645L, 2147483641L, null, 61f / 29.5735f);
        Bottle2 again = start(Bottle2.class, newEntry(Bottle2.class)).get();
        save(again);
        assertEquals(61f / 29.5735f, db.getRecord(again.id).amount, 0.0001f);
    }

    @Test
    public void growthBeforeBirthAsksFirst() {
        // Picking a date two days before birth raises a warning, and the start does not change
        // until it is answered.
        GrowthEntryActivity growth = start(GrowthEntryActivity.class, newEntry(GrowthEntryActivity.class)).get();
        long start = growth.getStartTime();
        pickDate(growth, birth - 2 * DAY);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(start, growth.getStartTime());
        // "Yes" (choose another date) drops it.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(start, growth.getStartTime());
        // startCalendar must also be unchanged, and not only the value that getStartTime returns.
        assertEquals(start, growth.startCalendar.getTimeInMillis());
        long before = pickDate(growth, birth - 2 * DAY);
        assertSame(warning, ShadowDialog.getLatestDialog());
        // "No" keeps the date before birth.
        press(AlertDialog.BUTTON_POSITIVE);
        // before is the day two days ahead of birth going back, at the start's own time of day.
        assertEquals(before, growth.getStartTime());
    }
}
