/*
 * Records one dose of a medicine and manages that medicine's repeating reminder for the current
 * child. onCreate first resolves the medicine row from saved state, intent extras or an existing
 * entry, copies it into a MedicineItem and only then runs the base setup. It then fills in dose
 * defaults, loads or builds the reminder, and wires the reminder checkbox, the length button and
 * the dose button. The reminder is written in syncEndTime, and onSaveInstanceState keeps the
 * medicine id and the reminder choices for recreation.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.bridania.baby.trial.R;

import unnamed.MedicineItem;
import unnamed.ReminderLengthClickListener;
import unnamed.DoseClickListener;
import unnamed.MedEntryTimeCallback;
import unnamed.ReminderItem;
import unnamed.CalendarUtil;
import unnamed.ReminderLengthDialog;
import unnamed.DoseAmountDialog;
import unnamed.DoseAmountListener;
import unnamed.AppSetup;
import unnamed.ActivityIntents;

public class MedEntryActivity extends EntryActivity implements CompoundButton.OnCheckedChangeListener
{
	/**
	 * The reminder for this medicine and child; an id of -1 means it is not stored yet.
	 */
	public ReminderItem reminder;
	private CheckBox reminderCheck;
	public Button reminderLengthButton;
	/**
	 * Set once a new reminder's length dialog has been shown, so the length button stays visible,
	 * also across recreation.
	 */
	private boolean reminderLengthSet = false;
	public Button doseButton;
	public String[] unitLabels;
	private MedicineItem medication;
	private long defaultReminderLength;

	/** Called when the activity is first created. */
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		// The database is opened before super.onCreate because the medicine lookups below run
		// first.
		super.initDatabase();
		Cursor item = null;
		Bundle extras = getIntent().getExtras();
		// Saved state takes precedence over extras. The key "new" acts as a flag by its presence,
		// and with saved state the medicine is looked up by medId only for a new entry that has no
		// id yet.
		if (savedInstanceState != null)
		{
			id = savedInstanceState.getLong("id", -1L);
			isNew = savedInstanceState.containsKey("new");
			if (isNew && id == -1)
			{
				long medId = savedInstanceState.getLong("medId");
				item = db.getMedicine(medId);
			}
		}
		else if (extras != null)
		{
			id = extras.getLong("id", -1);
			isNew = extras.containsKey("new");
			if (isNew)
			{
				// A new entry names its medicine by the type UUID pair when given, or else by
				// medId; if no row matches, the screen finishes.
				if (extras.containsKey("typeUuidLeast"))
				{
					item = db.getMedicineByUuid(extras.getLong("typeUuidLeast"),
									extras.getLong("typeUuidMost"));
				}
				else
				{
					long medId = extras.getLong("medId");
					item = db.getMedicine(medId);
				}
				if (item.getCount() == 0)
				{
					item.close();
					setupBase(savedInstanceState, false);
					finish();
					return;
				}
			}
		}
		// For a stored entry, columns 7 and 8 hold the medicine's type UUID, which replaces any
		// medicine found above; a missing entry shows a toast and finishes.
		if (id != -1L)
		{
			Cursor m = db.getEntry(id);
			if (m.getCount() == 0)
			{
				m.close();
				Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
				setupBase(savedInstanceState, false);
				finish();
				return;
			}
			long typeLeast = m.getLong(7);
			long typeMost = m.getLong(8);
			m.close();
			item = db.getMedicineByUuid(typeLeast, typeMost);
		}
		medication = new MedicineItem();
		medication.id = item.getLong(0);
		medication.uuidLeast = item.getLong(1);
		medication.uuidMost = item.getLong(2);
		medication.name = item.getString(3);
		medication.iconName = item.getString(4);
		medication.unitIndex = item.getInt(5);
		medication.amount = item.getFloat(6);
		// Column 7 of the medicine row gives the length of a reminder created below.
		defaultReminderLength = item.getLong(7);
		item.close();
		super.onCreate(savedInstanceState);
		// Without useDefaults, the dose unit and amount start from the medicine's own defaults.
		if (!useDefaults)
		{
			Log.d("med", "dose type null"); 
			doseType = medication.unitIndex;
			amount = medication.amount;
		}

		reminderCheck = (CheckBox) findViewById(R.id.reminder);
		reminderLengthButton = (Button) findViewById(R.id.reminderLength);
		reminder = db.getReminder(medication.uuidLeast,
				medication.uuidMost,
				childUuidLeast, childUuidMost);
		// With no stored reminder, a disabled, unsaved one is built whose timer id is the medicine
		// UUID and whose length is the medicine default.
		if (reminder == null)
		{
			reminder = new ReminderItem();
			reminder.id = -1;
			reminder.enabled = false;
			reminder.childUuidLeast = childUuidLeast;
			reminder.childUuidMost = childUuidMost;
			reminder.dismissed = false;
			reminder.lengthMillis = defaultReminderLength;
			reminder.timerIdLeast = medication.uuidLeast;
			reminder.timerIdMost = medication.uuidMost;
		}
		if (savedInstanceState != null)
		{
			reminder.enabled = savedInstanceState.getBoolean("rm.active", false);
			reminder.lengthMillis = savedInstanceState.getLong("rm.length");
			reminderLengthSet = savedInstanceState.getBoolean("reminderLengthSet", false);
		}
		
		// The length button stays hidden for an unsaved reminder until the user first enables it.
		if (reminder.id == -1L && !reminderLengthSet)
		{
			reminderLengthButton.setVisibility(View.INVISIBLE);
		}
		else
			updateReminderText();
		// The listener is attached before setChecked, so restoring an enabled reminder passes
		// through onCheckedChanged; a stored id or the restored flag keeps that call from
		// reopening the length dialog.
		reminderCheck.setOnCheckedChangeListener(this);
		reminderLengthButton.setOnClickListener(new ReminderLengthClickListener(this));
		reminderCheck.setChecked(reminder.enabled);
		
		unitLabels = getResources().getStringArray(R.array.medUnitsLabels);
		doseButton = (Button) findViewById(R.id.doseButton);
		doseButton.setText(MedicineItem.formatAmount(amount, doseType, unitLabels));
		doseButton.setOnClickListener(new DoseClickListener(this));
		titleText.setText(medication.name);
		if (!isNightActive())
		{
			titleText.setTextColor(Color.WHITE);
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.red_gradient);
		}
		Drawable icon = AppSetup.loadIcon(medication.iconName, getResources());
		if (icon != null)
			iconImage.setImageDrawable(icon);
		else
		{
			iconImage.setImageDrawable(null);
			iconImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	final int getLayoutId ()
	{
		return R.layout.med_entry;
	}
	
	@Override
	public final boolean hasEndTime ()
	{
		return false;
	}
	
	@Override
	public final void syncEndTime ()
	{
		super.syncEndTime();
		// Runs after the base sync. The reminder is written only if it is already stored or now
		// enabled, so a never-saved, disabled reminder is not written.
		if (reminder.id != -1L || reminder.enabled)
			ActivityIntents.saveReminder(this, db, reminder);
	}

	@Override
	final String getEntryName ()
	{
		return medication.name.toLowerCase();
	}

	@Override
	public final long getTimerIdLeast ()
	{
		return medication.uuidLeast;
	}
	
	@Override
	public final long getTimerIdMost ()
	{
		return medication.uuidMost;
	}
	
	public final void updateReminderText ()
	{
		// The "every" prefix is added unless the formatted text contains the day, hour and minute
		// words together; a duration shown only in hours therefore reads as "every" followed by
		// that text.
		String labelSpan = CalendarUtil.formatDuration(getResources(), reminder.lengthMillis);
		Resources res = getResources();
		if (labelSpan.contains(res.getString(R.string.day))
			&& labelSpan.contains(res.getString(R.string.hour))
			&& labelSpan.contains(res.getString(R.string.minute)))
		{
			reminderLengthButton.setText(labelSpan);
		}
		else
			reminderLengthButton.setText(getResources().getText(R.string.every) + " " + labelSpan);
	}
	
	@Override
	public void onCheckedChanged (CompoundButton btn, boolean state)
	{
		reminder.enabled = state;
		// The first enable of an unsaved reminder marks its length as set, reveals the button and
		// opens the length dialog; unchecking only clears enabled.
		if (state && reminder.id == -1L && !reminderLengthSet)
		{
			reminderLengthSet = true;
			updateReminderText();
			reminderLengthButton.setVisibility(View.VISIBLE);
			showDialog(6);
		}
	}
	
	@Override
	protected Dialog onCreateDialog (int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 5:
				dialog = new DoseAmountDialog(this, new DoseAmountListener(this),
							getResources().getString(R.string.dosage_amount), amount, doseType);

				break;
			case 6:
				dialog = new ReminderLengthDialog(this, new MedEntryTimeCallback(this),
						getResources().getString(R.string.reminder_length_title),
						reminder.lengthMillis);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog (int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
			// Android reuses a dialog after its first creation, so the dose dialog is refreshed
			// with the current amount and unit before every show.
			case 5:
				((DoseAmountDialog) dialog).setValues(amount, doseType);
				break;
		}
	}

	@Override
	protected void onSaveInstanceState (Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys are read back in onCreate; medId lets a new, unstored entry find its medicine
		// again.
		outState.putLong("medId", medication.id);
		outState.putBoolean("rm.active", reminder.enabled);
		outState.putLong("rm.length", reminder.lengthMillis);
		outState.putBoolean("reminderLengthSet", reminderLengthSet);
	}
}
