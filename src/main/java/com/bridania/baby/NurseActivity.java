/*
 * Edits one nursing timer session of two events, a left side (session.startEvent) and a right side
 * (session.endEvent), on the shared entry screen of EntryActivity. loadState builds or loads the
 * session from saved instance state, from intent extras for a new entry, or from db by uuid, and
 * points current at the selected side. The date, time and notes controls then read and write only
 * current. Tapping or focusing the other side's tab changes side, moves current and redraws the
 * tabs and fields. saveNew inserts the session, while updateEntry writes it only when either side
 * differs from the snapshots taken in saveOriginals.
 */
package com.bridania.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import com.bridania.baby.trial.R;

import unnamed.AppSetup;
import unnamed.CalendarUtil;
import unnamed.EventRecord;
import unnamed.TimerSession;

/**
 * Listens to its own notes field and both side tabs; the text listener acts on whichever event is
 * current.
 */
public class NurseActivity extends EntryActivity implements TextWatcher,
	View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	
	public EventRecord current;
	/**
	 * 1 for the left tab and 2 for the right tab, as onClick and updateTimerText treat it.
	 */
	public int side;
	public TimerSession session;
	
	/**
	 * Copies of both sides as last loaded or saved; updateEntry compares against them to skip
	 * writes when nothing changed.
	 */
	EventRecord leftSnapshot;
	EventRecord rightSnapshot;
	
	private TextView leftTimerText;
	private TextView rightTimerText;
	private TextView pausedNoteView;
	private int tabPadding;
	private String leftLabel;
	private String rightLabel;
	
	/**
	 * -1 in both means the session has no stored uuid; loadState reloads from db when either one
	 * is not -1.
	 */
	long uuidLeast=-1;
	long uuidMost=-1;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added before updateDisplay, so setText on the notes field already writes back through
        // afterTextChanged; a null note therefore becomes an empty string in current.notes.
        notesField.addTextChangedListener(this);
        
        titleText.setText(R.string.top_nurse);
        titleText.setTextColor(Color.WHITE);
        iconImage.setImageResource(R.drawable.nursing);		
        findViewById(R.id.titleBar).setBackgroundResource (R.drawable.blue_gradient);
        findViewById(R.id.title_app_name).setVisibility(View.GONE);
		
        leftLabel = AppSetup.toLabel(getString(R.string.left));
        rightLabel = AppSetup.toLabel(getString(R.string.right));
    	// Tab inset of 8 dp in pixels, reapplied whenever a tab background changes.
    	tabPadding = dpToPx(getResources(), 8);
		setupViews();
		// Both calls use session and the bound tabs, so loadState and bindViews must have run
		// inside super.onCreate.
		updateTimerText();
		updateDisplay();
    }
    
    /**
     * Empty hook called from onCreate after the side labels are set.
     */
    void setupViews() {
    }
    
    @Override
    protected void saveOriginals() {
    	// Taken per side, so an edit to the side not shown is also detected by updateEntry.
    	leftSnapshot = session.startEvent.snapshot();
    	rightSnapshot = session.endEvent.snapshot();
    }
    
    @Override
	protected final void bindViews() {
		// Reads session below, so loadState must have set session before this runs.
		super.bindViews();
		leftTimerText = (TextView) findViewById(R.id.timerText);
		rightTimerText = (TextView) findViewById(R.id.rightTimerText);
        // A side whose startTime is -1 gets no listeners and is hidden, so
        // it can never be selected.
        if (session.startEvent.startTime != -1) {
	        leftTimerText.setOnClickListener(this);
	        leftTimerText.setOnFocusChangeListener(this);
	        leftTimerText.setOnTouchListener(this);
        } else {
        	leftTimerText.setVisibility(View.INVISIBLE);
        }
        if (session.endEvent.startTime != -1) {
	        rightTimerText.setOnClickListener(this);
	        rightTimerText.setOnFocusChangeListener(this);
	        rightTimerText.setOnTouchListener(this);
        } else {
        	rightTimerText.setVisibility(View.INVISIBLE);
        }
        pausedNoteView = (TextView)findViewById(R.id.pausedNote);
	}
    
    @Override
    protected EventRecord loadState(Bundle savedInstanceState, Bundle extras) {
        if (savedInstanceState != null) {
        	uuidLeast = savedInstanceState.getLong("uuidLeast", -1);
        	uuidMost = savedInstanceState.getLong("uuidMost", -1);
        	isNew = savedInstanceState.containsKey("new");
        	side = savedInstanceState.getInt("currentSide");
        	// With no uuid saved, the unsaved session is rebuilt from the keys that
        	// onSaveInstanceState writes for a new entry. Both sides get side 1.0 and the
        	// restored child ids.
        	if (isNew && uuidLeast == -1 && uuidMost == -1) {
        		session = new TimerSession();
        		session.startEvent = new EventRecord();
        		session.startEvent.side = 1.0f;
        		session.endEvent = new EventRecord();
        		session.endEvent.side = 1.0f;
        		session.startEvent.startTime = savedInstanceState.getLong("left.start");
        		session.startEvent.endTime = savedInstanceState.getLong("left.end");
        		session.startEvent.notes = savedInstanceState.getString("left.notes");
        		session.endEvent.startTime = savedInstanceState.getLong("right.start");
        		session.endEvent.endTime = savedInstanceState.getLong("right.end");
        		session.endEvent.notes = savedInstanceState.getString("right.notes");
            	childUuidLeast = savedInstanceState.getLong("childUuidLeast");
            	childUuidMost = savedInstanceState.getLong("childUuidMost");
            	session.startEvent.childUuidLeast = childUuidLeast;
            	session.startEvent.childUuidMost = childUuidMost;
            	session.endEvent.childUuidLeast = childUuidLeast;
            	session.endEvent.childUuidMost = childUuidMost;
        	}
        	// futureDateStart and futureDateEnd fall back to 0, and futureDate is left unchanged
        	// when the saved value is -1 or missing.
        	futureDateStart = savedInstanceState.getLong("futureDateStart", 0);
        	futureDateEnd = savedInstanceState.getLong("futureDateEnd", 0);
        	long futureDateLong = savedInstanceState.getLong("futureDate", -1);
        	if (futureDateLong != -1) {
        		futureDate = new Date(futureDateLong);
        	}
        }
        else if (extras != null) {
        	// Launch from an intent: a missing uuid stays -1 and the screen opens on the left
        	// side.
        	uuidLeast = extras.getLong("uuidLeast", -1);
        	uuidMost = extras.getLong("uuidMost", -1);
        	side = 1;
        	isNew = extras.containsKey("new");
        	if (isNew) {
            	childUuidLeast = extras.getLong("childUuidLeast");
            	childUuidMost = extras.getLong("childUuidMost");
        		
        		
            	//Create a new timer session with both sides starting now
            	session = new TimerSession();
        		session.startEvent = new EventRecord();
        		session.endEvent = new EventRecord();
        		
        		// Both sides start and end at the same instant, so each timer opens at zero
        		// elapsed; with now = 5000, left and right both span 5000..5000.
        		session.endEvent.endTime = System.currentTimeMillis();
        		session.endEvent.startTime = session.endEvent.endTime;
        		session.endEvent.side = 2.0f;
        		
        		session.startEvent.endTime = session.endEvent.startTime;
        		session.startEvent.startTime = session.startEvent.endTime;
        		session.startEvent.side = 1.0f;
        		session.startEvent.childUuidLeast = childUuidLeast;
        		session.startEvent.childUuidMost = childUuidMost;
        		session.endEvent.childUuidLeast = childUuidLeast;
        		session.endEvent.childUuidMost = childUuidMost;
        	}
        }
        
        //reopen an existing timer by its uuid
        if (uuidLeast != -1 || uuidMost != -1)
        {
        	session = db.loadSession(uuidLeast, uuidMost);
        	childUuidLeast = session.startEvent.childUuidLeast;
        	childUuidMost = session.startEvent.childUuidMost;
        	
        	//reset the side we started with
        	if (uuidLeast == session.startEvent.uuidLeast && uuidMost == session.startEvent.uuidMost)
        	{
        		side = 1;
        	}
        	else
        	{
        		side = 2;
        	}
        }
        
        current = session.getEvent(side);
        // The loaded data is kept in session and current rather than returned.
        return null;
    }
	@Override
	public long getTimerIdLeast() {
		// Fixed ids handed to db.insertSession by saveNew.
		return 2147483644L;
	}

	@Override
	public long getTimerIdMost() {
		return 2147483640L;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit lands in current, so text typed while one side is selected belongs only to
		// that side.
		current.notes = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	void updateDisplay() {
		startCalendar.setTimeInMillis(current.startTime);
		endCalendar.setTimeInMillis(current.endTime);

		Date date = new Date(current.startTime);
		
		startDateButton.setText(getMediumDateFormat().format(date));
		startButton.setText(getTimeFormat().format(date));
		endButton.setText(getTimeFormat().format(new Date(current.endTime)));
    	endDateText.setText(getMediumDateFormat().format(new Date(current.endTime)));
    	
    	// Fires afterTextChanged, which writes the same text back into current.notes; current must
    	// already point at the new side, as onClick ensures.
    	notesField.setText(current.notes);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		int action = event.getAction();
		
		if (action != MotionEvent.ACTION_MOVE) {
			//draw the tab background bright blue for left/right selection
			if (view == leftTimerText && side == 2)
			{
				if (action == MotionEvent.ACTION_DOWN)
				{
					leftTimerText.setBackgroundResource (R.drawable.tab_blue);
				}
				else
				{
					leftTimerText.setBackgroundResource (R.drawable.tab_gray);
				}
				// Keeps the label's inset after the background change.
				leftTimerText.setPadding(tabPadding,0,0,0);
			}
			else if (view == rightTimerText && side == 1)
			{
	
				if (action == MotionEvent.ACTION_DOWN)
				{
					rightTimerText.setBackgroundResource (R.drawable.tab_blue);
				}
				else
				{
					rightTimerText.setBackgroundResource (R.drawable.tab_gray);
				}
				rightTimerText.setPadding(0,0,tabPadding,0);
			}
		}
		// Not consuming the event lets the click and focus listeners still fire.
		return false;
	}
	
	@Override
	public void onFocusChange(View view, boolean isFocus) {
		if (isFocus) {
			// Gaining focus, for example by keyboard, switches sides the same as a tap; losing
			// focus does nothing.
			onClick(view);
		}
	}

	@Override
	public void onClick(View view) {
		// Only a tap on the unselected tab switches; tapping the selected one is ignored, so
		// nothing is reloaded. current changes before updateDisplay so the notes watcher writes
		// into the new side.
		if (view == leftTimerText && side == 2) {
			side = 1;
			current = session.getEvent(side);
			updateTimerText();
			updateDisplay();
		} else if (view == rightTimerText && side == 1) {
			side = 2;
			current = session.getEvent(side);
			updateTimerText();
			updateDisplay();
		}
	}

	@Override
	int getLayoutId() {
		return R.layout.nurse;
	}

	@Override
	public final boolean hasEndTime() {
		return true;
	}

	@Override
	String getEntryName() {
		 return getResources().getString(R.string.nursing);
	}
	
	@Override
	public final void onDeleteConfirmed() {
		active = false;
		// The whole session is passed, so both sides are deleted in one call before the screen
		// finishes.
		db.deleteSession(session, this);
		setResult(19, new Intent());
	    finish();
	}
	
	@Override
	public final long getStartTime() {
		return current.startTime;
	}
	
	@Override
	public final void setStartTime(long t) {
		// Writes the shown side first, then lets EntryActivity run its own update.
		current.startTime = t;
		super.setStartTime(t);
	}
	
	@Override
	public final long getEndTime() {
		return current.endTime;
	}
	
	@Override
	public final void setEndTime(long t) {
		current.endTime = t;
		super.setEndTime(t);
	}
	
	@Override 
	protected final void updateTimerText() {
		// Left Side
		long elapsed = session.startEvent.endTime - session.startEvent.startTime - session.startEvent.pausedDuration;
		// Elapsed time is end minus start minus paused time. Example: start 1000, end 61000,
		// paused 70000 gives -10000, so pausedDuration is reset to 0 in the session itself and
		// elapsed becomes 60000; if end is still before start, elapsed is clamped to 0.
		if (elapsed < 0) {
			session.startEvent.pausedDuration = 0;
			elapsed = session.startEvent.endTime - session.startEvent.startTime;
			if (elapsed < 0) {
				elapsed = 0;
			}
		}
		leftTimerText.setText(leftLabel + " " + CalendarUtil.formatDuration(elapsed));
		
		// Right Side
		elapsed = session.endEvent.endTime - session.endEvent.startTime - session.endEvent.pausedDuration;
		// Same rule for the right side, also resetting its stored pause.
		if (elapsed < 0) {
			session.endEvent.pausedDuration = 0;
			elapsed = session.endEvent.endTime - session.endEvent.startTime;
			if (elapsed < 0) {
				elapsed = 0;
			}
		}
        rightTimerText.setText(rightLabel + " " + CalendarUtil.formatDuration(elapsed));
        
        // The selected side's tab is pink and the other gray; the heading names the side being
        // edited.
        if (side == 1) {
	        startTimeText.setText(R.string.started_left_at);
        	leftTimerText.setBackgroundResource(R.drawable.tab_pink);
        	rightTimerText.setBackgroundResource (R.drawable.tab_gray);
        } else {
        	startTimeText.setText(R.string.started_right_at);
        	rightTimerText.setBackgroundResource(R.drawable.tab_pink);
        	leftTimerText.setBackgroundResource (R.drawable.tab_gray);
        }
        // Both insets are reapplied after the background changes above.
        leftTimerText.setPadding(tabPadding,0,0,0);
        rightTimerText.setPadding(0,0,tabPadding,0);
        // Checked after the reset above, so a pause that exceeded its side's span no longer shows
        // the note.
        if (session.getEvent(side).pausedDuration > 0) {
        	pausedNoteView.setVisibility(View.VISIBLE);
        } else {
        	pausedNoteView.setVisibility(View.INVISIBLE);
        }
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentSide", side);
        // A stored session is restored by uuid alone; an unsaved new one needs both sides' times
        // and notes, which loadState reads back under the same keys.
        if (uuidLeast != -1 && uuidMost != -1) {
        	outState.putLong("uuidLeast", uuidLeast);
        	outState.putLong("uuidMost", uuidMost);
        } else if (isNew) {
        	outState.putLong("left.start", session.startEvent.startTime);
        	outState.putLong("left.end", session.startEvent.endTime);
        	outState.putString("left.notes", session.startEvent.notes);
        	outState.putLong("right.start", session.endEvent.startTime);
        	outState.putLong("right.end", session.endEvent.endTime);
        	outState.putString("right.notes", session.endEvent.notes);
        }
	}

	@Override
	public final void saveNew() {
		// Both steps change session, so they must run before db.insertSession writes it.
		updateChild();
		fixEmptyTimes();
		db.insertSession(session, this, getTimerIdLeast(), getTimerIdMost());
	}
	
	@Override
	public final void updateEntry() {
    	updateChild();
    	fixEmptyTimes();
    	// Skips the write when neither side changed; snapshots are retaken after a write so the
    	// next call compares against what was saved.
    	if (session.startEvent.changedFrom(leftSnapshot) || session.endEvent.changedFrom(rightSnapshot)) {
    		db.saveSession(session, this);
    		leftSnapshot = session.startEvent.snapshot();
    		rightSnapshot = session.endEvent.snapshot();
    	}
    }

	/** Both sides belong to the child picked on the screen. */
	final void updateChild() {
		session.startEvent.childUuidLeast = childUuidLeast;
		session.startEvent.childUuidMost = childUuidMost;
		session.endEvent.childUuidLeast = childUuidLeast;
		session.endEvent.childUuidMost = childUuidMost;
	}

	/** Runs before the session is written; PumpActivity gives an amount without a duration 1 ms. */
	void fixEmptyTimes() {
	}
}
