/*
 * Settings activity that shows the preferences from XML under a custom title bar, keeps night
 * hours and night mode in step with the stored values, and starts backup or restore. onCreate
 * rebuilds the content view, reads the stored values and routes them through the same update
 * methods that onPreferenceChange later calls with new values. Every night-mode path ends in
 * applyNightMode, which sets nightModeActive (reported by isNightActive), window brightness, the
 * mode summary and which dependent preferences are enabled. Progress dialog state lives in public
 * fields that the static showProgress and postProgressDismiss helpers and the backup and restore
 * helper types reach through the activity.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.NightModeFrameLayout;
import com.bridania.baby.util.TimePickerPreference;

import java.util.Calendar;

import unnamed.ActivityDatabase;
import unnamed.EmptyDialogListener;
import unnamed.ImportConfirmListener;
import unnamed.CancelProgressListener;
import unnamed.ProgressTimeoutRunnable;
import unnamed.ProgressDismissRunnable;
import unnamed.BackupTask;
import unnamed.DataTask;
import unnamed.ReadyChecker;
import unnamed.AppSetup;
import unnamed.ExceptionReporter;

/**
 * Settings screen: night hours, night mode and backup / restore.
 */
public class EditPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, ReadyChecker {
    public SharedPreferences prefs;

    private TimePickerPreference nightStartPref;
    private TimePickerPreference nightEndPref;
    private Preference backupPref;
    private Preference restorePref;

    /**
     * Last parsed night hours; they are seeded with defaults in onCreate and keep their old value
     * when a new string can't be parsed.
     */
    private int nightStartHour;
    private int nightStartMinute;
    private int nightEndHour;
    private int nightEndMinute;
    private Preference nightModePref;
    private Preference brightnessPref;
    private TimePickerPreference nightModeStartPref;
    private TimePickerPreference nightModeEndPref;
    private int nightModeStartHour;
    private int nightModeStartMinute;
    private int nightModeEndHour;
    private int nightModeEndMinute;
    /**
     * Indexed directly by the numeric night mode in applyNightMode, so every mode value must be a
     * valid index.
     */
    private String[] nightModeChoices;
    private boolean nightModeActive;
    private View titleView;
    public DataTask restoreTask;
    public ActivityDatabase backupHelper = null;
	/**
	 * Created on the first showProgress call and reused afterwards; onDestroy dismisses it and
	 * clears it.
	 */
	public ProgressDialog progressDialog;
	public boolean progressShowing = false;

	/**
	 * A single instance, so each showProgress schedules the same runnable object.
	 */
	private Runnable dismissProgressRunnable = new ProgressTimeoutRunnable(this);

    /**
     * Parses a long, returning 0 for a null or empty string.
     */
    public static long parseLongOrZero( String theDur ) {
        long dur = 0;
        if ( theDur != null && !theDur.equals("")) {
        	// Any other non-numeric text throws NumberFormatException from Long.parseLong.
        	dur = Long.parseLong( theDur );
        }
        return dur;
    }

    public static void postProgressDismiss(final EditPreferences activity) {
    	// Runs the dismiss on the handler's thread, which is the thread that constructed the
    	// activity.
    	activity.handler.post(new ProgressDismissRunnable(activity));
	}

	/**
	 * Marks the progress as showing, builds a horizontal, non-cancelable dialog with a cancel
	 * button on first use or resets progress to 0 on reuse, then schedules the timeout runnable
	 * after MyActivity.delayMs.
	 */
	public static void showProgress(final EditPreferences activity, String message) {
		activity.progressShowing = true;
		if (activity.progressDialog == null) {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setButton(activity.getResources().getString(R.string.cancel), new CancelProgressListener(activity));
        } else {
        	activity.progressDialog.setProgress(0);
        }
        activity.progressDialog.setMessage(message);
		activity.handler.postDelayed(activity.dismissProgressRunnable, MyActivity.delayMs);
	}

	public Handler handler = new Handler();
	public BackupTask backupTask = null;

	/**
	 * Called when the activity is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedState) {
		// A window feature must be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedState);
		// inflate the preferences UI component, coming from XML
		addPreferencesFromResource(R.xml.preferences);
		final Resources resources = getResources();
		@SuppressWarnings("unused")
		SharedPreferences sprefs = getApplicationContext()
				.getSharedPreferences("p", 0);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ListView lv = getListView();
		setTheme(android.R.style.Theme_Light);
		final int white = resources.getColor(R.color.white);
		lv.setBackgroundColor(white);
		lv.setCacheColorHint(white);
		lv.setDivider(resources
				.getDrawable(android.R.drawable.divider_horizontal_bright));
		lv.setSelector(R.drawable.focus);
		final FrameLayout baseFrame = (FrameLayout) getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Inflated with no parent and placed by hand into the layout built below.
		titleView = LayoutInflater.from(this).inflate(R.layout.top_title, null);
		
		TextView heading = (TextView) titleView.findViewById(R.id.screen);
		heading.setText(R.string.settings_title);

		// detach the list view from its parent so it can be placed below the title
		removeViewRecursively(lv, baseFrame);
		// The list gets weight 1 with wrap-content height, so it fills whatever height the title
		// leaves.
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		body.addView(titleView);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight = 1f;
		body.addView(lv, param);
		NightModeFrameLayout root = new NightModeFrameLayout(this);
		root.addView(body, new android.widget.FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);

		nightModeChoices = getResources().getStringArray(R.array.pref_nightmode_choices);
		nightModePref = findPreference("nightMode");
		nightModeStartPref = (TimePickerPreference) findPreference("nightModeStart");
		nightModeEndPref = (TimePickerPreference) findPreference("nightModeEnd");
		brightnessPref = findPreference("nightModeBrightness");

		nightStartPref = (TimePickerPreference) findPreference("nightStart");
		nightEndPref = (TimePickerPreference) findPreference("nightEnd");
		backupPref = findPreference("backup");
		restorePref = findPreference("restore");

		nightStartPref.setOnPreferenceChangeListener(this);
		nightEndPref.setOnPreferenceChangeListener(this);
		nightModeStartPref.setOnPreferenceChangeListener(this);
		nightModeEndPref.setOnPreferenceChangeListener(this);
		nightModePref.setOnPreferenceChangeListener(this);
		brightnessPref.setOnPreferenceChangeListener(this);
		backupPref.setOnPreferenceClickListener(this);
		restorePref.setOnPreferenceClickListener(this);

		// Times are stored as hour:minute with no zero padding, which is the form the summary
		// parsers split on.
		nightStartPref.setDefaultValue("19:0");
		nightEndPref.setDefaultValue("7:0");
		nightModeStartPref.setDefaultValue("19:0");
		nightModeEndPref.setDefaultValue("7:0");

		String synTime = prefs.getString("syncInterval", "30");
		@SuppressWarnings("unused")
		int iSynTime = Integer.parseInt(synTime);

		// Fields are seeded before each update call, so a malformed stored string still shows
		// 19:00 or 7:00.
		nightStartHour=19;
		nightStartMinute=0;
		updateNightStartSummary(prefs.getString("nightStart", "19:0"));
		nightEndHour=7;
		nightEndMinute=0;
		updateNightEndSummary(prefs.getString("nightEnd", "7:0"));
		int brightness = 10;
		try {
			// getInt throws ClassCastException when the value was stored as a string; the fallback
			// rewrites it as an int, for example "40" becomes 40. If parsing fails, the key is
			// removed and brightness stays 10.
			brightness = prefs.getInt("nightModeBrightness", 10);
		} catch (ClassCastException e) {
			// converting to integers based variables
			try {
				brightness = Integer.parseInt(prefs.getString("nightModeBrightness", "10"));
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("nightModeBrightness");
				editor.putInt("nightModeBrightness", brightness);
				editor.commit();
			} catch (Exception ex) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("nightModeBrightness");
				editor.commit();
			}
		}
		// Default "2" falls into the off branch of applyNightMode.
		String nightMode = prefs.getString("nightMode", "2");
		// This runs after the brightness is converted to an int, which applyNightMode reads, and
		// before updateBrightness because that method reads nightModeActive to decide whether to
		// apply brightness.
		updateNightMode(nightMode);
		updateBrightness(brightness);
		nightModeStartHour=19;
		nightModeStartMinute=0;
		// Both time-summary updates call applyNightMode again, so night mode is computed three
		// times during onCreate.
		updateNightModeStartSummary(prefs.getString("nightModeStart", "19:0"));
		nightModeEndHour=7;
		nightModeEndMinute=0;
		updateNightModeEndSummary(prefs.getString("nightModeEnd", "7:0"));
	}

	@Override
	public final boolean isNightActive() {
		// True while night mode is active for this window.
		return nightModeActive;
	}

	/**
	 * @param listView
	 * @param child
	 * @return true if view was recursively removed
	 */
	private boolean removeViewRecursively(ListView listView, ViewGroup child) {
		// Depth-first search that removes only the first match. If the list view isn't found, it
		// keeps its parent and adding it to body would throw IllegalStateException.
		int count = child.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = child.getChildAt(i);
			if (v == listView) {
				child.removeView(listView);
				return true;
			} else if (v instanceof ViewGroup) {
				if (removeViewRecursively(listView, (ViewGroup) v)) {
					return true;
				}
			}
		}
		return false;
	}

	private void updateNightStartSummary(String nightStart) {
		// "7:30" splits into two parts and sets 7 and 30, while "7" has one part and changes
		// nothing. Because the exception is swallowed, "8:x" still sets the hour to 8 and keeps
		// the old minute.
		String[] values = nightStart.split(":");
		if (values != null && values.length == 2) {
			try {
				nightStartHour = Integer.parseInt(values[0]);
				nightStartMinute = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		// Only the time of day matters; today's date is used just so the time format can render
		// it.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, nightStartHour);
		cal.set(Calendar.MINUTE, nightStartMinute);
		nightStartPref.setSummary(MyActivity.timeFormatOf(this).format(cal.getTime()));
	}

	private void updateNightEndSummary(String nightEnd) {
		String[] values = nightEnd.split(":");
		if (values != null && values.length == 2) {
			try {
				nightEndHour = Integer.parseInt(values[0]);
				nightEndMinute = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, nightEndHour);
		cal.set(Calendar.MINUTE, nightEndMinute);
		nightEndPref.setSummary(MyActivity.timeFormatOf(this).format(cal.getTime()));
	}

	private void updateNightModeStartSummary(String nightModeStart) {
		String[] values = nightModeStart.split(":");
		if (values != null && values.length == 2) {
			try {
				nightModeStartHour = Integer.parseInt(values[0]);
				nightModeStartMinute = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, nightModeStartHour);
		cal.set(Calendar.MINUTE, nightModeStartMinute);
		nightModeStartPref.setSummary(MyActivity.timeFormatOf(this).format(cal.getTime()));
		// The new start is passed directly because a change listener runs before the value is
		// persisted, so the stored start would still be the old one. The other two values come
		// from storage.
		String nightMode = prefs.getString("nightMode", "2");
		String nightEnd = prefs.getString("nightModeEnd", "7:0");
		applyNightMode(nightMode, nightModeStart, nightEnd);
	}

	private void updateNightModeEndSummary(String nightModeEnd) {
		String[] values = nightModeEnd.split(":");
		if (values != null && values.length == 2) {
			try {
				nightModeEndHour = Integer.parseInt(values[0]);
				nightModeEndMinute = Integer.parseInt(values[1]);
			} catch (NumberFormatException e) {
				// ignore
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, nightModeEndHour);
		cal.set(Calendar.MINUTE, nightModeEndMinute);
		nightModeEndPref.setSummary(MyActivity.timeFormatOf(this).format(cal.getTime()));
		String nightMode = prefs.getString("nightMode", "2");
		String nightStart = prefs.getString("nightModeStart", "19:0");
		applyNightMode(nightMode, nightStart, nightModeEnd);
	}

	private void updateNightMode(String nightMode) {
		// As with the time summaries, nightMode may be a value not yet stored, so it is passed in
		// rather than read back.
		String nightStart = prefs.getString("nightModeStart", "19:0");
		String nightEnd = prefs.getString("nightModeEnd", "7:0");
		applyNightMode(nightMode, nightStart, nightEnd);
	}
	
	private void applyNightMode(String nightMode, String nightModeStart, String nightModeEnd) {
		// A non-numeric mode throws NumberFormatException here.
		int mode = Integer.valueOf(nightMode).intValue();
		// The mode only takes effect before Honeycomb; from Honeycomb on, nightModeActive is
		// always false and brightness gets -1.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (mode == 1) {
				// yes, turn on Night mode manually
				nightModeActive = true;
			} else if (mode == 0) {
				Calendar cal = Calendar.getInstance();
				// Mode 0 is time-based and is checked against the current clock time and the start
				// and end strings.
				nightModeActive = AppSetup.isInTimeRange(cal, nightModeStart, nightModeEnd);
			} else {
				// off
				nightModeActive = false;
			}
		} else {
			nightModeActive = false;
		}
		if (nightModeActive) {
			// Reads an int, so this relies on onCreate having already converted a string-stored
			// brightness; otherwise getInt would throw ClassCastException.
			int brightness = prefs.getInt("nightModeBrightness", 10);
			AppSetup.setBrightness(brightness, getWindow());
		} else {
			AppSetup.setBrightness(-1, getWindow());
		}
		final String preSummary = getString(R.string.pref_nightmode_desc) + "\n";
		// Mode "2" selects the third choice. A mode outside the array throws
		// ArrayIndexOutOfBoundsException.
		String summary = preSummary + nightModeChoices[mode];
		nightModePref.setSummary(summary);
		// The dependent preferences follow the mode alone, so they stay enabled on Honeycomb and
		// later even though night mode is forced off there.
		boolean dependentsEnabled = (mode == 0 || mode == 1);
		brightnessPref.setEnabled(dependentsEnabled);
		nightModeStartPref.setEnabled(dependentsEnabled);
		nightModeEndPref.setEnabled(dependentsEnabled);
		titleView.invalidate();
	}

	private void updateBrightness(int brightness) {
		// For example, 10 shows as "10 %".
		String summary = brightness + " %";
		brightnessPref.setSummary(summary);
		// Changing brightness while night mode is off only updates the summary.
		if (nightModeActive) {
			AppSetup.setBrightness(brightness, getWindow());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {
		if (pref == nightEndPref) {
			updateNightEndSummary((String)newValue);
		} else if (pref == nightStartPref) {
			updateNightStartSummary((String)newValue);
		} else if (pref == nightModeStartPref) {
			updateNightModeStartSummary((String)newValue);
		} else if (pref == nightModeEndPref) {
			updateNightModeEndSummary((String)newValue);
		} else if (pref == brightnessPref) {
			updateBrightness((Integer)newValue);
		} else if (pref == nightModePref) {
			updateNightMode((String)newValue);
		}

		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registers the exception reporter each time the activity starts.
		ExceptionReporter.register(this, "http://reports.example/exceptions.jsp");
	}

	/*
	 * Don't leak dialog windows @see
	 * android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {
		if (pref == backupPref) {
			// The database helper and the task are stored in public fields, where other code
			// holding this activity can reach them.
			backupHelper = ActivityDatabase.getInstance(this);
			backupTask = new BackupTask(this);
			backupTask.execute();
			return true;
		} else if (pref == restorePref) {
			// Restore first asks for confirmation; id 2 must match the case in onCreateDialog.
			EditPreferences.this.showDialog(2);
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;

		// Only id 2 builds a dialog; any other id returns null.
		switch (id) {
		case 2:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.import_confirm_title).setMessage(
					R.string.import_confirm_msg).setPositiveButton(
					R.string.import_confirm_yes, new ImportConfirmListener(this))
					.setNegativeButton(R.string.import_confirm_no,
							new EmptyDialogListener());
			// The activity's managed-dialog mechanism keeps the created dialog, so later
			// showDialog(2) calls reuse it.
			dialog = builder.create();
			break;
		}
		return dialog;
	}

}
