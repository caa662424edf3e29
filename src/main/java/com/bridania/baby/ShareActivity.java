/*
 * Lets the user pick a child, a period and an email format, then start an export by email through
 * listeners that receive this activity and read or write its public fields. On a restart, onCreate
 * restores the child, period, offset and format from the saved bundle. On a fresh start it reads
 * the child ids from the intent extras and looks up the name in the database, showing a toast and
 * finishing when no row comes back. updateDateRange turns the period spinner position and dateSpan
 * into rangeStart, rangeEnd and the text in dateText. cancelExport interrupts a running export
 * thread and dismisses its progress dialog, and both onStop and onDestroy call it.
 */
package com.bridania.baby;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.trial.R;

import java.util.Calendar;

import unnamed.CalendarUtil;
import unnamed.ChildSpinnerAdapter;
import unnamed.ChildSpinnerListener;
import unnamed.EmailButtonListener;
import unnamed.NextDateClickListener;
import unnamed.PrevDateClickListener;
import unnamed.TimeSpinnerListener;

public class ShareActivity extends MyActivity {
	public Spinner emailFormatSpinner; 
	/**
	 * Spinner index of the period. 0 is day, 1 is week, 2 is month and 3 is all time, matching the
	 * switch in updateDateRange.
	 */
	public int period = 3;
	/**
	 * Offset in whole periods from the current one: 0 is this day, week or month, and -1 is the
	 * one before. updateDateRange scales it by the period length and ignores it for all time.
	 */
	public int dateSpan = 0;
	/**
	 * Passed together as one child key to queryChild, to findPosition and to the saved bundle.
	 */
	public long childUuidLeast, childUuidMost;
	public String childName;
	public Calendar rangeStart, rangeEnd;
	
	private Spinner childSpinner;
	private TextView dateText;
	private Spinner periodSpinner;
	private View dateRow;
	private View prevDateButton;
	private View nextDateButton;
	
	public Thread exportThread = null;
	public ProgressDialog progressDialog;
	public Handler handler = new Handler();
	/**
	 * Lets cancelExport show the canceling toast once; it is reset to false after the toast.
	 */
	public boolean cancelRequested = false;
	public String medUnitsLabels[];
	
	
	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		
		setContentView(R.layout.email_activity);
	
		int sendIcon = R.drawable.email_2;
		int format = 0;
		
		// A restored bundle already holds the name, so the database is only queried on a fresh
		// start.
		if (state != null) {
			childUuidLeast = state.getLong("childUuidLeast");
			childUuidMost = state.getLong("childUuidMost");
			childName = state.getString("childName");
			period = state.getInt("period");
			dateSpan = state.getInt("dateSpan");
			format = state.getInt("format");
		}
		else {
			childUuidLeast = getIntent().getExtras().getLong("childUuidLeast");
			childUuidMost = getIntent().getExtras().getLong("childUuidMost");

			// No data?
			Cursor cursor = db.queryChild(childUuidLeast, childUuidMost);
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				cursor.close();
				Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Column 0 of the child row is taken as the name.
			childName = cursor.getString(0);
			cursor.close();
		}
		
		
		emailFormatSpinner = (Spinner)findViewById(R.id.emailFormatSpinner);
		emailFormatSpinner.setSelection(format);
		

		periodSpinner = (Spinner)findViewById(R.id.timeSpinner);
		// updateDateRange reads the spinner, not the period field, so the restored period must be
		// set here before that call.
		periodSpinner.setSelection(period);
		periodSpinner.setOnItemSelectedListener(new TimeSpinnerListener(this));
		dateText = (TextView)findViewById(R.id.dateText);
		prevDateButton = findViewById(R.id.prevDate);
		prevDateButton.setOnClickListener(new PrevDateClickListener(this));
		nextDateButton = findViewById(R.id.nextDate);
		nextDateButton.setOnClickListener(new NextDateClickListener(this));
		dateRow = findViewById(R.id.dateRow);
		
		View childRow = findViewById(R.id.childRow);
		childSpinner = (Spinner)findViewById(R.id.childSpinner);
		
		// With one child there is nothing to switch to. The row is made invisible rather than
		// gone, so it still takes its space in the layout.
		if (getChildCount() > 1) {
			getResources().getColor(R.color.black);
			boolean metric = "0".equals(defaultPrefs.getString("age", "0"));
			ChildSpinnerAdapter adapter = new ChildSpinnerAdapter(getCursor(), this, 25, true, false, metric);
			childSpinner.setAdapter(adapter);
			int index = adapter.findPosition(childUuidLeast, childUuidMost);
			// -1 means the child was not found in the adapter, so the spinner stays at its default
			// position.
			if (index != -1) {
				childSpinner.setSelection(index);
			}

			childSpinner.setOnItemSelectedListener(new ChildSpinnerListener(this, adapter));
		}
		else {
			// Hide child's name
			childRow.setVisibility(View.INVISIBLE);
		}
		
		Button exportButton = (Button)findViewById(R.id.emailButton);
		exportButton.setOnClickListener(new EmailButtonListener(this));
		
		((TextView)findViewById(R.id.title_big)).setText(R.string.top_email);
		((ImageView)findViewById(R.id.icon_big)).setImageResource(sendIcon);
		
		// Must run after periodSpinner, dateRow and dateText are assigned above, since it uses all
		// three.
		updateDateRange();
		
		medUnitsLabels = getResources().getStringArray(R.array.medUnitsLabels);
	}


	public final void updateDateRange() {
		int selectedPeriod = periodSpinner.getSelectedItemPosition();
		
		// All time has no previous or next range, so the row holding the date and its arrows is
		// hidden.
		if (selectedPeriod == 3) {
			dateRow.setVisibility(View.GONE);
		}
		else {
			dateRow.setVisibility(View.VISIBLE);
		}
		
		rangeStart = CalendarUtil.getToday();
		rangeEnd = Calendar.getInstance();

		// Adjust dates according to date span
		String dateLabel = null;
		// Any position other than 0 to 3, such as -1 when nothing is selected, leaves the label
		// null and rangeEnd at the current time.
		switch (selectedPeriod) {
		case 0:
			rangeStart.add(Calendar.DAY_OF_MONTH, dateSpan);

			dateLabel = getMediumDateFormat().format(rangeStart.getTime()).toString();
			
			// Go up to the same time of the next day
			rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
			rangeEnd.add(Calendar.DAY_OF_MONTH, 1);
			break;

		case 1:
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday (4), day is 3,
			// and stepping back 3 days lands on Sunday.
			int day = rangeStart.get(Calendar.DAY_OF_WEEK) - 1;
			// Set to Sunday
			rangeStart.add(Calendar.DAY_OF_MONTH, day * -1);
			
			// Add date span (after setting to Sunday, that way 0 weeks is this week and -1 is last week, etc.)
			rangeStart.add(Calendar.DAY_OF_MONTH, dateSpan * 7);
			
			rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());
			// Go up to the same day of the following week
			rangeEnd.add(Calendar.DAY_OF_MONTH, 7);

			// Subtract 1 millisecond to avoid selecting beginning of the next day
			dateLabel = DateUtils.formatDateRange(this,
					rangeStart.getTimeInMillis(), rangeEnd.getTimeInMillis() - 1L, 
					DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
			break;

		case 2:
			// Example: on 15 March with dateSpan -1, start moves to 1 March, then to 1 February,
			// and rangeEnd becomes 1 March. The label passes start as both ends and drops the day,
			// so only month and year show.
			rangeStart.set(Calendar.DAY_OF_MONTH, 1);
			rangeStart.add(Calendar.MONTH, dateSpan);
			rangeEnd.setTimeInMillis(rangeStart.getTimeInMillis());

			// Go up to the same day of the following month
			rangeEnd.add(Calendar.MONTH, 1);

			dateLabel = DateUtils.formatDateRange(this,
					rangeStart.getTimeInMillis(), rangeStart.getTimeInMillis(),
					DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL
					| DateUtils.FORMAT_NO_MONTH_DAY);
			break;
			
		case 3:
			// The widest range possible, from the epoch to the largest millisecond value.
			rangeStart.setTimeInMillis(0);
			rangeEnd.setTimeInMillis(Long.MAX_VALUE);
			
			dateLabel = getResources().getString(R.string.all_time);
			break;
		}
		dateText.setText(dateLabel);
	}

	
	public final void cancelExport() {
		// isAlive keeps a finished thread from being interrupted. The toast only appears when
		// cancelRequested was set beforehand.
		if (exportThread != null && exportThread.isAlive()) {
			exportThread.interrupt();
			if (cancelRequested) {
				cancelRequested = false;
				Toast.makeText(this, R.string.canceling_email, Toast.LENGTH_SHORT).show();
			}
		}
		// Dismissed even when no thread ran, and set to null so the second call from onDestroy
		// skips it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		cancelExport();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		cancelExport();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putLong("childUuidLeast", childUuidLeast);
		state.putLong("childUuidMost", childUuidMost);
		state.putString("childName", childName);
		// Period and format come from the spinners, so the user's current choices are saved rather
		// than the values read at creation.
		state.putInt("period", periodSpinner.getSelectedItemPosition());
		state.putInt("dateSpan", dateSpan);
		state.putInt("format", emailFormatSpinner.getSelectedItemPosition());
	}
}
