/*
 * Shows a child's stats list for a day, a week, a month or all time, with optional previous and
 * next date buttons, a progress layout and a list whose drag-to-reorder order is written to the
 * database. Each constructor starts a background LoaderRunnable thread at once; stopLoading and
 * startLoading clear or set its running flag and stop or restart that thread. onFinishInflate
 * binds the child views and the StatsAdapter, so methods that touch them need inflation done
 * first. setActivity supplies the activity whose preferences and database are used.
 * updateDateLabel sets the label and the button visibility for a newly chosen date.
 */
package com.bridania.baby;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.TouchListView;

import java.util.Calendar;

import unnamed.CalendarUtil;
import unnamed.DropListener;
import unnamed.LoaderRunnable;
import unnamed.NextDateListener;
import unnamed.PrevDateListener;
import unnamed.RefreshRunnable;
import unnamed.StatsAdapter;
import unnamed.StatsSettings;

public class StatsView extends LinearLayout implements DropListener {

	public StatsSettings settings = new StatsSettings(); 
	
	private TextView dateText;
	private View prevDateButton;
	private View nextDateButton;

	public LinearLayout progressLayout;
	private TextView progressText;
	public TouchListView listView;
	public View emptyView;
	public StatsAdapter adapter;
	
	public StatsActivity activity;
	/**
	 * Passed with childMost as the child key to saveStatOrder.
	 */
	public long childLeast;
	
	public long childMost;
	
	Calendar selectedDate;
	/** Night time is counted from nightStart to nightEnd */

	public int nightStartHour, nightStartMinute;
	
	public int nightEndHour, nightEndMinute;
	public int amountType;
	
	String dateLabel = null;
	

	Runnable refreshRunnable = new RefreshRunnable(this);

	public int[] positions;
	public boolean refreshPending = false;
	public Handler handler = new Handler();
	Thread loaderThread;
	LoaderRunnable loaderRunnable;
	
	public StatsView(Context context) {
		super(context);
		
		startLoading();
	}

	public StatsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		startLoading();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateText = (TextView)findViewById(R.id.dateText);
		prevDateButton = findViewById(R.id.prevDate);
		// The date buttons are optional in the layout; setFocusable and updateDateLabel check them
		// too.
		if (prevDateButton != null) {
			prevDateButton.setOnClickListener(new PrevDateListener(this));
		}
		nextDateButton = findViewById(R.id.nextDate);
		if (nextDateButton != null) {
			nextDateButton.setOnClickListener(new NextDateListener(this));
		}
		emptyView = findViewById(R.id.empty);
		
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		progressText = (TextView)findViewById(R.id.progressText);
		
		listView = (TouchListView)findViewById(R.id.list);

		adapter = new StatsAdapter(getContext());
		listView.setAdapter(adapter);
		listView.setDropListener(this);
	}
	
	@Override
	public final void onDrop(int start, int end) {
		adapter.moveItem(start, end);
		
		int itemCount = adapter.getCount();
		int[] ids = new int[itemCount];
		int[] positions = new int[itemCount];
		
		for (int i = 0; i < itemCount; i++) {
			StatsSettings stat = (StatsSettings)adapter.getItem(i); 
			ids[i] = stat.id;
			positions[i] = i;
		}

		// Needs setActivity to have run, since activity is null until then.
		activity.getDatabase().saveStatOrder(ids, positions, childLeast, childMost);
	}
	
	@Override
	public void setFocusable(boolean flag) {
		// The container itself never takes focus; the flag goes to the date buttons and to the
		// list instead.
		super.setFocusable(false);
		
		if (nextDateButton != null) nextDateButton.setFocusable(flag);
		if (prevDateButton != null) prevDateButton.setFocusable(flag);
		listView.setFocusable(flag);
	}
	
	public void setActivity(StatsActivity activity) {
		// Only the first call has any effect; later calls keep the first activity and the night
		// times read then.
		if (this.activity == null) {
			this.activity = activity;
			

			// Check if we're tracking nighttime sleep
			SharedPreferences prefs = activity.getDefaultPrefs();
			settings.trackNightSleep = prefs.getBoolean("trackNightSleep", true);
			// With tracking off, the night fields keep their default of 0.
			if (settings.trackNightSleep) {
				// Values are read as hour:minute, so 19:30 gives 19 and 30. A value without
				// exactly one colon, or a part that is not a number, leaves the fields at 0. If
				// only the minute fails to parse, the hour is still kept.
				String[] parts = prefs.getString("nightStart", "0:0").split(":");
				if (parts != null && parts.length == 2) {
					try {
						nightStartHour = Integer.parseInt(parts[0]);
						nightStartMinute = Integer.parseInt(parts[1]);
					}
					catch (NumberFormatException ex) {
						// Ignore
					}
				}
				parts = prefs.getString("nightEnd", "0:0").split(":");
				if (parts != null && parts.length == 2) {
					try {
						nightEndHour = Integer.parseInt(parts[0]);
						nightEndMinute = Integer.parseInt(parts[1]);
					}
					catch (NumberFormatException ex) {
						// Ignore
					}
				}
			}
		}
	}
	
	public final void showProgress(int labelId) {
		progressLayout.setVisibility(View.VISIBLE);
		progressText.setText(labelId);
	}
	
	public final void updateDateLabel(int index, Calendar date) {
		selectedDate = null;
		
		Calendar start = Calendar.getInstance();
		// start and end are local, so the range computed here only shapes the label and is not
		// stored anywhere.
		start.setTimeInMillis(CalendarUtil.startOfDay(date.getTimeInMillis()));
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(start.getTimeInMillis());
		
		switch (index) {
		case 0:
			dateLabel = MyActivity.mediumDateFormatOf(getContext()).format(start.getTime()).toString();
			end.add(Calendar.DAY_OF_MONTH, 1);
			break;

		case 1:
			// Unlike ShareActivity, start is not moved back to Sunday, so the week runs from the
			// given date. Taking 1 ms off end keeps the label to seven days rather than eight.
			end.add(Calendar.DAY_OF_MONTH, 7);
			dateLabel = DateUtils.formatDateRange(getContext(),
					start.getTimeInMillis(), end.getTimeInMillis() - 1L, 
					DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
			break;

		case 2:
			// Moves to the first of the month, so a date of 15 March gives a range from 1 March to
			// 1 April, labelled with month and year only.
			start.set(Calendar.DAY_OF_MONTH, 1);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			end.setTimeInMillis(start.getTimeInMillis());
			end.add(Calendar.MONTH, 1);
			dateLabel = DateUtils.formatDateRange(getContext(),
					start.getTimeInMillis(), start.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL
					| DateUtils.FORMAT_NO_MONTH_DAY);
			break;
			
		case 3:
			start.setTimeInMillis(0L);
			end.setTimeInMillis(Long.MAX_VALUE);
			dateLabel = getResources().getString(R.string.all_time);
			break;
		}

		dateText.setText(dateLabel);

		// Both are hidden here, and nothing in this method shows them again.
		emptyView.setVisibility(View.INVISIBLE);
		listView.setVisibility(View.INVISIBLE);
		// All time has no neighbouring range to step to, so the date buttons are hidden.
		if (index == 3) {
			if (prevDateButton != null) prevDateButton.setVisibility(View.INVISIBLE);
			if (nextDateButton != null) nextDateButton.setVisibility(View.INVISIBLE);	
		}
		else {
			if (prevDateButton != null) prevDateButton.setVisibility(View.VISIBLE);
			if (nextDateButton != null) nextDateButton.setVisibility(View.VISIBLE);	
		}
	}
	
	public final void stopLoading() {
		// The flag is cleared before the interrupt so the runnable can stop even when it is not
		// blocked. join waits at most 1 second and may return with the thread still running.
		if (loaderRunnable != null) {
			loaderRunnable.running = false;
		}
		if (loaderThread != null) {
			loaderThread.interrupt();
			try {
				loaderThread.join(1000);
			}
			catch (InterruptedException ex) {
				// ignore
			}
		}
	}
	
	final void startLoading() {
		if (loaderRunnable == null) {
			loaderRunnable = new LoaderRunnable(this);
		}
		// A live thread is left alone, so repeated calls never start a second loader; the same
		// runnable is reused with running set back to true.
		if (loaderThread == null || !loaderThread.isAlive()) {
			loaderRunnable.running = true;
			loaderThread = new Thread(loaderRunnable);
			loaderThread.start();
		}
	}

}
