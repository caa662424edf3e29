/*
 * Runs a two-sided pump timer in which the left and right sides are the start and end events of
 * one TimerSession kept in the database. Taps on the pause and stop buttons open, pause, resume,
 * stop or restart a side, and each change is saved through saveRecord. updateTimerState redraws
 * both clocks from the stored times, and onTimeTick refreshes them between taps. A side counts as
 * untimed while its start equals its end, as running while its end is 0, and as paused while
 * pauseStart is not -1. The end button closes both sides and hands the active side's record to
 * PumpActivity.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;

import com.bridania.baby.trial.R;

import unnamed.ActivityDatabase;
import unnamed.AppSetup;
import unnamed.CalendarUtil;
import unnamed.EmptyDialogListener;
import unnamed.EventRecord;
import unnamed.PumpTimerAddClickListener;
import unnamed.PumpTimerCancelClickListener;
import unnamed.TimerSession;
import unnamed.VolumeUnits;

public class PumpTimerActivity extends TimerActivity 
implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
    private ImageButton leftPauseButton, leftStopButton, rightPauseButton, rightStopButton;
    private TextView leftTimerText, rightTimerText, leftTab, rightTab;
    private Button endButton;
    /**
     * True while a session is in progress; updateTimerState, updateViews and onTimeTick read the
     * session fields only when this is set.
     */
    private boolean running = false;
    private int activeSide = 0;				// 0-none, 1-left, 2-right
    /**
     * Start time of the left side when its clock was last redrawn. This lets onTimeTick redraw a
     * closed side once more after its start changes and then leave it alone.
     */
    private long lastLeftTick = 0;
    private long lastRightTick = 0;
    /**
     * Blink phase of the left clock while that side is paused; onTimeTick flips it on each tick.
     */
    private boolean leftBlinkState = true;
    private boolean rightBlinkState = true;
    /**
     * Inner padding of the tabs in pixels, set from 8 dp in onCreate and applied again after every
     * tab background change.
     */
    private int tabPadding;
    public TimerSession session;
    /**
     * The value matches the literal pair passed to db.startSession, activeSession and lastRecord
     * below, so changing it alone leaves them out of step.
     */
    @Override
    public final long getTimerIdLeast() {
        return 2147483612L;
    }
    @Override
    public final long getTimerIdMost() {
        return 2147483612L;
    }
    @Override
    final int getTimerType() {
        return 8;
    }
    @Override
    final String getTimerName() {
        return getString(R.string.top_pump).toLowerCase();
    }
    @Override
    final String getLastStatText() {
        // The session spans both records, from the earliest start to the latest end. A -1 time on
        // the paired record is skipped.
        long sessionStart = lastRecord.startTime;
        if (lastRecord.pairedRecord != null && lastRecord.pairedRecord.startTime != -1) {
            if (lastRecord.pairedRecord.startTime < sessionStart) {
                sessionStart = lastRecord.pairedRecord.startTime;
            }
        }
        long sessionEnd = lastRecord.endTime;
        if (lastRecord.pairedRecord != null && lastRecord.pairedRecord.endTime != -1) {
            if (lastRecord.pairedRecord.endTime > sessionEnd) {
                sessionEnd = lastRecord.pairedRecord.endTime;
            }
        }
        // With the pumpingTime preference at its default "0", the elapsed text counts from the
        // session start; otherwise it counts from the session end.
        long lastEventTime = "0".equals(defaultPrefs.getString("pumpingTime", "0")) ? sessionStart : sessionEnd;
        StringBuilder sides = new StringBuilder();
        boolean leftSide = false;
        // A side is listed only if it was timed. For example, a left side with start 0 and end 0
        // is skipped, so only the right amount shows and no leading comma is written.
        if (lastRecord.session.startEvent != null && lastRecord.session.startEvent.startTime != lastRecord.session.startEvent.endTime) {
            float amount = lastRecord.session.startEvent.amount;
            // The stored amount is passed through convertAmount only for the millilitre unit, then
            // formatted to one digit.
            if (getAmountType() == VolumeUnits.MILLILITERS) {
                amount = VolumeUnits.convertAmount(amount, false);
            }
            sides.append(AppSetup.toLabel(getString(R.string.left))).append(": ").
            append(oneDigitFormat.format(amount));
            if (getAmountType() == VolumeUnits.MILLILITERS) {
                sides.append(" ml");
            } else {
                sides.append(" oz");
            }
            leftSide = true;
        }
        if (lastRecord.session.endEvent != null && lastRecord.session.endEvent.startTime != lastRecord.session.endEvent.endTime) {
            if (leftSide) {
                sides.append(", ");
            }
            float amount = lastRecord.session.endEvent.amount;
            if (getAmountType() == VolumeUnits.MILLILITERS) {
                amount = VolumeUnits.convertAmount(amount, false);
            }
            sides.append(AppSetup.toLabel(getString(R.string.right))).append(": ").
            append(oneDigitFormat.format(amount));
            if (getAmountType() == VolumeUnits.MILLILITERS) {
                sides.append(" ml");
            } else {
                sides.append(" oz");
            }
        }
        // The result has three lines: the time since the chosen event, the per-side amounts, and
        // the date with the start and end times followed by the total span between them.
        return getString(R.string.lastPumpText, CalendarUtil.formatElapsed(getResources(), System.currentTimeMillis()-lastEventTime))
        + '\n' + sides.toString() + '\n' + getMediumDateFormat().format(new Date(sessionStart)) +
        ' ' + getTimeFormat().format(sessionStart).toLowerCase() +
        " - " + getTimeFormat().format(sessionEnd).toLowerCase() +
        " (" + CalendarUtil.formatDuration(sessionEnd-sessionStart) + ")";
    }
    /**
     * Left empty; the clocks are kept current by onTimeTick and updateTimerState.
     */
    @Override
    public final void refresh() {
        // do nothing
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        switch (id) {
        // Dialog 3 tells the user that a chosen date lies in the future; any other id falls back
        // to the parent's dialogs.
        case 3:
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.future_date_title)
            .setMessage(R.string.future_date_text)
            .setNeutralButton(R.string.dismiss, new EmptyDialogListener()).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    @Override
    public void onClick(View v) {
        // Ending stamps the current time on any side still open. An unfinished pause is folded
        // into pausedDuration so the saved length excludes it. The session is then saved and
        // PumpActivity opens on the active side's record.
        if (v == endButton) {
            if (session != null) {
                session.active = false;
                // Notes from the editor go to the active side's record before the save below.
                EventRecord rec = session.getEvent(activeSide);
                rec.notes = notesEdit.getText().toString();
                if (session.startEvent.endTime == 0) {
                    session.startEvent.endTime = System.currentTimeMillis();
                    if (session.startEvent.pauseStart != -1) {
                        session.startEvent.pausedDuration += System.currentTimeMillis()-session.startEvent.pauseStart;
                        session.startEvent.pauseStart = -1;
                    }
                }
                if (session.endEvent.endTime == 0) {
                    session.endEvent.endTime = System.currentTimeMillis();
                    if (session.endEvent.pauseStart != -1) {
                        session.endEvent.pausedDuration += System.currentTimeMillis()-session.endEvent.pauseStart;
                        session.endEvent.pauseStart = -1;
                    }
                }
                saveRecord();
                Intent i = new Intent(this, PumpActivity.class);
                i.setAction(Intent.ACTION_VIEW);
                i.putExtra("uuidLeast", rec.uuidLeast);
                i.putExtra("uuidMost", rec.uuidMost);
                // The record is identified to PumpActivity only by its uuid pair; the request code
                // is 0.
                startActivityForResult(i, 0);
                running = false;
                currentRecord = null;
                // Clearing session makes the next onChildChanged query the database for an active
                // session instead of reusing this one.
                session = null;
            }
        } else if (v == leftTab) {
            // A tab switch only happens from the other side. Notes typed for the old side are
            // stored and saved before activeSide changes, since afterwards saveNotesIfChanged
            // would write them to the new side.
            if (activeSide == 2) {
                if (saveNotesIfChanged()) {
                    saveRecord();
                }
                activeSide = 1;
                leftTab.setBackgroundResource(R.drawable.tab_pink);
                // Padding is set again after each background change because a new background
                // drawable can replace the view's padding.
                leftTab.setPadding(tabPadding, 0, 0, 0);
                rightTab.setBackgroundResource(R.drawable.tab_gray);
                rightTab.setPadding(0, 0, tabPadding, 0);
                updateViews();
            }
        } else if (v == rightTab) {
            if (activeSide == 1) {
                if (saveNotesIfChanged()) {
                    saveRecord();
                }
                activeSide = 2;
                leftTab.setBackgroundResource(R.drawable.tab_gray);
                leftTab.setPadding(tabPadding, 0, 0, 0);
                rightTab.setBackgroundResource(R.drawable.tab_pink);
                rightTab.setPadding(0, 0, tabPadding, 0);
                updateViews();
            }
        } else if (v == leftPauseButton || v == leftStopButton || v == rightPauseButton || v == rightStopButton) {
            // Side 1 is left and 2 is right, the same numbering as activeSide.
            int side = (v == leftStopButton || v == leftPauseButton) ? 1 : 2;
            // Stop only acts while running. It closes this side at the current time and adds any
            // running pause to pausedDuration.
            if (running && (v == leftStopButton || v == rightStopButton)) {
                EventRecord rec = session.getEvent(side);
                rec.endTime = System.currentTimeMillis();
                if (rec.pauseStart != -1) {
                    rec.pausedDuration += System.currentTimeMillis()-rec.pauseStart;
                    rec.pauseStart = -1;
                }
                saveRecord();
                showAnimation = false;
                updateTimerState();
            } else if (v == leftPauseButton || v == rightPauseButton) {
                ImageButton b = (ImageButton) v;
                // The start animation is shown only when this tap creates the session, because
                // running is still false at this point.
                showAnimation = !running;
                if (!running) {
                    running = true;
                    // The first tap on either pause button creates the session in the database,
                    // starting from the tapped side.
                    session = db.startSession(side, childUuidLeast, childUuidMost, 0L, this, 
                            2147483612L, 2147483612L);
                }
                EventRecord rec = session.getEvent(side);
                // Check if we resumed or started this side
                if (rec.startTime == 0 || rec.startTime == rec.endTime) {
                    // A fresh side (start 0, or start equal to end) becomes the active side and
                    // starts now, with end 0 marking it open. Pending notes for the previous side
                    // are saved first, and the tick listener is started if it is idle.
                    if (saveNotesIfChanged()) {
                        saveRecord();
                    }
                    activeSide = side;
                    rec.startTime = System.currentTimeMillis();
                    rec.endTime = 0;
                    // The side is tied to the current child before the save below.
                    rec.childUuidLeast = childUuidLeast;
                    rec.childUuidMost = childUuidMost;
                    if (!timerListener.running) {
                        timerListener.setListener(this);
                        timerListener.start();
                    }
                } else if (rec.endTime == 0 && rec.pauseStart == -1) {
                    // pause
                    rec.pauseStart = System.currentTimeMillis();
                    // While paused, the listener interval drops from 1000 to 500, so onTimeTick
                    // flips the blinking clock more often.
                    b.setImageResource(R.drawable.play);
                    timerListener.interval = 500;
                } else if (rec.endTime == 0 && rec.pauseStart != -1) {
                    // resume
                    rec.pausedDuration += System.currentTimeMillis()-rec.pauseStart;
                    rec.pauseStart = -1;
                    b.setImageResource(R.drawable.pause);
                    // Resuming sets the interval back to 1000 for the running clock.
                    timerListener.interval = 1000;
                } else if (rec.endTime != 0 && rec.startTime != rec.endTime) {
                    // Restarting a stopped side counts the stopped gap as pause so the clock
                    // continues. For example, with start 1000, end 61000 and a restart at 121000,
                    // pausedDuration gains 60000 and the elapsed time is 121000-1000-60000 =
                    // 60000.
                    rec.pausedDuration += System.currentTimeMillis()-rec.endTime;
                    rec.endTime = 0;
                    if (!timerListener.running) {
                        timerListener.setListener(this);
                        timerListener.start();
                    }
                }
                // Every branch, including a plain pause or resume, is saved so that the stored
                // session matches what is shown.
                saveRecord();
                updateTimerState();
            }
        }
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus, for example through keyboard navigation, acts like a click on that tab.
        if (hasFocus) {
            onClick(v);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Move events leave the look unchanged. The inactive tab turns blue on press and back to
        // gray on any other action, such as up or cancel.
        switch (e.getAction()) {
        case MotionEvent.ACTION_MOVE:
            break;
        default:
            if (v == leftTab && activeSide == 2) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    leftTab.setBackgroundResource(R.drawable.tab_blue);
                } else {
                    leftTab.setBackgroundResource(R.drawable.tab_gray);
                }
                leftTab.setPadding(tabPadding, 0, 0, 0);
            } else if (v == rightTab && activeSide == 1) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    rightTab.setBackgroundResource(R.drawable.tab_blue);
                } else {
                    rightTab.setBackgroundResource(R.drawable.tab_gray);
                }
                rightTab.setPadding(0, 0, tabPadding, 0);
            }
            break;
        }
        // Returning false leaves the event unconsumed, so the click listener still receives the
        // tap.
        return false;
    }
    @Override
    final boolean saveNotesIfChanged() {
        // Only copies the editor text into the active side's record; the caller decides whether to
        // save. A null stored note counts as empty, so an empty editor against no note returns
        // false.
        boolean saved = false;
        if (session != null && activeSide != 0) {
            String notes = notesEdit.getText().toString();
            String savedNotes = session.getEvent(activeSide).notes;
            if (savedNotes == null) {
                savedNotes = "";
            }
            saved = !savedNotes.equals(notes);
            if (saved) {
                session.getEvent(activeSide).notes = notes;
            }
        }
        return saved;
    }
    @Override
    public final void saveRecord() {
        // Does nothing without a session, so callers may invoke it after the session has been
        // cleared.
        if (session != null) {
            db.saveSession(session, this);
        }
    }
    @Override
    public final void cancelCurrentTimer() {
        // After the delete, lastRecord is reloaded from the database, the notes are emptied and
        // the clocks return to the idle state.
        db.deleteSession(session, this);
        session = null;
        lastRecord = db.lastRecord(childUuidLeast, childUuidMost, 2147483612L, 2147483612L);
        running = false;
        notesEdit.setText("");
        updateTimerState();
    }
    @Override
    final String getNotes() {
        // When a session exists but activeSide is not 1 (including 0), the right side's notes are
        // returned.
        String notes;
        if (session == null) {
            notes = "";
        } else {
            if (activeSide == 1) {
                notes = session.startEvent.notes; 
            } else {
                notes = session.endEvent.notes;
            }
        }
        return notes;
    }
    @Override
    protected final void onChildChanged() {
        // A session is only looked up when none is held; a session already in memory is kept as it
        // is.
        if (session == null) {
            session = db.activeSession(childUuidLeast, childUuidMost, 2147483612L, 2147483612L);
            if (session == null) {
                running = false;
            } else {
                running = true;
                // Both sides are stamped with the current child so that later saves record it.
                session.startEvent.childUuidLeast = childUuidLeast;
                session.startEvent.childUuidMost = childUuidMost;
                session.endEvent.childUuidLeast = childUuidLeast;
                session.endEvent.childUuidMost = childUuidMost;
                // When no side is set, the chosen side is left if it is still open. Otherwise it
                // is right if the right side is open or the left was never timed. Otherwise, for
                // example when both are stopped, it is left.
                if (activeSide == 0) {
                    if (session.startEvent.endTime == 0) {
                        activeSide = 1;
                    } else if (session.endEvent.endTime == 0 || session.startEvent.startTime == session.startEvent.endTime) {
                        activeSide = 2;
                    } else {
                        activeSide = 1;
                    }
                }
            }
            lastRecord = db.lastRecord(childUuidLeast, childUuidMost, 2147483612L, 2147483612L);
        }
        updateTimerState();
        // The tick listener runs while either side has end 0, which includes paused sides that
        // need to blink; once both sides are stopped it is stopped.
        if (session != null && (session.startEvent.endTime == 0 || session.endEvent.endTime == 0)) {
            timerListener.setListener(this);
            timerListener.start();
        } else {
            timerListener.stop();
        }
    }
    @Override
    public final void updateTimerState() {
        // Each side's elapsed time is its end, or now if the side is open, minus start,
        // pausedDuration and any pause in progress. For example, start 0, now 300000,
        // pausedDuration 60000 and a pause begun at 280000 give 300000-60000-20000 = 220000.
        if (running) {
            if (session.endEvent.startTime == session.endEvent.endTime) {
                rightTimerText.setText("0:00");
                // An untimed side shows 0:00 and its stop button is disabled.
                rightStopButton.setEnabled(false);
            } else {
                long stop = session.endEvent.endTime;
                if (stop == 0) {
                    stop = System.currentTimeMillis();
                }
                long elapsed = stop-session.endEvent.startTime-session.endEvent.pausedDuration;
                if (session.endEvent.pauseStart != -1) {
                    elapsed -= System.currentTimeMillis()-session.endEvent.pauseStart;
                }
                rightTimerText.setText(CalendarUtil.formatDuration(elapsed));
                // The pause icon shows only while the side runs unpaused; paused or stopped sides
                // show play.
                if (session.endEvent.pauseStart == -1 && session.endEvent.endTime == 0) {
                    rightPauseButton.setImageResource(R.drawable.pause);
                } else {
                    rightPauseButton.setImageResource(R.drawable.play);
                }
                // Stop is enabled only while the side is open, i.e. its end is 0.
                rightStopButton.setEnabled(session.endEvent.endTime == 0);
            }
            rightTimerText.setVisibility(View.VISIBLE);
            if (session.startEvent.startTime == session.startEvent.endTime) {
                leftTimerText.setText("0:00");
                leftStopButton.setEnabled(false);
            } else {
                long stop = session.startEvent.endTime;
                if (stop == 0) {
                    stop = System.currentTimeMillis();
                }
                long elapsed = stop-session.startEvent.startTime-session.startEvent.pausedDuration;
                if (session.startEvent.pauseStart != -1) {
                    elapsed -= System.currentTimeMillis()-session.startEvent.pauseStart;
                }
                leftTimerText.setText(CalendarUtil.formatDuration(elapsed));
                if (session.startEvent.pauseStart == -1 && session.startEvent.endTime == 0) {
                    leftPauseButton.setImageResource(R.drawable.pause);
                } else {
                    leftPauseButton.setImageResource(R.drawable.play);
                }
                leftStopButton.setEnabled(session.startEvent.endTime == 0);
            }
            leftTimerText.setVisibility(View.VISIBLE);
            setTimerActive(true);
            // The screen is held on while a session runs and released when idle.
            keepScreenOn();
        } else {
            // Idle state: both sides can be started and neither can be stopped.
            leftPauseButton.setImageResource(R.drawable.play);
            leftPauseButton.setEnabled(true);
            leftStopButton.setEnabled(false);
            rightPauseButton.setImageResource(R.drawable.play);
            rightPauseButton.setEnabled(true);
            rightStopButton.setEnabled(false);
            leftTimerText.setText("0:00");
            rightTimerText.setText("0:00");
            leftTimerText.setVisibility(View.VISIBLE);
            rightTimerText.setVisibility(View.VISIBLE);
            setTimerActive(false);
            releaseScreenOn();
        }
    }
    @Override
    final void setTimerActive(boolean isActive) {
        super.setTimerActive(isActive);
        // INVISIBLE hides the end button while keeping its space in the layout.
        endButton.setVisibility(isActive ? View.VISIBLE : View.INVISIBLE);
    }
    @Override
    final void updateViews() {
        super.updateViews();
        if (running) {
            activeFrame.setBackgroundDrawable(null);
            // A tab is shown only for a side that has been timed. The active side's tab is pink
            // and the other is gray.
            boolean leftStarted = session.startEvent.startTime != session.startEvent.endTime;
            boolean rightStarted = session.endEvent.startTime != session.endEvent.endTime;
            leftTab.setVisibility(leftStarted ? View.VISIBLE : View.INVISIBLE);
            rightTab.setVisibility(rightStarted ? View.VISIBLE : View.INVISIBLE);
            if (activeSide == 1) {
                leftTab.setBackgroundResource(R.drawable.tab_pink);
                rightTab.setBackgroundResource(R.drawable.tab_gray);
            } else {
                leftTab.setBackgroundResource(R.drawable.tab_gray);
                rightTab.setBackgroundResource(R.drawable.tab_pink);
            }
            leftTab.setPadding(tabPadding, 0, 0, 0);
            rightTab.setPadding(0, 0, tabPadding, 0);
        } else {
            // Idle screens get a gray mask chosen by orientation, using the landscape mask when
            // the width exceeds the height.
            final Display display = getWindowManager().getDefaultDisplay();
            if (display.getWidth() > display.getHeight()) {
                activeFrame.setBackgroundResource(R.drawable.gray_mask_land);
            } else {
                activeFrame.setBackgroundResource(R.drawable.gray_mask4);
            }
        }
    }
    @Override
    public final void setStartTime(long startTime) {
        // Applies an edited start to the active side. If that leaves the elapsed time negative,
        // pause time is discarded and any pause in progress restarts now. For example, a start
        // moved to 2 minutes ago with 5 minutes already paused gives -3 minutes, so pausedDuration
        // becomes 0.
        EventRecord rec = session.getEvent(activeSide);
        rec.startTime = startTime;
        long elapsed = System.currentTimeMillis()-rec.startTime-rec.pausedDuration;
        if (rec.pauseStart != -1) {
            elapsed -= System.currentTimeMillis()-rec.pauseStart;
        }
        if (elapsed < 0) {
            rec.pausedDuration = 0;
            if (rec.pauseStart != -1) {
                rec.pauseStart = System.currentTimeMillis();
            }
            updateTimerState();
        }
        // Editor notes are stored along with the new start in the same save.
        rec.notes = notesEdit.getText().toString();
        saveRecord();
    }
    @Override
    public final void onTimeTick(long tick) {
        if (running) {
            // A side is redrawn on every tick while open or paused (end 0). A closed side is
            // redrawn only once, after its start changes. Untimed sides are skipped.
            if (session.startEvent.startTime != session.startEvent.endTime && 
                    (session.startEvent.endTime == 0 || lastLeftTick != session.startEvent.startTime)) {
                lastLeftTick = session.startEvent.startTime;
                if (session.startEvent.pauseStart == -1) {
                    // An open side is measured to the tick, a closed one to its end. This does
                    // not subtract a pause in progress. Paused sides take the blink branch instead.
                    final String elapsed = CalendarUtil.formatDuration((session.startEvent.endTime == 0 ? tick : session.startEvent.endTime)
                            -session.startEvent.startTime-session.startEvent.pausedDuration);
                    leftTimerText.setVisibility(View.VISIBLE);
                    leftTimerText.setText(elapsed);
                } else {
                    // A paused side blinks by toggling its visibility on each tick.
                    leftBlinkState = !leftBlinkState;
                    leftTimerText.setVisibility(leftBlinkState ? View.INVISIBLE : View.VISIBLE);
                }
            }
            if (session.endEvent.startTime != session.endEvent.endTime && 
                    (session.endEvent.endTime == 0 || lastRightTick != session.endEvent.startTime)) {
                lastRightTick = session.endEvent.startTime;
                if (session.endEvent.pauseStart == -1) {
                    final String elapsed = CalendarUtil.formatDuration((session.endEvent.endTime == 0 ? tick : session.endEvent.endTime)
                            -session.endEvent.startTime-session.endEvent.pausedDuration);
                    rightTimerText.setVisibility(View.VISIBLE);
                    rightTimerText.setText(elapsed);
                } else {
                    rightBlinkState = !rightBlinkState;
                    rightTimerText.setVisibility(rightBlinkState ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }
    @Override
    final int getLayoutId() {
        return R.layout.pump_timer;
    }
    @Override
    public final long getStartTime() {
        // Returns -1 without a session. With a session, it returns the left start when activeSide
        // is 1 and the right start otherwise.
        long start = -1;
        if (session != null) {
            if (activeSide == 1) {
                start = session.startEvent.startTime;
            } else {
                start = session.endEvent.startTime;
            }
        }
        return start;
    }
    @Override
    final boolean isRunning() {
        return running;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        movable = false;
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // A recreated activity keeps its side from the saved state. Otherwise an event row id in
        // the extras supplies the child and the side, and a missing row ends the activity with a
        // toast.
        if (savedInstanceState != null) {
            activeSide = savedInstanceState.getInt("currentSide");
        } else if (b != null) {
            long rowId = b.getLong("id", -1);
            if (rowId != -1) {
                Cursor c = db.getEntry(rowId);
                if (c.getCount() == 0) {
                    c.close();
                    Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                } else {
                    // Columns 3, 4 and 5 of the event row hold the child pair and the side.
                    childUuidLeast = c.getLong(3);
                    childUuidMost = c.getLong(4);
                    activeSide = c.getInt(5);
                    c.close();
                }
            }
        }

        final Cursor c = getCursor();
        final int count = getChildCount();
        c.moveToFirst();
        boolean foundMom = false;
        // The loop leaves childUuidLeast/Most set to the matching row's pair, or to the last row
        // read, replacing any ids taken from the event row above.
        for (int i=0; i<count; i++) {
            childUuidLeast = c.getLong(1);
            childUuidMost = c.getLong(2);
            if (childUuidLeast == ActivityDatabase.MOM_UUID && childUuidMost == ActivityDatabase.MOM_UUID) {
                foundMom = true;
                break;
            }
            c.moveToNext();
        }
        // Without a matching row, the AddMom screen is opened and this activity is finished.
        if (!foundMom) {
            startActivity(new Intent(this, AddMom.class));
            finish();
        }
        selectCurrentChild();

        addButton.setOnClickListener(new PumpTimerAddClickListener(this));
        cancelNapButton.setOnClickListener(new PumpTimerCancelClickListener(this));

        // When titleText is unset, the screen view is used as the title; otherwise the title bar
        // gets a blue gradient and the pump icon.
        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.screen);
        } else {
            findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
            ((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.pump);
        }
        titleText.setText(R.string.top_pump);
        titleText.setTextColor(Color.WHITE);
        findViewById(R.id.title_app_name).setVisibility(View.GONE);

        leftPauseButton = (ImageButton) findViewById(R.id.leftPause);
        leftPauseButton.setOnClickListener(this);
        leftStopButton = (ImageButton) findViewById(R.id.leftStop);
        leftStopButton.setOnClickListener(this);
        rightPauseButton = (ImageButton) findViewById(R.id.rightPause);
        rightPauseButton.setOnClickListener(this);
        rightStopButton = (ImageButton) findViewById(R.id.rightStop);
        rightStopButton.setOnClickListener(this);

        // The parent's timer text serves as the left clock.
        leftTimerText = timerText;
        rightTimerText = (TextView) findViewById(R.id.rightTimerText);

        leftTab = (TextView) findViewById(R.id.leftTab);
        leftTab.setText(AppSetup.toLabel(getString(R.string.left)));
        leftTab.setOnClickListener(this);
        // Each tab receives clicks, focus changes and touches, which are routed to onClick,
        // onFocusChange and onTouch.
        leftTab.setOnFocusChangeListener(this);
        leftTab.setOnTouchListener(this);
        rightTab = (TextView) findViewById(R.id.rightTab);
        rightTab.setText(AppSetup.toLabel(getString(R.string.right)));
        rightTab.setOnClickListener(this);
        rightTab.setOnFocusChangeListener(this);
        rightTab.setOnTouchListener(this);

        endButton = (Button) findViewById(R.id.endButton);
        endButton.setOnClickListener(this);

        final Resources res = getResources();
        // Converts 8 dp to pixels for the current screen density.
        tabPadding = dpToPx(res, 8);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the active side is stored here; the session itself lives in the database.
        outState.putInt("currentSide", activeSide);
    }
}
