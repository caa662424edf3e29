/*
 * Exercises the two-sided timers, nursing and pumping, against the sessions they store. In each
 * session the startEvent records the left side and the endEvent the right. activeSession looks up
 * the open session by child and type ids, and click and answer idle the main looper after pressing
 * a button so posted work and dialogs settle before the database is read. Nursing runs one side at
 * a time and asks whether to switch or end when a side stops. Pumping lets both sides run together
 * and ends with its own button, and finishing opens the matching entry screen for the stored
 * record.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.TimerSession;

/** The two-sided timers (nursing, pumping): sides, pause and resume, switching, finishing. */
@RunWith(RobolectricTestRunner.class)
public class TimerSidesTest extends EntryTestBase {
    /**
     * Type ids of nursing and pumping, and the id used for both UUID halves of the mom profile
     * that pump sessions are stored under.
     */
    static final long NURSE_L = 2147483644L, NURSE_M = 2147483640L, PUMP = 2147483612L, MOM = 9223372036854775806L;
    NurseTimerActivity nurse() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NurseTimerActivity.class);
        i.putExtra("childUuidLeast", childL);
        i.putExtra("childUuidMost", childM);
        return Robolectric.buildActivity(NurseTimerActivity.class, i).setup().get();
    }

    /**
     * Clicks the view, then idles so the work it posts runs.
     */
    static void click(TimerActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses a button on the latest alert dialog, then idles.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void nursingLeftThenSwitchToRightThenFinish() {
        NurseTimerActivity a = nurse();
        click(a, R.id.leftPause);
        TimerSession s = db.activeSession(childL, childM, NURSE_L, NURSE_M);
        // The left side is running (end 0); the right side's end equals the left start, so it has
        // not run.
        assertEquals(0, s.startEvent.endTime);
        assertEquals(s.startEvent.startTime, s.endEvent.endTime);
        // Only one nursing side may run at a time.
        assertFalse(a.findViewById(R.id.rightPause).isEnabled());

        click(a, R.id.leftStop);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // Positive on the stop prompt switches sides.
        answer(DialogInterface.BUTTON_POSITIVE); // switch sides
        s = db.activeSession(childL, childM, NURSE_L, NURSE_M);
        assertTrue(s.startEvent.endTime != 0);
        assertEquals(0, s.endEvent.endTime);
        // The current record is now the right side, side 2.
        assertEquals(2.0f, a.currentRecord.side, 0f);

        click(a, R.id.rightStop); // both sides used: the feeding ends
        assertNull(db.activeSession(childL, childM, NURSE_L, NURSE_M));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NurseActivity.class.getName(), next.getComponent().getClassName());
        // The entry screen receives the right side's event UUID.
        assertEquals(s.endEvent.uuidLeast, next.getLongExtra("uuidLeast", 0));
        assertNotNull(db.lastRecord(childL, childM, NURSE_L, NURSE_M));
    }

    @Test
    public void nursingPauseAndResumeSubtractsThePause() {
        NurseTimerActivity a = nurse();
        click(a, R.id.leftPause);
        click(a, R.id.leftPause); // pause
        TimerSession s = db.activeSession(childL, childM, NURSE_L, NURSE_M);
        // The second click pauses, and pauseStart records when.
        assertTrue(s.startEvent.pauseStart > 0);
        // As if the pause had lasted two minutes.
        a.currentRecord.pauseStart -= 120000L;
        click(a, R.id.leftPause); // resume
        s = db.activeSession(childL, childM, NURSE_L, NURSE_M);
        // Resuming resets pauseStart to -1 and adds the pause, at least the 120000 ms shifted
        // above, to pausedDuration.
        assertEquals(-1, s.startEvent.pauseStart);
        assertTrue(s.startEvent.pausedDuration >= 120000L);
    }

    @Test
    public void nursingElapsedExcludesPausesAfterRecreate() {
        long now = System.currentTimeMillis();
        TimerSession s = db.startSession(1, childL, childM, now - 600000L, RuntimeEnvironment.getApplication());
        // Three minutes of pause are stored before the activity exists.
        s.startEvent.pausedDuration = 180000L;
        db.saveSession(s, RuntimeEnvironment.getApplication());
        NurseTimerActivity a = nurse();
        // The activity adopts the stored session's left event instead of starting a new one.
        assertEquals(s.startEvent.id, a.currentRecord.id);
        // Stop is enabled because a side is already running.
        assertTrue(a.findViewById(R.id.leftStop).isEnabled());
        // 10 minutes since the start, 3 of them paused.
        assertTrue(((TextView) a.findViewById(R.id.timerText)).getText().toString().startsWith("7:0"));
    }

    @Test
    public void nursingCancelWholeFeeding() {
        NurseTimerActivity a = nurse();
        click(a, R.id.leftPause);
        click(a, R.id.leftStop);
        answer(DialogInterface.BUTTON_POSITIVE); // switch: now both sides are used
        TimerSession s = a.session;
        click(a, R.id.cancelNapButton); // dialog 5: whole feeding or this side
        answer(DialogInterface.BUTTON_POSITIVE);
        // Positive removes the whole session and the right side's record.
        assertNull(db.loadSession(s.startEvent.uuidLeast, s.startEvent.uuidMost));
        assertNull(db.getRecord(s.endEvent.id));
    }

    @Test
    public void nursingCancelThisSideThenEnd() {
        NurseTimerActivity a = nurse();
        click(a, R.id.leftPause);
        click(a, R.id.leftStop);
        answer(DialogInterface.BUTTON_POSITIVE); // switch to the right side
        click(a, R.id.cancelNapButton);
        answer(DialogInterface.BUTTON_NEGATIVE); // cancel only this (the right) side
        TimerSession s = db.activeSession(childL, childM, NURSE_L, NURSE_M);
        // Cancelling one side resets its event times to -1 while the session stays open.
        assertEquals(-1, s.endEvent.startTime);
        assertEquals(-1, s.endEvent.endTime);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the switching prompt again
        answer(DialogInterface.BUTTON_NEGATIVE); // end the feeding
        assertNull(db.activeSession(childL, childM, NURSE_L, NURSE_M));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NurseActivity.class.getName(), next.getComponent().getClassName());
        // With the right side discarded, the entry opens on the left side's event.
        assertEquals(s.startEvent.uuidLeast, next.getLongExtra("uuidLeast", 0));
    }

    @Test
    public void pumpWithoutMomOpensAddMom() {
        // Only children exist here; no profile is added with addProfile.
        db.insertChild("Ben", null, 0, birth, 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PumpTimerActivity.class)
                .putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM);
        PumpTimerActivity a = Robolectric.buildActivity(PumpTimerActivity.class, i).setup().get();
        assertEquals(AddMom.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Without a mom profile the timer opens AddMom and closes itself.
        assertTrue(a.isFinishing());
        // the main screen stays on its child: no other child is handed back
        Intent back = shadowOf(a).getResultIntent();
        // A result intent, if one is set, must still carry the first child's id.
        assertEquals(childL, back == null ? childL : back.getLongExtra("childUuidLeast", childL));
    }

    @Test
    public void pumpBothSidesThenEndOpensPumpActivity() {
        db.addProfile("Mom");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PumpTimerActivity.class);
        i.putExtra("childUuidLeast", MOM);
        i.putExtra("childUuidMost", MOM);
        ActivityController<PumpTimerActivity> c = Robolectric.buildActivity(PumpTimerActivity.class, i).setup();
        PumpTimerActivity a = c.get();
        click(a, R.id.leftPause);
        // Unlike nursing, the right side starts while the left one runs.
        click(a, R.id.rightPause); // both sides run at once
        TimerSession s = db.activeSession(MOM, MOM, PUMP, PUMP);
        assertEquals(0, s.startEvent.endTime);
        assertEquals(0, s.endEvent.endTime);
        // The session belongs to the profile ids given in the intent.
        assertEquals(MOM, s.startEvent.childUuidLeast);
        click(a, R.id.leftStop);
        TimerSession stopped = db.activeSession(MOM, MOM, PUMP, PUMP);
        assertTrue(stopped.startEvent.endTime != 0);
        stopped.startEvent.startTime -= 11 * MIN; // as if left had run a minute, stopped ten minutes ago
        stopped.startEvent.endTime -= 10 * MIN;
        db.saveSession(stopped, RuntimeEnvironment.getApplication());

        c.recreate(); // the open session is found again
        a = c.get();
        assertEquals(s.id, a.session.id);
        ShadowLooper.idleMainLooper(); // its first tick keeps the stopped side's length
        // The display starts near one minute: the left side's times were moved back 11 and 10
        // minutes, so it ran for one, not for the span up to now.
        assertTrue(((TextView) a.findViewById(R.id.timerText)).getText().toString().startsWith("1:0"));
        // Ending closes the session and hands its UUID to the pump entry screen.
        a.findViewById(R.id.endButton).performClick();
        assertNull(db.activeSession(MOM, MOM, PUMP, PUMP));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PumpActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(db.loadSession(next.getLongExtra("uuidLeast", 0), next.getLongExtra("uuidMost", 0)));
    }

    @Test
    public void pumpOneSideThenEndLeavesTheOtherUnused() {
        db.addProfile("Mom");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PumpTimerActivity.class);
        // No child extras are given, yet the last check finds the session under the mom profile
        // ids.
        PumpTimerActivity a = Robolectric.buildActivity(PumpTimerActivity.class, i).setup().get();
        click(a, R.id.leftPause);
        TimerSession s = a.session;
        a.findViewById(R.id.endButton).performClick();
        s = db.loadSession(s.startEvent.uuidLeast, s.startEvent.uuidMost);
        // The left side is closed with a positive length.
        assertTrue(s.startEvent.endTime > s.startEvent.startTime);
        // The right side never ran: it is not closed as a run from the epoch to now.
        assertEquals(s.endEvent.startTime, s.endEvent.endTime);
        // The latest pump record for the mom profile has a paired record whose start time is set
        // rather than zero.
        assertTrue(db.lastRecord(MOM, MOM, PUMP, PUMP).pairedRecord.startTime != 0);
    }
}
