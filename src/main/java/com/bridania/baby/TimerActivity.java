package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.BubbleBackgroundView;

import java.util.Calendar;

import unnamed.ActivityIntents;
import unnamed.CalendarUtil;
import unnamed.CancelNapClickListener;
import unnamed.EmptyDialogListener;
import unnamed.CancelTimerYesListener;
import unnamed.ChildDataListener;
import unnamed.EventRecord;
import unnamed.StartDateClickListener;
import unnamed.StartDateSetListener;
import unnamed.StartTimeClickListener;
import unnamed.StartTimeSetListener;
import unnamed.UpdateTimer;
import unnamed.TimerClickListener;

/**
 * Base screen for one timer type. A record whose end is 0 is running. The screen shows either the
 * running layout, a summary of the last finished record, or help text.
 */
public abstract class TimerActivity extends MultipleChildListActivity implements
		Animation.AnimationListener, ChildDataListener {

	/** Button starting/stopping timer */
	private Button timerButton;
	/** Text displaying time timer has been running */
	TextView timerText;
	/** Button used to set the start date */
	public Button startDateButton;
	/** Button used to set the start time */
	public Button startButton;
	/** Label for start time */
	TextView startTimeLabel;
	/** Title at top of page */
	TextView titleText;
	/** Help text shown when there is neither a running nor a finished record */
	TextView helpText;
	/**
	 * Layout showing summary info about the last record when no timer is
	 * running
	 */
	private View statsLayout;
	/** Summary text shown when no timer is running */
	private TextView lastText;
	/** Layout we show if timer is running */
	private View activeLayout;
	/** Background view, if the layout has one */
	BubbleBackgroundView backgroundView = null;
	/** The frame, which is animated depending on whether a timer is running */
	View activeFrame;
	/** Button labelled "+" */
	Button addButton;
	/** Button to cancel the current run, only visible while a timer runs */
	Button cancelNapButton;
	/** Notes of the current record */
	public EditText notesEdit;
	/** Slide in animation handed to {@link View}.startAnimation */
	private Animation slideInAnimation;
	/** Slide out animation handed to {@link View}.startAnimation */
	private Animation slideOutAnimation;
	/**
	 * False until the views were shown once; after that, changes of the timer
	 * state are animated
	 */
	public boolean showAnimation = false;

	/** Today's date with the time of day cleared */
	private Calendar startCalendar;
	/** Holds the start time for the date and time picker dialogs */
	public Calendar pickerCalendar = Calendar.getInstance();

	/** Current active {@link EventRecord} */
	public EventRecord currentRecord;
	/** Last complete record in the db */
	EventRecord lastRecord;

	/** Ticks while a timer is running */
	UpdateTimer timerListener;

	abstract int getTimerType();

	/** @return the name used in the timer cancel dialog */
	abstract String getTimerName();

	/** @return the text to display in {@link #lastText} */
	abstract String getLastStatText();

	public abstract void refresh();

	/** @return this activity's layout resource id */
	abstract int getLayoutId();

	@Override
	public void onCreate(Bundle savedState) {
		// Sets the layout from getLayoutId, so it must run before any findViewById.
		super.initActivity(savedState, getLayoutId());
		if (savedState != null) {
			// Restored as true after a configuration change, so the next timer state change is
			// animated instead of switched directly.
			showAnimation = savedState.getBoolean("showAnimation");
		}
		addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		cancelNapButton = (Button) findViewById(R.id.cancelNapButton);
		if (cancelNapButton != null) {
			cancelNapButton.setOnClickListener(new CancelNapClickListener(this));
		}
		timerButton = (Button) findViewById(R.id.timerButton);
		if (timerButton != null) {
			timerButton.setOnClickListener(new TimerClickListener(this));
		}
		timerText = (TextView) findViewById(R.id.timerText);

		startCalendar = Calendar.getInstance();
		startCalendar.clear(Calendar.HOUR_OF_DAY);
		startCalendar.clear(Calendar.MINUTE);
		startCalendar.clear(Calendar.SECOND);
		startCalendar.clear(Calendar.MILLISECOND);

		startDateButton = (Button) findViewById(R.id.startDateButton);
		startButton = (Button) findViewById(R.id.startButton);
		activeLayout = findViewById(R.id.activeLayout);
		activeFrame = findViewById(R.id.frame);
		helpText = (TextView) findViewById(R.id.help);
		statsLayout = findViewById(R.id.statsLayout);
		lastText = (TextView) findViewById(R.id.lastText);

		if (startDateButton != null) {
			startDateButton.setOnClickListener(new StartDateClickListener(this));
		}
		if (startButton != null)
			startButton.setOnClickListener(new StartTimeClickListener(this));
		startTimeLabel = (TextView) findViewById(R.id.startTimeLabel);
		titleText = (TextView) findViewById(R.id.title_big);
		notesEdit = (EditText) findViewById(R.id.notes);

		View background = findViewById(R.id.background);
		if (background != null)
			backgroundView = (BubbleBackgroundView) background;
		timerListener = new UpdateTimer();
	}

	/**
	 * Closes the timer's dialogs 3, 4, 1 and 2. dismissDialog throws for an id never shown, so each
	 * id is dismissed on its own.
	 */
	protected final void dismissTimerDialogs() {
		for (int id : new int[] { 3, 4, 1, 2 }) {
			try {
				dismissDialog(id);
			} catch (IllegalArgumentException e) {
				// not shown
			}
		}
	}

	@Override
	protected void onChildChanged() {
		// Notes typed for the current record are saved before it can be replaced.
		if (saveNotesIfChanged())
			saveRecord();
		// Records are reloaded only when none is loaded or the loaded one belongs to another
		// child.
		if (currentRecord == null
				|| (currentRecord.childUuidLeast != childUuidLeast || currentRecord.childUuidMost != childUuidMost)) {
			dismissTimerDialogs();
			currentRecord = db.getLastRecord(childUuidLeast, childUuidMost,
					getTimerIdLeast(), getTimerIdMost(), true, "");
			// Limited to records with a nonzero end, which are finished ones.
			lastRecord = db.getLastRecord(childUuidLeast, childUuidMost, getTimerIdLeast(),
					getTimerIdMost(), false, "and end!=0");
		}
		updateTimerState();
	}

	/** Starts a new timer. */
	public void startNewTimer() {
		currentRecord = new EventRecord();
		long now = System.currentTimeMillis();
		// The row is inserted with end 0, which marks it running. The returned id is used for
		// later updates and deletion.
		currentRecord.id = ActivityIntents.insertActivity(now, 0L, childUuidLeast,
				childUuidMost, null, getTimerIdLeast(), getTimerIdMost(), null,
				null, 0.0F, this, db);
		currentRecord.startTime = now;
		currentRecord.type = getTimerType();
		currentRecord.childUuidLeast = childUuidLeast;
		currentRecord.childUuidMost = childUuidMost;
	}

	/**
	 * Deletes the running record and resets views.
	 */
	public void cancelCurrentTimer() {
		// Only a running record is deleted; a finished one is left untouched.
		if (currentRecord == null || currentRecord.endTime != 0)
			return;
		ActivityIntents.deleteActivities(this, db, new long[] { currentRecord.id });
		currentRecord = null;
		// The summary falls back to the latest finished record.
		lastRecord = db.getLastRecord(childUuidLeast, childUuidMost, getTimerIdLeast(),
				getTimerIdMost(), false, "and end!=0");
		notesEdit.setText("");
		updateTimerState();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 1 start date, 2 start time, 3 future date notice, 4 cancel confirmation.
		pickerCalendar.setTimeInMillis(getStartTime());
		switch (id) {
		case 1:
			return new DatePickerDialog(this,
					new StartDateSetListener(this),
					pickerCalendar.get(Calendar.YEAR),
					pickerCalendar.get(Calendar.MONTH),
					pickerCalendar.get(Calendar.DAY_OF_MONTH));
		case 2:
			return new TimePickerDialog(this,
					new StartTimeSetListener(this),
					pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar
							.get(Calendar.MINUTE), is24Hour());
		case 3:
			return new AlertDialog.Builder(this).setTitle(
					R.string.future_date_title)
					.setMessage(R.string.future_date_text).setNeutralButton(
							R.string.dismiss, new EmptyDialogListener()).create();
		case 4:
			return new AlertDialog.Builder(this)
					.setTitle(R.string.cancel_timer)
					.setMessage(
							getString(R.string.cancel_timer_confirm,
									getTimerName()))
					.setPositiveButton(R.string.import_confirm_yes,
							new CancelTimerYesListener(this))
					.setNegativeButton(R.string.import_confirm_no,
							new EmptyDialogListener()).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The activity creates each dialog once, so the pickers are reset to the current start
		// time every time they are shown.
		pickerCalendar.setTimeInMillis(getStartTime());
		switch (id) {
		case 1:
			((DatePickerDialog) dialog)
					.updateDate(pickerCalendar.get(Calendar.YEAR),
							pickerCalendar.get(Calendar.MONTH),
							pickerCalendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 2:
			((TimePickerDialog) dialog)
					.updateTime(pickerCalendar.get(Calendar.HOUR_OF_DAY),
							pickerCalendar.get(Calendar.MINUTE));
			break;
		}

	}

	public void updateTimerState() {
		long start = getStartTime();
		if (isRunning()) {
			timerButton.setText(R.string.stop);
			// The elapsed time is shown at once rather than waiting for the first tick.
			timerText.setText(CalendarUtil.formatDuration(System
					.currentTimeMillis()
					- start));
			setTimerActive(true);
			timerListener.setListener(this);
			timerListener.start();
			keepScreenOn();
		} else {
			timerListener.stop();
			timerButton.setText(R.string.start);
			timerText.setText("0:00");
			setTimerActive(false);
			releaseScreenOn();
		}
	}

	/**
	 * Clears the keep screen on flag.
	 */
	protected final void releaseScreenOn() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		FrameLayout main = (FrameLayout) getWindow().getDecorView()
				.findViewById(android.R.id.content);
		if (main != null)
			main.setKeepScreenOn(false);
	}

	/**
	 * Sets the keep screen on flag if the user is interested.
	 */
	protected final void keepScreenOn() {
		// The default "0" keeps the screen on. Both the window flag and the content view flag are
		// set, and releaseScreenOn clears both.
		String screenOn = defaultPrefs.getString("screenOn", "0");
		if (screenOn.equals("0")) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			FrameLayout main = (FrameLayout) getWindow().getDecorView()
					.findViewById(android.R.id.content);
			if (main != null)
				main.setKeepScreenOn(true);
		}
	}

	/**
	 * Shows or hides the cancel button and switches the views, animated after
	 * the first time.
	 * 
	 * @param active
	 *            true if a timer is running.
	 */
	void setTimerActive(boolean active) {
		// The first call after a load switches views directly. Later calls slide the frame out,
		// and onAnimationEnd swaps the views and slides it back in.
		cancelNapButton.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
		if (!showAnimation) {
			showAnimation = true;
			updateViews();
		} else {
			if (slideInAnimation == null) {
				// default to sliding up, if landscape we switch to a left/right
				// transition
				Display display = getWindowManager().getDefaultDisplay();
				int inAnim = R.anim.slide_up2;
				int outAnim = R.anim.slide_down2;
				// Width greater than height is treated as landscape.
				if (display.getWidth() > display.getHeight()) {
					inAnim = R.anim.slide_left;
					outAnim = R.anim.slide_right;
				}

				slideInAnimation = AnimationUtils.loadAnimation(this, inAnim);
				slideInAnimation.setDuration(400);
				slideInAnimation.setAnimationListener(this);

				slideOutAnimation = AnimationUtils
						.loadAnimation(this, outAnim);
				slideOutAnimation.setDuration(400);
				slideOutAnimation.setAnimationListener(this);
			}
			activeFrame.startAnimation(slideOutAnimation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The views are swapped while the frame is out of sight.
		if (animation == slideOutAnimation) {
			activeFrame.startAnimation(slideInAnimation);
			updateViews();
		}
	}

	/**
	 * Updates views (textviews, buttons) based on if we are timing or not.
	 */
	void updateViews() {
		if (isRunning()) {
			activeLayout.setVisibility(View.VISIBLE);
			helpText.setVisibility(View.GONE);
			statsLayout.setVisibility(View.GONE);

			long start = getStartTime();
			if (startDateButton != null) {
				startDateButton.setText(getMediumDateFormat().format(
						Long.valueOf(start)));
				startButton.setText(getTimeFormat()
						.format(Long.valueOf(start)));
			}
			notesEdit.setText(getNotes());
		} else {
			if (lastRecord != null) {
				statsLayout.setVisibility(View.VISIBLE);
				helpText.setVisibility(View.GONE);
				activeLayout.setVisibility(View.GONE);
				lastText.setText(this.getLastStatText());
			} else {
				helpText.setVisibility(View.VISIBLE);
				statsLayout.setVisibility(View.GONE);
				activeLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// not used
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// not used
	}

	@Override
	public void onTimeTick(long time) {
		if (isRunning()) {
			timerText.setText(CalendarUtil.formatDuration(time
					- getStartTime()));
		}
	}

	@Override
	protected final void updateSpan() {
		if (needsReload) {
			// Cleared so the first view switch after a reload is not animated.
			showAnimation = false;
			super.updateSpan();
			timerListener.setListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showAnimation", showAnimation);
	}

	/** @return the current record's start time or -1 if there is no record */
	public long getStartTime() {
		return currentRecord == null ? -1 : currentRecord.startTime;
	}

	/**
	 * @return true if we are timing something
	 */
	boolean isRunning() {
		return currentRecord != null && currentRecord.endTime == 0;
	}

	/**
	 * Changes the start time of the active timer.
	 * 
	 * @param start
	 *            start time
	 */
	public void setStartTime(long start) {
		if (currentRecord != null) {
			currentRecord.startTime = start;
			saveRecord();
		}
	}

	String getNotes() {
		return currentRecord == null || currentRecord.notes == null ? ""
				: currentRecord.notes;
	}

	boolean saveNotesIfChanged() {
		if (currentRecord == null)
			return false;
		String notes = notesEdit.getText().toString();
		// A null notes field and an empty edit count as unchanged, so no save happens.
		String prev = currentRecord.notes == null ? "" : currentRecord.notes;
		boolean changed = !prev.equals(notes);
		if (changed)
			currentRecord.notes = notes;
		return changed;
	}

	public void saveRecord() {
		if (currentRecord != null) {
			ActivityIntents.updateActivity(
					currentRecord.id,
					currentRecord.childUuidLeast,
					currentRecord.childUuidMost,
					currentRecord.startTime,
					currentRecord.endTime,
					null,
					getTimerIdLeast(),
					getTimerIdMost(),
					currentRecord.notes,
					null,
					null,
					null,
					currentRecord.amount,
					this, db);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ticking stops while paused; updateTimerState restarts it.
		timerListener.stop();
		if (saveNotesIfChanged()) {
			saveRecord();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every start, not only on creation.
		if (isTrialExpired())
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (backgroundView != null) {
			if (backgroundView.bitmap != null)
				backgroundView.bitmap.recycle();
		}
	}
}
