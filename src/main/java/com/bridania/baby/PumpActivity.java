/*
 * Pumping screen built on NurseActivity, where the session's startEvent and endEvent act as left
 * and right sides, each with an amount set by the bottle slider or an amount dialog. toDisplayUnit
 * and toStorageUnit convert amounts only when entryType is milliliters. A new session's amounts
 * survive recreation under "left.amount" and "right.amount".
 */
package com.bridania.baby;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.BottleScrollView;

import unnamed.EventRecord;
import unnamed.PumpSliderListener;
import unnamed.PumpAmountClickListener;
import unnamed.PumpAmountDialogListener;
import unnamed.VolumeUnits;
import unnamed.AmountDialog;
import unnamed.AppSetup;

public class PumpActivity extends NurseActivity {
	
	public BottleOunceSlider ounceSlider;
	public Button ounceButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleText.setText(R.string.top_pump);
		iconImage.setImageResource(R.drawable.pump);
	}

	@Override
	final void setupViews() {
		ounceButton = (Button) findViewById(R.id.ozButton);
		ounceSlider = (BottleOunceSlider) findViewById(R.id.bottleOzSlider);		
		ounceSlider.setLiquidColor(Color.rgb(0xef, 0xef, 0xef));
		ounceSlider.setLiquidColorTop(Color.rgb(0xe2, 0xe2, 0xe2));
		ounceSlider.setListener(new PumpSliderListener(this));
		
		BottleScrollView bottleScroll = (BottleScrollView) findViewById(R.id.scroll);
		bottleScroll.setNoScrollView(ounceSlider);
		
		ounceButton.setOnClickListener(new PumpAmountClickListener(this));
	}

	@Override
	final void fixEmptyTimes() {
		if (session != null) {
			// A side with an amount but zero duration gets an end one unit after its start; for
			// start = end = 1000 with amount 2, the end becomes 1001.
			if (session.startEvent.startTime == session.startEvent.endTime && session.startEvent.amount > 0) {
				session.startEvent.endTime = session.startEvent.startTime + 1;
			}
			
			if (session.endEvent.startTime == session.endEvent.endTime && session.endEvent.amount > 0) {
				session.endEvent.endTime = session.endEvent.startTime + 1;
			}
		}
	}

	final float getMaxAmount() {
		return 100;
	}

	final float getStepAmount() {
		return 4;
	}

	/**
	 * Converts a stored amount to the unit shown to the user.
	 */
	public final float toDisplayUnit(float value) {
		// Only milliliters are converted; any other unit passes through unchanged.
		return entryType == VolumeUnits.MILLILITERS ? VolumeUnits.convertAmount(value, false)
				: value;
	}

	public final float toStorageUnit(float display) {
		// The displayed value is cut to a whole number before conversion, so 120.7 is treated as
		// 120.
		return entryType == VolumeUnits.MILLILITERS ? VolumeUnits.convertWholeAmount(
				(int) display) : display;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Built once with the amount at that time; onPrepareDialog refreshes the amount on every
		// showing.
		case 5:
			dialog = new AmountDialog(this,
					new PumpAmountDialogListener(this),
					toDisplayUnit(current.amount), entryType, AppSetup.volumeRanges);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 5:
			AmountDialog ad = (AmountDialog) dialog;
			// current is switched to the selected side's event before its amount is read.
			current = session.getEvent(side);
			ad.setAmount(toDisplayUnit(current.amount), entryType);
			break;
		}
	}

	@Override
	protected final void saveOriginals() {
		leftSnapshot = session.startEvent.snapshot();
		rightSnapshot = session.endEvent.snapshot();
	}

	@Override
	public final long getTimerIdLeast() {
		// Both halves of the timer id are the same fixed value, Integer.MAX_VALUE - 35, widened to
		// long.
		return Integer.MAX_VALUE-35;
	}

	@Override
	public final long getTimerIdMost() {
		return Integer.MAX_VALUE-35;
	}
	
	@Override
	final void updateDisplay() {
		super.updateDisplay();
		
		float ounces = toDisplayUnit(
				current.amount);
		ounceSlider.setAmount(ounces, entryType);
		String units = entryType == VolumeUnits.MILLILITERS ? " ml"
				: " oz";
		ounceButton.setText(oneDigitFormat.format(ounces) + units);
	}

	@Override
	final int getLayoutId() {
		return R.layout.pump;
	}

	@Override
	final String getEntryName() {
		return getResources().getString(R.string.pumping);
	}

	@Override
	protected final EventRecord loadState(Bundle savedInstanceState,
			Bundle intentExtras) {
		EventRecord result = super.loadState(savedInstanceState,
				intentExtras);

		// Amounts are restored only for a new session whose uuid pair is still -1, matching what
		// onSaveInstanceState writes when isNew is set.
		if (savedInstanceState != null && isNew) {
			if (uuidLeast == -1 && uuidMost == -1) {
				session.startEvent.amount = savedInstanceState.getFloat("left.amount");
				session.endEvent.amount = savedInstanceState.getFloat("right.amount");
			}
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (isNew) {
			outState.putFloat("left.amount", session.startEvent.amount);
			outState.putFloat("right.amount", session.endEvent.amount);
		}
	}
}
