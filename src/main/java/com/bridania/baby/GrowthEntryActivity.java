/*
 * Edits one growth entry made of three records that share a start time. The weight is held in the
 * inherited amount and entryType fields, and the height and head values each have their own id,
 * amount and amount type. loadState fills these from saved state, or from the database through
 * getChildRecords for the entry's time. bindViews shows each value as a button label, and a tap
 * opens a picker dialog built with a listener bound to this activity. saveNew inserts all three
 * records; updateEntry inserts or updates each one depending on whether its id is still -1. A
 * start time before the child's birth time holds back the date update behind a confirmation
 * dialog.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Date;

import unnamed.ActivityIntents;
import unnamed.AgeRanges;
import unnamed.AmountDialog;
import unnamed.BirthDateCancelListener;
import unnamed.BirthDateConfirmListener;
import unnamed.ChildInfo;
import unnamed.ChildRecords;
import unnamed.EventRecord;
import unnamed.HeadValueListener;
import unnamed.HeightValueListener;
import unnamed.WeightPickerDialog;
import unnamed.WeightPickerListener;

public class GrowthEntryActivity extends EntryActivity implements View.OnClickListener {
	public Button weightButton;
	public Button headButton;
	public Button heightButton;
	/**
	 * An id of -1 means no stored record of that kind exists yet, so updateEntry inserts one
	 * instead of updating.
	 */
	private long heightId = -1L;
	private long headId = -1L;
	public Float heightAmount;
	public int heightAmountType;
	public Float headAmount;
	public int headAmountType;
	/**
	 * Snapshots taken by saveOriginals; hasChanges compares the live height and head values
	 * against them.
	 */
	private Float initialHeight;
	private Float initialHead;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   titleText.setText(com.bridania.baby.trial.R.string.top_growth);
	   iconImage.setImageResource(com.bridania.baby.trial.R.drawable.growth);
	}
	@Override
	final int getLayoutId() {
		return com.bridania.baby.trial.R.layout.growth_entry;
	}
	@Override
	public final boolean hasEndTime() {
		return false;
	}
	@Override
	public final void syncEndTime() {
		super.syncEndTime();
	}
	@Override
	final String getEntryName() {
		return getString(com.bridania.baby.trial.R.string.top_growth);
	}
	@Override
	final Float getAmount() {
		// A missing weight reads as 0, so callers always get a non-null value.
		return amount == null ? Float.valueOf(0f) : amount;
	}
	@Override
	final Float amountOrZero() {
		return amount == null ? Float.valueOf(0f) : amount;
	}
	@Override
	public final long getTimerIdLeast() {
		// Both halves of the timer id are the same constant. The three growth records are stored
		// under the separate type constants 2147483610, 2147483609 and 2147483608 in saveNew and
		// updateEntry.
		return 2147483611L;
	}
	@Override
	public final long getTimerIdMost() {
		return 2147483611L;
	}
	@Override
	protected final void saveOriginals() {
		super.saveOriginals();
		// Keeps null as null and otherwise takes the current value, so hasChanges can tell an
		// unset field from a 0.
		if(heightAmount == null)
			initialHeight = null;
		else
			initialHeight = heightAmount.floatValue();
		if(headAmount == null)
			initialHead = null;
		else
			initialHead = headAmount.floatValue();
	}
	@Override
	protected final EventRecord loadState(Bundle savedInstanceState, Bundle extras) {
	   EventRecord rec = super.loadState(savedInstanceState, extras);
	   ChildRecords recs = null;
	   // After recreation the two ids always come back. The amounts come back only for a new,
	   // unsaved entry; an existing entry is reloaded from the database below instead.
	   if(savedInstanceState != null) {
		   heightId = savedInstanceState.getLong("heightId", -1L);
		   headId = savedInstanceState.getLong("headId", -1L);
		   if(isNew && id == -1L) {
			   entryType = savedInstanceState.getInt("amountType");
				// onSaveInstanceState skips null amounts, so a value that was null when saved
				// comes back here as the default 0.
				heightAmount = savedInstanceState.getFloat("heightAmount", 0);
				// Type 2 is the unit that formatWeight shows in pounds and ounces and that
				// formatHeight and formatHead show in inches.
				heightAmountType = savedInstanceState.getInt("heightAmountType", 2);
				headAmount = savedInstanceState.getFloat("headAmount", 0);
				headAmountType = savedInstanceState.getInt("headAmountType", 2);
		   }
	   } else if(extras != null && isNew) {
		   if(rec != null) {
			   entryType = rec.amountType;
			   recs = db.getChildRecords(rec.startTime);
		   } else {
			   amount = 0f;
			   heightAmount = 0f;
			   headAmount = 0f;
			   headAmountType = heightAmountType = entryType;
		   }
	   }
	   // Any known id means stored records exist. In that case all three are reloaded at
	   // startTime, replacing whatever was found above.
	   if(id != -1 || heightId != -1 || headId != -1) {
		   recs = db.getChildRecords(startTime);
	   }
	   // A stored record supplies the amount and type, but its id is kept only when editing. A new
	   // entry started from existing records therefore still inserts fresh ones. A missing weight
	   // resets its id to -1 so it will be inserted; missing height or head values become 0 in the
	   // weight's unit type.
	   if(recs != null) {
		   if(recs.weight != null) {
			   if(!isNew)
				   id = recs.weight.id;
			   amount = recs.weight.amount;
			   entryType = recs.weight.amountType;
		   } else {
			   id = -1L;
			   amount = 0f;
		   }
		   if(recs.height != null) {
			   if(!isNew)
				   heightId = recs.height.id;
			   heightAmount = recs.height.amount;
			   heightAmountType = recs.height.amountType;
		   } else {
			   heightAmount = 0f;
			   heightAmountType = entryType;
		   }
		   if(recs.head != null) {
			   if(!isNew)
				   headId = recs.head.id;
			   headAmount = recs.head.amount;
			   headAmountType = recs.head.amountType;
		   } else {
			   headAmount = 0f;
			   headAmountType = entryType;
		   }
	   }
	   return rec;
	}
	@Override
	protected final void bindViews() {
		super.bindViews();
	   weightButton = (Button)findViewById(com.bridania.baby.trial.R.id.weightButton);
	   weightButton.setOnClickListener(this);
	   // Each label is built from the current value and unit type; a null value shows as "-".
	   weightButton.setText(formatWeight(this, amount, entryType, com.bridania.baby.trial.R.string.growth_text, com.bridania.baby.trial.R.string.growth_weight_text));
	   heightButton = (Button)findViewById(com.bridania.baby.trial.R.id.heightButton);
	   heightButton.setOnClickListener(this);
	   heightButton.setText(formatHeight(this, heightAmount, heightAmountType, com.bridania.baby.trial.R.string.growth_text));
	   headButton = (Button)findViewById(com.bridania.baby.trial.R.id.headButton);
	   headButton.setOnClickListener(this);
	   headButton.setText(formatHead(this, headAmount, headAmountType, com.bridania.baby.trial.R.string.growth_text));
	}
	/**
	 * For type 2 the amount is in pounds and is rounded to whole ounces. For example, 7.3 lb
	 * becomes 116.8, rounded to 117 oz, which splits into 7 lb 5 oz and is shown with
	 * poundsString. At 7.0 lb the ounces are 0, so the amount is shown with oneDigitFormat and
	 * fmtString. The plural unit appears only when the whole pounds exceed 1. Any other type is
	 * shown as kilograms with twoDigitFormat.
	 */
	public static String formatWeight(Context ctx, Float amt, int amtType, int fmtString, int poundsString) {
		String amtText;
		if (amt == null) {
			amtText = "-";
		} else if (amtType == 2) {
			int totalOunces = (int)Math.round((double)(amt.floatValue() * 16.0f));
			int ounces = totalOunces % 16;
			int pounds = totalOunces / 16;
			String poundsText;
			if (pounds > 1) {
				poundsText = ctx.getString(com.bridania.baby.trial.R.string.pounds);
			} else {
				poundsText = ctx.getString(com.bridania.baby.trial.R.string.pound);
			}
			if (ounces == 0) {
				amtText = ctx.getString(fmtString, MyActivity.oneDigitFormat.format(amt), poundsText);
			} else {
				amtText = ctx.getString(poundsString, MyActivity.integerFormat.format(pounds), poundsText,
						MyActivity.integerFormat.format(ounces), ctx.getString(com.bridania.baby.trial.R.string.oz));
			}
		} else {
			String kgUnitText = ctx.getString(com.bridania.baby.trial.R.string.kg);
			amtText = ctx.getString(fmtString, MyActivity.twoDigitFormat.format(amt), kgUnitText);
		}
		return amtText;
}
	/**
	 * Type 2 shows inches, using the singular only when the amount is at most 1. Any other type
	 * shows centimetres. The amount always uses twoDigitFormat.
	 */
	public static String formatHeight(Context ctx, Float amt, int amtType, int fmtString) {
		String amtText;
		if (amt == null) {
			amtText = "-";
		} else {
			String unitText;
			if(amtType == 2) {
				if(amt > 1f) {
					unitText = ctx.getString(com.bridania.baby.trial.R.string.inches);
				} else {
					unitText = ctx.getString(com.bridania.baby.trial.R.string.inch);
				}
			} else {
				unitText = ctx.getString(com.bridania.baby.trial.R.string.cm);
			}
			amtText = ctx.getString(fmtString, MyActivity.twoDigitFormat.format(amt), unitText);
		}
		return amtText;
	}
	/**
	 * Applies the same unit and plural rules as formatHeight to the head value.
	 */
	public static String formatHead(Context ctx, Float amt, int amtType, int fmtString) {
		String amtText;
		if (amt == null) {
			amtText = "-";
		} else {
			String unitText;
			if(amtType == 2) {
				if(amt > 1f) {
					unitText = ctx.getString(com.bridania.baby.trial.R.string.inches);
				} else {
					unitText = ctx.getString(com.bridania.baby.trial.R.string.inch);
				}
			} else {
				unitText = ctx.getString(com.bridania.baby.trial.R.string.cm);
			}
			amtText = ctx.getString(fmtString, MyActivity.twoDigitFormat.format(amt), unitText);
		}
		return amtText;
	}
	@Override
	public void onClick(View view) {
		// Dialog ids 5, 6 and 7 are the weight, height and head pickers; id 8 is the before-birth
		// warning that updateFromCalendars raises.
		if (view == weightButton) {
			showDialog(5);
		} else if (view == heightButton) {
			showDialog(6);
		} else if (view == headButton) {
			showDialog(7);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch(id) {
		case 5:
			// Each picker is built once with the current values; onPrepareDialog pushes fresh
			// values in before each later showing.
			d = new WeightPickerDialog(this, new WeightPickerListener(this),
					amount, entryType, AgeRanges.weight);
			break;
		case 6:
			d = new AmountDialog(this, new HeightValueListener(this),
					heightAmount, heightAmountType, AgeRanges.height);
			break;
		case 7:
			d = new AmountDialog(this, new HeadValueListener(this),
					headAmount, headAmountType, AgeRanges.head);
			break;
		case 8: {
			// futureDate is set by updateFromCalendars just before it shows dialog 8.
			String iso = getMediumDateFormat().format(futureDate);
			String msg = getResources().getString(com.bridania.baby.trial.R.string.before_dob_text, iso);
			d = new AlertDialog.Builder(this)
			.setTitle(com.bridania.baby.trial.R.string.before_dob_title)
			.setMessage(msg)
			.setPositiveButton(com.bridania.baby.trial.R.string.import_confirm_no, new BirthDateConfirmListener(this))
			.setNegativeButton(com.bridania.baby.trial.R.string.import_confirm_yes, new BirthDateCancelListener(this))
			.create();
			} break;
		default:
			d = super.onCreateDialog(id);
			break;
		}
		return d;
	}
	/** The birth time of the entry's child, or 0 when it is not known. */
	final long getBirthTime() {
		// Matches on both uuid halves. With no match, the 0 lets any non-negative start time pass
		// the check in updateFromCalendars.
		for (ChildInfo child : ChildInfo.listFromCursor(getCursor())) {
			if (child.uuidLeast == childUuidLeast && child.uuidMost == childUuidMost)
				return child.birthTime;
		}
		return 0;
	}
	// Runs the base date update, skipping the birth date check.
	public static void continueDateUpdate(GrowthEntryActivity activity) {
		activity.callSuperUpdateFromCalendars();
	}
	/**
	 * A static method cannot call super on another object, so continueDateUpdate goes through this
	 * private instance method.
	 */
	private void callSuperUpdateFromCalendars() {
		super.updateFromCalendars();
	}
	@Override
	public final void updateFromCalendars() {
		// A start time earlier than the birth time is stored in futureDateStart and futureDate,
		// and the warning dialog is shown. The base update is skipped here and runs later only
		// through continueDateUpdate.
		if(startCalendar.getTimeInMillis() < getBirthTime()) {
			futureDateStart = startCalendar.getTimeInMillis();
			futureDate = new Date(futureDateStart);
			showDialog(8);
		} else {
			callSuperUpdateFromCalendars();
		}
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		// Dialogs are reused, so each showing reloads the value the field holds now.
		case 5:
			((AmountDialog)dialog).setAmount(amount, entryType);
			break;
		case 6:
			((AmountDialog)dialog).setAmount(heightAmount, heightAmountType);
			break;
		case 7:
			((AmountDialog)dialog).setAmount(headAmount, headAmountType);
			break;
		// The message is rebuilt because futureDate may have changed since the dialog was first
		// created.
		case 8: {
			String iso = getMediumDateFormat().format(futureDate);
			String msg = getResources().getString(com.bridania.baby.trial.R.string.before_dob_text, iso);
			((AlertDialog)dialog).setMessage(msg);
			} break;
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	   super.onSaveInstanceState(outState);
	   // Only a new entry's values are saved, which matches loadState restoring amounts only for a
	   // new entry; an existing entry is reloaded by id.
	   if(isNew) {
		   outState.putInt("amountType", entryType);
		   outState.putLong("heightId", heightId);
		   if(heightAmount != null)
			   outState.putFloat("heightAmount", heightAmount);
		   outState.putInt("heightAmountType", heightAmountType);
		   outState.putLong("headId", headId);
		   if(headAmount != null)
			   outState.putFloat("headAmount", headAmount);
		   outState.putInt("headAmountType", headAmountType);
	   }
	}
	@Override
	protected final boolean canSwitchAmPm() {
		return false;
	}
	@Override
	protected final boolean hasChanges() {
		// The entry counts as changed if the base fields changed or if the height or head differs
		// from its snapshot.
		boolean c = super.hasChanges();
		if(!c) {
			c = !(floatsEqual(initialHead, headAmount)
					&& floatsEqual(initialHeight, heightAmount));
		}
		return c;
	}
	@Override
	public final void saveNew() {
		// Null values become 0 before the insert. All three records share the times, child, extra
		// data and notes; only the weight's new id is kept in id.
		notes = notesField.getText().toString();

		if (amount == null)
			amount = 0f;
		if (heightAmount == null)
			heightAmount = 0f;
		if (headAmount == null)
			headAmount = 0f;
		id = ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
				childUuidMost, extra, 2147483610L, 2147483610L,
				notes, entryType, amount, this, db);
		ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
				childUuidMost, extra, 2147483609L, 2147483609L,
				notes, heightAmountType, heightAmount, this, db);
		ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
				childUuidMost, extra, 2147483608L, 2147483608L,
				notes, headAmountType, headAmount, this, db);
	}
	@Override
	public final void updateEntry() {
		// Nothing is written when nothing changed. Otherwise each of the three records is handled
		// separately, so a missing one is inserted while the others are updated.
		if (hasChanges()) {
			// Insert or update each of the weight, height and head records
			if (id == -1L) {
				id = ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
						childUuidMost, extra, 2147483610L, 2147483610L,
						notes, entryType, amount, this, db);
			} else {
				ActivityIntents.updateActivity(id, childUuidLeast, childUuidMost,
						startTime, endTime, extra, 2147483610L, 2147483610L, notes, entryType, null,
						null, amount, this, db);
			}
			if (heightId == -1L) {
				ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
						childUuidMost, extra, 2147483609L, 2147483609L,
						notes, heightAmountType, heightAmount, this, db);
			} else {
				ActivityIntents.updateActivity(heightId, childUuidLeast, childUuidMost,
						startTime, endTime, extra, 2147483609L,
						2147483609L, notes, heightAmountType, null, null, heightAmount, this, db);
			}
			if (headId == -1L) {
				ActivityIntents.insertActivity(startTime, endTime, childUuidLeast,
						childUuidMost, extra, 2147483608L, 2147483608L,
						notes, headAmountType, headAmount, this, db);
			} else {
				ActivityIntents.updateActivity(headId, childUuidLeast, childUuidMost,
						startTime, endTime, extra, 2147483608L,
						2147483608L, notes, headAmountType, null, null, headAmount, this, db);
			}
		}
	}
	@Override
	public final void onDeleteConfirmed() {
		active = false;
		// Deletes the weight, height and head records together by their three ids, then closes
		// with result code 19.
		ActivityIntents.deleteActivities(this, db, id, heightId, headId);
		setResult(19, new Intent());
		finish();
	}
}
