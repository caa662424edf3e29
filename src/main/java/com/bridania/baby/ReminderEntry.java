/*
 * Screen for creating or editing one reminder, built from a preference XML plus a hand-assembled
 * layout of title bar, preference list and a bottom Save/Delete bar. onCreate fills
 * currentReminder either with defaults or from the store, then loads the selectable activities for
 * the child as two parallel lists of labels and "least,most" values. onPreferenceChange writes
 * choices back into currentReminder, the length dialog is opened from onPreferenceTreeClick, and
 * onPause stores the reminder only once both timer ids are set. setContentView is overridden so
 * that every content change also re-applies night mode.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import unnamed.ActivityDatabase;
import unnamed.ActivityIntents;
import unnamed.AppSetup;
import unnamed.CalendarUtil;
import unnamed.CrashReporter;
import unnamed.DeleteClickListener;
import unnamed.LengthChangeListener;
import unnamed.ReadyChecker;
import unnamed.ReminderLengthDialog;
import unnamed.ReminderItem;
import unnamed.SaveClickListener;

/**
 * {@link PreferenceActivity} for creating or editing a single reminder.
 */
public class ReminderEntry extends PreferenceActivity implements Preference.OnPreferenceChangeListener, ReadyChecker {

	/**
	 * The reminder being edited; onCreate replaces it with the stored copy when an id is passed,
	 * onPreferenceChange and the delete menu change it, and onPause saves it.
	 */
	public ReminderItem currentReminder = new ReminderItem();

	private CheckBoxPreference enabledPreference;
	private ListPreference activityPreference;
	public Preference lengthPreference;

	public ActivityDatabase reminderStore;

	private Button saveButton;

	/** Night mode is active for this window: the overlay draws only then. */
	private boolean nightTime;

	@Override
	public final boolean isNightActive() {
		return nightTime;
	}
	
	/**
	 * Localized labels for the activity list, kept in the same order as entryValues so that index
	 * i of one matches index i of the other.
	 */
	private ArrayList entryLabels;
	private ArrayList entryValues;
	private int entryCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// crash reporting
		CrashReporter.setup(this, "http://crashes.example/exceptions.jsp");

		// Turn off the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The title-bar request above must precede super.onCreate and any content, because window
		// features cannot be requested once content is set.
		super.onCreate(savedInstanceState);

		reminderStore = ActivityDatabase.getInstance(this);

		// Retrieve our current child
		long childUuidLeast=-1;
		long childUuidMost=-1;

		Bundle extras = getIntent().getExtras();
		// Child ids saved by onSaveInstanceState take priority over the launching intent's extras,
		// so a recreated screen keeps the same child.
		if(savedInstanceState!=null){
			childUuidLeast = savedInstanceState.getLong("childUuidLeast");
			childUuidMost = savedInstanceState.getLong("childUuidMost");
		}else{
			childUuidLeast = extras.getLong("childUuidLeast");
			childUuidMost = extras.getLong("childUuidMost");
		}

		// The keys "enabled", "activity" and "length" must exist in this XML, since the casts
		// below assume a CheckBoxPreference and a ListPreference.
		addPreferencesFromResource(R.xml.reminder_prefs);

		enabledPreference = (CheckBoxPreference) findPreference("enabled");
		activityPreference = (ListPreference) findPreference("activity");
		lengthPreference = findPreference("length");

		// List area to display the preferences
		setTheme(android.R.style.Theme_Light); // Body uses light theme
		Resources resources = this.getResources();
		ListView lv = getListView();
		int bgColor=resources.getColor(R.color.white);
		lv.setBackgroundColor(bgColor);
		lv.setCacheColorHint(bgColor);
		Drawable divider=resources.getDrawable(android.R.drawable.divider_horizontal_bright);
		lv.setDivider(divider);
		lv.setSelector(R.drawable.focus);

		// Top bar
		FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
		
		// Vertical container that holds the title bar, the preference list and the bottom bar in
		// that order.
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutInflater lf = LayoutInflater.from(this);

		View titleBigLayout = lf.inflate(R.layout.title_big, linearLayout, true);

		TextView tv = (TextView) titleBigLayout.findViewById(R.id.title_big);
		tv.setText(R.string.reminder_entry_title);

		final ImageView imageView = (ImageView) titleBigLayout.findViewById(R.id.icon_big);
		imageView.setImageResource(R.drawable.alarm);

		// Remove the list view from any parents
		removeViewRecursively(lv, frameLayout);

		// With weight 1, the list takes the height left after the title; the same params object is
		// also used for the bottom bar.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.weight=1;
		linearLayout.addView(lv,params);

		// Bottom bar
		View bottomLayout = lf.inflate(R.layout.bottom_save,null);

		// Save button
		saveButton = (Button) bottomLayout.findViewById(R.id.save);
		saveButton.setOnClickListener(new SaveClickListener(this));

		// Delete button
		Button deleteButton = (Button) bottomLayout.findViewById(R.id.delete);
		deleteButton.setOnClickListener(new DeleteClickListener(this));

		bottomLayout.setBackgroundColor(bgColor);

		linearLayout.addView(bottomLayout,params);

		// Goes through the overridden setContentView below, so night mode is evaluated right after
		// the layout is in place.
		setContentView(linearLayout);

		// Retrieve our current reminder
		Intent intent = getIntent();
		// An id of -1 means no reminder exists yet and a new one is being created.
		long reminderId = intent.getLongExtra("id",-1);

		// Set values in the widgets
		if(reminderId==-1){
			// new
			currentReminder.id = reminderId;
			currentReminder.enabled=true;
			enabledPreference.setChecked(true);

			deleteButton.setText(R.string.cancel);

			// No activity selected yet
			saveButton.setEnabled(false);

			// Unlike the -1 defaults used above, a missing extra here falls back to 1.
			currentReminder.childUuidLeast = intent.getLongExtra("childUuidLeast",1);
			currentReminder.childUuidMost = intent.getLongExtra("childUuidMost",1);

			currentReminder.timerIdLeast = -1;
			currentReminder.timerIdMost = -1;
			// 120 * 60 * 1000 = 7,200,000 ms, a two-hour default length.
			currentReminder.lengthMillis = 120*60*1000;
		}else{
			// reminder already exists
			currentReminder = reminderStore.getReminder(reminderId);
			currentReminder.label = AppSetup.localizeLabel(this.getResources(), currentReminder.label);
			
			enabledPreference.setChecked(currentReminder.enabled);
			// Builds the value in the same "least,most" form as the option values, e.g. ids 5 and
			// 9 give "5,9", so the ListPreference selects the matching entry.
			activityPreference.setValue(Long.toString(currentReminder.timerIdLeast) + "," + Long.toString(currentReminder.timerIdMost));
			activityPreference.setSummary(currentReminder.label);
		}

		ArrayList<String> labels = new ArrayList<String>(1);
		entryValues = new ArrayList<String>(1);

		// Fills labels and entryValues with matching entries for this child; the current
		// reminder's timer ids are passed along too.
		reminderStore.loadReminderOptions(labels, entryValues, childUuidLeast, childUuidMost, currentReminder.timerIdLeast, currentReminder.timerIdMost);
		
		// This sets the labels for the drop down.
		entryLabels =  new ArrayList(labels.size());
		// Localizes each label in order, keeping entryLabels aligned index-for-index with
		// entryValues.
		Iterator<String> iterator = labels.iterator();
		while(iterator.hasNext()){
			entryLabels.add(AppSetup.localizeLabel(resources, iterator.next()));
		}
		
		// Cached size used by onPreferenceChange to search the parallel lists.
		entryCount = entryLabels.size();

		activityPreference.setEntries((CharSequence[])entryLabels.toArray(new String[entryCount]));
		activityPreference.setEntryValues((CharSequence[])entryValues.toArray(new String[entryCount]));

		// The length summary is set here and shows currentReminder.lengthMillis, e.g. the two-hour
		// default for a new reminder.
		String summary = CalendarUtil.formatDuration(getResources(), currentReminder.lengthMillis);
		lengthPreference.setSummary(summary);

		// Set the listener to watch for value changes.
		activityPreference.setOnPreferenceChangeListener(this);
		enabledPreference.setOnPreferenceChangeListener(this);
	}
	
	// Called after the ListView is set
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		
		// Whenever we change views, check the night mode and reset the screen appropriately.

		// Read preferences
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The setting is stored as a string: "1" forces night mode, "0" uses the start/end time
		// range, and any other value, including the default "2", leaves nightTime false.
		int nightMode= Integer.parseInt(prefs.getString("nightMode", "2"));

		nightTime=false;

		// Set the brightness
		if(nightMode==1){
			nightTime=true;
		}else if(nightMode==0){
			String start = prefs.getString("nightModeStart","19:0");
			String end = prefs.getString("nightModeEnd","7:0");
			Calendar now = Calendar.getInstance();
			nightTime = AppSetup.isInTimeRange(now, start, end);
		}

		if(nightTime){

			FrameLayout frameLayout = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);

			// The overlay is added only if none with AppSetup.overlayId exists, so repeated
			// setContentView calls do not stack overlays. Otherwise only the brightness is
			// reapplied.
			if(frameLayout!=null && frameLayout.findViewById(AppSetup.overlayId)==null){
				// The first child of the content frame is the layout just set; it is passed to
				// applyOverlay as the body.
				View body = frameLayout.getChildAt(0);
				// Apply night overlay
				AppSetup.applyOverlay(this,frameLayout,body,getWindow(),prefs);
			}else{
				int brightness = prefs.getInt("nightModeBrightness", 10);
				AppSetup.setBrightness(brightness, getWindow());
			}

		}else{
			// Outside night mode, -1 is passed as the brightness for this window.
			AppSetup.setBrightness(-1, getWindow());
		}
	}

	/**
	 * Depth-first search that detaches lv from the first ViewGroup found to contain it and stops
	 * there; returns true only if it was removed. This is needed because a view that still has a
	 * parent cannot be added to linearLayout.
	 */
	private boolean removeViewRecursively(final ListView lv, final ViewGroup vg) {
		boolean removed=false;

		int childCount = vg.getChildCount();
		for(int i=0;i<childCount;i++){
			final View v = vg.getChildAt(i);
			if(v==lv){
				vg.removeView(lv);
				removed=true;
				break;
			}else if(v instanceof ViewGroup){
				removed = removeViewRecursively(lv, (ViewGroup) v);
				if(removed){
					break;
				}
			}
		}
		return removed;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The activity value has the form "least,most", e.g. "5,9" sets timerIdLeast 5 and
		// timerIdMost 9; its label is then found by matching the value's index in entryValues.
		if (preference == activityPreference) {
			final String string = (String) newValue;
			

				final String[] split = string.split(",");
				currentReminder.timerIdLeast = Long.parseLong(split[0]);
				currentReminder.timerIdMost = Long.parseLong(split[1]);

				for (int i = 0; i < entryCount; i++) {
					if (((String)entryValues.get(i)).equals(string)) {
						preference.setSummary((CharSequence)entryLabels.get(i));
						break;
					}
				}
			
			saveButton.setEnabled(true);// Now that an activity is selected, the save button can be enabled

		}else if (preference == enabledPreference) {
			// The checkbox delivers its new state as a Boolean, which is unboxed into the
			// reminder.
			currentReminder.enabled=(Boolean)newValue;
		}
		// Returning true lets the preference store the new value.
		return true;
	}

	@Override
	protected void onPause() {
		// Runs on every pause, not only on Save; a new reminder with no activity chosen, or one
		// just deleted from the menu, still has -1 timer ids and is skipped.
		super.onPause();

		// If person didn't select an activity, don't save it
		if(currentReminder.timerIdLeast!=-1 && currentReminder.timerIdMost!=-1){
			ActivityIntents.saveReminder(this, reminderStore, currentReminder);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate, so a recreated screen loads the options of the same child.
		outState.putLong("childUuidLeast", currentReminder.childUuidLeast);
		outState.putLong("childUuidMost", currentReminder.childUuidMost);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CrashReporter.setup(this, "http://crashes.example/exceptions.jsp");
	}


	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference == lengthPreference) {
			// Dialog 1 is the length picker built in onCreateDialog.
			showDialog(1);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id){
		// Created once per activity; onPrepareDialog then resets its value each time it is shown.
		case 1:
			// Length dialog
			dialog = new ReminderLengthDialog(this,new LengthChangeListener(this),getResources().getString(R.string.reminder_length_title),currentReminder.lengthMillis);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// Reloads the current length so a reused dialog does not show an earlier value.
		case 1:
			((ReminderLengthDialog) dialog).setLength(currentReminder.lengthMillis);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is handled by onOptionsItemSelected as delete.
		menu.add(0,1,0,R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == 1) {
			// disable any active alarms
			currentReminder.enabled=false;
			// Called with the reminder disabled before the record is deleted.
			ActivityIntents.scheduleReminder(this, currentReminder, false);
			reminderStore.deleteReminder(currentReminder.id);
			
			// Set time to invalid so this won't get saved again
			currentReminder.timerIdLeast =-1;
			// Clearing both timer ids makes the onPause that follows finish() skip saving, so the
			// deleted reminder is not written back.
			currentReminder.timerIdMost =-1;
			
			finish();
		}
		
		return true;
	}

}
