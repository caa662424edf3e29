/*
 * Runs a two-sided nursing timer in which one side is timed at a time, with pause, stop, and a
 * prompt to switch sides or end the feeding. The first press of a pause button creates a session
 * through db.startSession. Later pause presses toggle a pause on the current side. A stop press
 * saves the side's end time, then either prompts for a switch or saves the session and opens
 * NurseActivity. The fields session, currentRecord and isRunning are shared by all paths:
 * updateTimerState redraws both timers and all four buttons from them, and onTimeTick refreshes
 * the live side. onChildChanged reloads the active session for the selected child from db, and
 * public static helpers let listener objects switch sides, cancel a side or open the editor.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;

import com.bridania.baby.trial.R;

import unnamed.ActivityIntents;
import unnamed.CalendarUtil;
import unnamed.EmptyDialogListener;
import unnamed.EventRecord;
import unnamed.NurseStartListener;
import unnamed.NurseTimerCancelFeedingListener;
import unnamed.NurseTimerClickListener;
import unnamed.NurseTimerDeleteListener;
import unnamed.NurseTimerDismissListener;
import unnamed.NurseTimerStopListener;
import unnamed.NurseTimerSwitchSidesListener;
import unnamed.TimerSession;

public class NurseTimerActivity extends TimerActivity implements View.OnClickListener {
	private View leftLayout;
	private View rightLayout;
	private ImageButton leftStopButton;
	private ImageButton rightStopButton;
	private ImageButton leftPauseButton;
	private ImageButton rightPauseButton;
	private TextView leftTimerText;
	private TextView rightTimerText;
	private TextView leftLastNursedText;
	private TextView rightLastNursedText;
	
	/**
	 * Holds one event per side as startEvent and endEvent. When the current side is 1 the code
	 * treats endEvent as the opposite side, and when it is 2 it treats startEvent as the opposite
	 * side.
	 */
	public TimerSession session;
	/**
	 * Set by the first pause press or by onChildChanged finding an active session; cleared by
	 * cancelCurrentTimer, saveAndOpenEditor and a reload that finds no session.
	 */
	private boolean isRunning = false;
	/**
	 * Flipped on every tick while paused, so the paused side's timer text blinks.
	 */
	private boolean timerBlinkOn = true;
	
	/**
	 * Built lazily and reused; dismissed and nulled on pause, stop, destroy and child change, so
	 * the next show builds a fresh one.
	 */
	private Dialog switchingSidesDialog;
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		Bundle extras = getIntent().getExtras();
		
		// Only on a fresh launch with an "id" extra is the child taken from that stored entry,
		// from cursor columns 3 and 4. An id with no row shows a toast and finishes before any
		// view is wired.
		if (bundle == null && extras != null) {
			long id = extras.getLong("id", -1);
			if (id != -1) {
				Cursor cursor = db.getEntry(id);
				if (cursor.getCount() == 0) {
					cursor.close();
					Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				childUuidLeast = cursor.getLong(3);
				childUuidMost = cursor.getLong(4);
				cursor.close();
			}
		}
		
		// Runs after the child uuid may have been replaced from the entry, so the entry's child is
		// the one selected.
		selectCurrentChild();
		
		addButton.setOnClickListener(new NurseStartListener(this));
		cancelNapButton.setOnClickListener(new NurseTimerClickListener(this));
		
		// Without a title text from the base class the screen view is used; otherwise the title
		// bar is restyled with the nursing gradient and icon.
		if (titleText == null) {
			titleText = (TextView)findViewById(R.id.screen);
		}
		else {
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
			((ImageView)findViewById(R.id.icon_big)).setImageResource(R.drawable.nursing);
		}
		titleText.setText(R.string.top_nurse);
		titleText.setTextColor(Color.WHITE);
		findViewById(R.id.title_app_name).setVisibility(View.GONE);
		
		leftLayout = findViewById(R.id.leftLayout);
		rightLayout = findViewById(R.id.rightLayout);
		
		leftPauseButton = (ImageButton)findViewById(R.id.leftPause);
		leftPauseButton.setOnClickListener(this);
		leftStopButton = (ImageButton)findViewById(R.id.leftStop);
		leftStopButton.setOnClickListener(this);
		rightPauseButton = (ImageButton)findViewById(R.id.rightPause);
		rightPauseButton.setOnClickListener(this);
		rightStopButton = (ImageButton)findViewById(R.id.rightStop);
		rightStopButton.setOnClickListener(this);
		
		// The left timer reuses the base class's timerText, so base-class code that writes
		// timerText writes the left side.
		leftTimerText = timerText;
		rightTimerText = (TextView)findViewById(R.id.rightTimerText);
		
		leftLastNursedText = (TextView)findViewById(R.id.lastNursedLeft);
		rightLastNursedText = (TextView)findViewById(R.id.lastNursedRight);
		
		SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);
		searchManager.setOnDismissListener(new NurseTimerDismissListener(this));
	}
	
	/**
	 * Public static wrapper giving outside listener objects access to the private dialog method.
	 */
	public static void showSwitchingSidesPrompt(NurseTimerActivity activity) {
		activity.showSwitchingSidesDialog();
	}
	
	/**
	 * Clears the current side (start and end to -1, pause cleared), saves it, then makes the
	 * opposite event current and shows the prompt again.
	 */
	public static void cancelCurrentSide(NurseTimerActivity activity) {
		// A start of -1 equal to an end of -1 makes updateTimerState show "0:00" for this side,
		// and makes the stop handler's start == end test treat the side as not nursed.
		activity.currentRecord.startTime = -1;
		activity.currentRecord.endTime = -1;
		activity.currentRecord.pauseStart = -1;
		activity.currentRecord.pausedDuration = 0;
		activity.saveRecord();
		
		// The record made current is the opposite event: side 1 moves to endEvent, any other side
		// to startEvent.
		if (activity.currentRecord.side == 1.0F) {
			activity.currentRecord = activity.session.endEvent;
		} else {
			activity.currentRecord = activity.session.startEvent;
		}
		activity.updateTimerState();
		// The timer stops because no side is running, and the prompt is shown again to pick the
		// next step.
		activity.timerListener.stop();
		
		activity.showSwitchingSidesDialog();
	}
	
	public static void openNurseEditor(NurseTimerActivity activity) {
		activity.saveAndOpenEditor();
	}
	
	public static void toggleSide(NurseTimerActivity activity) {
		ImageButton currentPauseButton;
		ImageButton currentStopButton;
		
		ImageButton finishedPauseButton;
		ImageButton finishedStopButton;
		
		// The side is truncated to int; 2 switches to 1, and any other value switches to 2.
		int currentSide = (int)activity.currentRecord.side;
		long now = System.currentTimeMillis();
		int newSide = currentSide == 2 ? 1 : 2;
		
		activity.currentRecord = activity.session.getEvent(newSide);
		// An endTime of 0 marks this record as running, which onChildChanged and updateTimerState
		// test for.
		activity.currentRecord.startTime = now;
		activity.currentRecord.endTime = 0;
		
		activity.saveRecord();
		
		// The "current" buttons belong to newSide and are enabled; the "finished" buttons belong to
		// the side just finished and are disabled.
		if (newSide == 1) {
			currentPauseButton = activity.leftPauseButton;
			currentStopButton = activity.leftStopButton;
			finishedPauseButton = activity.rightPauseButton;
			finishedStopButton = activity.rightStopButton;
		} else {
			currentPauseButton = activity.rightPauseButton;
			currentStopButton = activity.rightStopButton;
			finishedPauseButton = activity.leftPauseButton;
			finishedStopButton = activity.leftStopButton;
		}
		
		currentPauseButton.setImageResource(R.drawable.pause);
		currentPauseButton.setEnabled(true);
		currentStopButton.setEnabled(true);
		finishedPauseButton.setEnabled(false);
		finishedStopButton.setEnabled(false);
		
		// Restarts ticking for the new side after the switch prompt left the timer stopped.
		activity.timerListener.setListener(activity);
		activity.timerListener.start();
		
		activity.startDateButton.setText(activity.getMediumDateFormat().format(activity.currentRecord.startTime));
		activity.startButton.setText(
				activity.getTimeFormat().format(activity.currentRecord.startTime));
		// saveRecord copies notesEdit into the current record, so clearing it keeps the finished
		// side's notes from being written into the new side.
		activity.notesEdit.setText("");
		
		activity.updateSideBackgrounds();
	}
	
	@Override
	public final long getTimerIdLeast() {
		// This fixed id pair is also passed literally to updateActivity, getLastRecord,
		// activeSession and lastRecord to mark nursing records.
		return 2147483644L;
	}
	@Override
	public final long getTimerIdMost() {
		return 2147483640L;
	}
	
	@Override
	final int getTimerType() {
		return 4;
	}
	@Override
	final String getTimerName() {
		return getString(R.string.nursing).toLowerCase();
	}
	@Override
	final String getLastStatText() {
		long lastEventTime;
		// A "nursingTime" preference of "0" measures the elapsed text from the last feeding's
		// start; any other value measures from its end. The date, time range and duration follow
		// on a second line.
		if (defaultPrefs.getString("nursingTime", "0").equals("0")) {
			lastEventTime = lastRecord.startTime;
		} else {
			lastEventTime = lastRecord.endTime;
		}
		return getString(
				R.string.lastNursingText,
				CalendarUtil.formatElapsed(getResources(),
						System.currentTimeMillis() - lastEventTime))
				+ "\n" + getMediumDateFormat().format(new Date(lastRecord.startTime))
				+ " " + getTimeFormat().format(
						lastRecord.startTime).toLowerCase()
				+ " - " + getTimeFormat().format(lastRecord.endTime).toLowerCase()
				+ " (" + CalendarUtil.formatDuration(lastRecord.endTime - lastRecord.startTime) + ")";
	}
	
	/**
	 * Left empty; this screen is redrawn through updateTimerState instead.
	 */
	@Override
	public final void refresh() {
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog 5 asks whether to cancel the whole feeding or only this side; dialog 3 reports a
		// future date; other ids go to the base class.
		switch (id) {
		case 5:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.cancel)
		    .setMessage(R.string.cancel_nurse_confirm)
		    .setPositiveButton(R.string.whole_feeding, new NurseTimerCancelFeedingListener(this))
		    .setNegativeButton(R.string.this_side, new NurseTimerDeleteListener(this))
		    .create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.future_date_title)
			.setMessage(R.string.future_date_text)
			.setNeutralButton(R.string.dismiss, new EmptyDialogListener())
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public void onClick(View v) {
		ImageButton pauseButton;
		// Only the four side buttons are handled; any other view is ignored.
		if (v == leftPauseButton || v == leftStopButton || v == rightPauseButton || v == rightStopButton) {
			int clickedSide = v == leftStopButton || v == leftPauseButton
					? 1 : 2;
			// A stop press does nothing while not running, because the branch below handles only
			// pause buttons.
			if (isRunning && (v == leftStopButton || v == rightStopButton)) {
				timerListener.stop();
				leftTimerText.setVisibility(View.VISIBLE);
				rightTimerText.setVisibility(View.VISIBLE);
				currentRecord.endTime = System.currentTimeMillis();
				currentRecord.childUuidLeast = childUuidLeast;
				currentRecord.childUuidMost = childUuidMost;
				// Stopping while paused moves the end back to pauseStart, so the open pause is not
				// counted. For example, paused at 10:05 and stopped at 10:07 gives an endTime of
				// 10:05.
				if (currentRecord.pauseStart != -1) {
					long pausedInterval = System.currentTimeMillis() - currentRecord.pauseStart;
					currentRecord.endTime -= pausedInterval;
					currentRecord.pauseStart = -1;
				}
				saveRecord();

				// If either side still has start == end (never nursed or cleared), or there is no
				// session, the user is asked to switch sides; otherwise both sides have times and
				// the editor opens.
				if (session == null || session.startEvent.startTime == session.startEvent.endTime
						|| session.endEvent.startTime == session.endEvent.endTime) {
					showSwitchingSidesDialog();
				} else {
					saveAndOpenEditor();
				}
			} else if (v == leftPauseButton || v == rightPauseButton) {
				pauseButton = (ImageButton)v;
				// The animation is shown only when this press starts a new session.
				showAnimation = !isRunning;
				if (!isRunning) {
					isRunning = true;
					long now = System.currentTimeMillis();
					session = db.startSession(
							clickedSide, childUuidLeast, childUuidMost, now, this);
					currentRecord = session.getEvent(clickedSide);
					currentRecord.childUuidLeast = childUuidLeast;
					currentRecord.childUuidMost = childUuidMost;
					timerListener.setListener(this);
					timerListener.start();
					updateSideBackgrounds();
				} else if (currentRecord.pauseStart == -1) {
					currentRecord.pauseStart = System.currentTimeMillis();
					pauseButton.setImageResource(R.drawable.play);
					timerListener.interval = 500;
					saveRecord();
				} else {
					currentRecord.pausedDuration += System.currentTimeMillis() - currentRecord.pauseStart;
					currentRecord.pauseStart = -1;
					pauseButton.setImageResource(R.drawable.pause);
					timerListener.interval = 1000;
					saveRecord();
				}
				updateTimerState();
			}
		}
	}
	
	@Override
	public final void saveRecord() {
		// Does nothing without a current record. The side is stored as its float text, for example
		// "1.0", under the fixed nursing id pair.
		if (currentRecord != null) {
			currentRecord.notes = notesEdit.getText().toString();
			ActivityIntents.updateActivity(
					currentRecord.id, currentRecord.childUuidLeast, currentRecord.childUuidMost,
					currentRecord.startTime, currentRecord.endTime, Float.toString(currentRecord.side),
					2147483644L, 2147483640L,
					currentRecord.notes,
					null, currentRecord.pauseStart, currentRecord.pausedDuration, 0.0F,
					this, db);
		}
	}
	
	/**
	 * Highlights the current record's side; with no current record it falls back to the child's
	 * last stored nursing record where start != end, and shows the "nursed last" label only in
	 * that fallback.
	 */
	private void updateSideBackgrounds() {
		int paddingLeft;
		int paddingRight;
		int paddingTop;
		int paddingBottom;
		
		String nursedLastText;
		EventRecord leftOrRight = currentRecord;
		boolean sessionLastRecord = false;
		
		if (leftOrRight == null) {
			leftOrRight = db.getLastRecord(
					childUuidLeast, childUuidMost, 2147483644L,
					2147483640L, false,
					"and start != end");
			sessionLastRecord = true;
		}
		
		nursedLastText = getResources().getString(R.string.nursed_last);
		
		if (leftOrRight == null) {
			// Nobody's been nursed yet; set both backgrounds to transparent
			leftLayout.setBackgroundDrawable(null);
			rightLayout.setBackgroundDrawable(null);
			
			leftLastNursedText.setText("");
			rightLastNursedText.setText("");
		} else if (leftOrRight.side == 1.0F) {
			// setBackgroundResource can replace a view's padding with the drawable's, so the
			// padding is read before and reapplied after.
			paddingLeft = leftLayout.getPaddingLeft();
			paddingRight = leftLayout.getPaddingRight();
			paddingTop = leftLayout.getPaddingTop();
			paddingBottom = leftLayout.getPaddingBottom();
			leftLayout.setBackgroundResource(R.drawable.pink4);
			leftLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
				
			if (sessionLastRecord) {
				leftLastNursedText.setText("" + nursedLastText);
			} else {
				leftLastNursedText.setText("");
			}
			rightLayout.setBackgroundDrawable(null);
			rightLastNursedText.setText("");
		} else {
			paddingLeft = rightLayout.getPaddingLeft();
			paddingRight = rightLayout.getPaddingRight();
			paddingTop = rightLayout.getPaddingTop();
			paddingBottom = rightLayout.getPaddingBottom();
			rightLayout.setBackgroundResource(R.drawable.pink4);
			rightLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			
			if (sessionLastRecord) {
				rightLastNursedText.setText("" + nursedLastText);
			} else {
				rightLastNursedText.setText("");
			}
			leftLayout.setBackgroundDrawable(null);
			leftLastNursedText.setText("");
		}
	}
	
	@Override
	public final void cancelCurrentTimer() {
		// Removes the whole session from db, then reloads lastRecord so the last-feeding text no
		// longer reflects the deleted session.
		db.deleteSession(session, this);
		
		currentRecord = null;
		session = null;
		lastRecord = db.lastRecord(
				childUuidLeast, childUuidMost, 2147483644L, 2147483640L);
		isRunning = false;
		updateTimerState();
	}
	
	/**
	 * Does nothing without a session. The session is marked inactive and saved with the current
	 * notes before NurseActivity opens on the current record's uuid; the state is cleared
	 * afterwards, and the screen is not redrawn here.
	 */
	private void saveAndOpenEditor() {
		if (session != null) {
			session.active = false;
			currentRecord.notes = notesEdit.getText().toString();
			db.saveSession(session, this);
			
			Intent intent = new Intent(this, NurseActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("uuidLeast", currentRecord.uuidLeast);
			intent.putExtra("uuidMost", currentRecord.uuidMost);
			startActivityForResult(intent, 0);
			
			isRunning = false;
			currentRecord = null;
			session = null;
		}
	}
	
	@Override
	protected final void onChildChanged() {
		// Pending notes are saved to the record still loaded, before it may be replaced by another
		// child's session.
		if (saveNotesIfChanged()) {
			saveRecord();
		}
		
		// reload the session when no record is loaded or it belongs to another child
		boolean recordInvalid = currentRecord == null
				|| currentRecord.childUuidLeast != childUuidLeast
				|| currentRecord.childUuidMost != childUuidMost;
		
		if (recordInvalid) {
			dismissTimerDialogs();
			
			if (switchingSidesDialog != null) {
				switchingSidesDialog.dismiss();
				switchingSidesDialog = null;
			}
			
			// Reloads the child's active nursing session, if any, from db.
			session = db.activeSession(childUuidLeast, childUuidMost, 2147483644L, 2147483640L);
			
			if (session == null) {
				currentRecord = null;
				isRunning = false;
			} else {
				isRunning = true;
				// Picks the running event (endTime 0), checking start then end. The end event is
				// also used when the start event was cleared (-1); otherwise it falls back to the
				// start event.
				if (session.startEvent.endTime == 0) {
					currentRecord = session.startEvent;
				} else if (session.endEvent.endTime == 0 || session.startEvent.endTime == -1) {
					currentRecord = session.endEvent;
				} else {
					currentRecord = session.startEvent;
				}
				currentRecord.childUuidLeast = childUuidLeast;
				currentRecord.childUuidMost = childUuidMost;
			}
			lastRecord = db.lastRecord(childUuidLeast, childUuidMost, 2147483644L, 2147483640L);
		}
		
		updateTimerState();
		// Ticks only while the loaded record is running, that is, while its endTime is 0.
		if (currentRecord != null && currentRecord.endTime == 0) {
			timerListener.setListener(this);
			timerListener.start();
		} else {
			timerListener.stop();
		}
		
		// A loaded record that has stopped means a side was finished without a choice being made,
		// so the switch-or-end prompt reopens.
		if (currentRecord != null && currentRecord.endTime != 0) {
			showSwitchingSidesDialog();
		}
	}
	
	@Override
	public final void updateTimerState() {
		TextView runningTimer;
		TextView stoppedTimer;
		String time;
		long now;
		
		// While running, the current side shows live elapsed time and the other side shows its
		// stored net duration, or "0:00" when its start equals its end. Only the current side's
		// buttons are enabled.
		if (isRunning) {
			if (currentRecord.side == 1.0F) {
				runningTimer = leftTimerText;
				stoppedTimer = rightTimerText;
				time = session.endEvent.startTime == session.endEvent.endTime
						? "0:00"
						: CalendarUtil.formatDuration(session.endEvent.endTime - session.endEvent.startTime - session.endEvent.pausedDuration);
				
				leftPauseButton.setEnabled(true);
				if (currentRecord.pauseStart == -1) {
					leftPauseButton.setImageResource(R.drawable.pause);
				} else {
					leftPauseButton.setImageResource(R.drawable.play);
				}
				leftStopButton.setEnabled(true);
				rightPauseButton.setEnabled(false);
				rightStopButton.setEnabled(false);
			} else {
				runningTimer = rightTimerText;
				stoppedTimer = leftTimerText;
				time = session.startEvent.startTime == session.startEvent.endTime
						? "0:00"
						: CalendarUtil.formatDuration(session.startEvent.endTime - session.startEvent.startTime - session.startEvent.pausedDuration);
				
				rightPauseButton.setEnabled(true);
				if (currentRecord.pauseStart == -1) {
					rightPauseButton.setImageResource(R.drawable.pause);
				} else {
					rightPauseButton.setImageResource(R.drawable.play);
				}
				rightStopButton.setEnabled(true);
				leftPauseButton.setEnabled(false);
				leftStopButton.setEnabled(false);
			}
			stoppedTimer.setText(time);
			// Elapsed time is the end (or now) minus start, the total paused time and any open
			// pause. For example, started 10:00, now 10:12, 2 min paused earlier and paused since
			// 10:10, the timer shows 8 minutes.
			now = currentRecord.endTime == 0 ? System.currentTimeMillis() : currentRecord.endTime;
			runningTimer.setText(CalendarUtil.formatDuration(
					(now)
						- currentRecord.startTime
						- currentRecord.pausedDuration
						- (currentRecord.pauseStart == -1 ? 0 : (System.currentTimeMillis() - currentRecord.pauseStart))));
			setTimerActive(true);
			startDateButton.setText(getMediumDateFormat().format(currentRecord.startTime));
			startButton.setText(getTimeFormat().format(currentRecord.startTime));
			
			keepScreenOn();
		} else {
			// When idle, both sides show "0:00" with play icons, only pause/play can be pressed,
			// and the screen-on hold is released.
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
		updateSideBackgrounds();
	}

	@Override
	public final void onTimeTick(long time) {
		// The tick time replaces "now" in the elapsed formula; open pauses are not subtracted here
		// because a paused side takes the blink branch instead.
		if (isRunning) {
			if (currentRecord.pauseStart == -1) {
				String timeText = CalendarUtil.formatDuration(
						time - currentRecord.startTime - currentRecord.pausedDuration);
				if (currentRecord.side == 1.0F) {
					leftTimerText.setVisibility(View.VISIBLE);
					leftTimerText.setText(timeText);
				} else {
					rightTimerText.setVisibility(View.VISIBLE);
					rightTimerText.setText(timeText);
				}
			} else {
				// blink the paused side's timer
				timerBlinkOn = !timerBlinkOn;
				if (currentRecord.side == 1.0F) {
					leftTimerText.setVisibility(timerBlinkOn ? View.INVISIBLE : View.VISIBLE);
				} else {
					rightTimerText.setVisibility(timerBlinkOn ? View.INVISIBLE : View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	final int getLayoutId() {
		return R.layout.nurse_timer;
	}
	@Override
	public final long getStartTime() {
		// With no current record the session is cleared too and -1 is returned.
		long startTime = -1;
		if (currentRecord == null) {
			session = null;
		} else {
			startTime = currentRecord.startTime;
		}
		return startTime;
	}
	@Override
	final boolean isRunning() {
		return isRunning;
	}
	@Override
	public final void setStartTime(long startTime) {
		currentRecord.startTime = startTime;
		long duration = System.currentTimeMillis() - currentRecord.startTime - currentRecord.pausedDuration;
		if (currentRecord.pauseStart != -1) {
			duration -= System.currentTimeMillis() - currentRecord.pauseStart;
		}
		if (duration < 0) {
			currentRecord.pausedDuration = 0;
			if (currentRecord.pauseStart != -1) {
				currentRecord.pauseStart = System.currentTimeMillis();
			}
			updateTimerState();
		}
		saveRecord();
	}
		
	private void showSwitchingSidesDialog() {
		// Not cancelable, so the prompt closes only through its switch or end button, or when
		// dismissed by the lifecycle methods.
		if (switchingSidesDialog == null) {
			switchingSidesDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.switching_sides_title)
			.setMessage(R.string.switching_sides_text)
			.setPositiveButton(R.string.switching_sides_button,
					new NurseTimerSwitchSidesListener(this))
			.setNegativeButton(R.string.ending_button,
					new NurseTimerStopListener(this))
			.setCancelable(false)
			.create();
		}
		
		switchingSidesDialog.show();
		// Night styling is applied after show().
		applyNightToDialog(switchingSidesDialog);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Dismissing here and in onStop and onDestroy keeps the dialog from outliving the visible
		// activity; nulling makes the next prompt build a new one.
		if (switchingSidesDialog != null) {
			switchingSidesDialog.dismiss();
			switchingSidesDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if (switchingSidesDialog != null) {
			switchingSidesDialog.dismiss();
			switchingSidesDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (switchingSidesDialog != null) {
			switchingSidesDialog.dismiss();
			switchingSidesDialog = null;
		}
	}
}
