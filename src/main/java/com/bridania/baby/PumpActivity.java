package com.bridania.baby;

import android.app.Dialog;
import android.content.res.Resources;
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

/**
 * Pumping screen: the nurse screen's left and right sides, each with an amount set by slider or
 * dialog.
 */
public class PumpActivity extends NurseActivity {
	
	public BottleOunceSlider ounceSlider;
	public Button ounceButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		titleText.setText(R.string.top_pump);
		iconView.setImageResource(R.drawable.pump);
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
		if (state != null) {
			// A side with an amount but no elapsed time is given 1 ms, so it still has a duration.
			// For example, start 5000 and end 5000 become end 5001.
			if (state.left.startTime == state.left.endTime && state.left.amount > 0) {
				state.left.endTime = state.left.startTime + 1;
			}
			
			if (state.right.startTime == state.right.endTime && state.right.amount > 0) {
				state.right.endTime = state.right.startTime + 1;
			}
		}
	}

	@Override
	final float getMaxAmount() {
		return 100;
	}

	@Override
	final float getStepAmount() {
		return 4;
	}

	/**
	 * Converts a stored amount to the unit shown to the user.
	 */
	public final float toDisplayUnit(float value) {
		// Stored amounts are converted to ml for METRIC; any other unit shows them unchanged.
		return unit == VolumeUnits.METRIC ? Float.valueOf(VolumeUnits.toMilliliters(value, false)).floatValue()
				: value;
	}

	public final float toStorageUnit(float display) {
		// The display value is cut to a whole number before converting, so 29.7 ml converts as 29.
		return unit == VolumeUnits.METRIC ? Float.valueOf(VolumeUnits.toOunces(
				(int) display)).floatValue() : display;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 5:
			dialog = new AmountDialog(this,
					new PumpAmountDialogListener(this),
					toDisplayUnit(current.amount), unit, AppSetup.settings);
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
			// Refreshes current from the selected side so the dialog shows that side's amount.
			current = state.getSide(side);
			ad.setAmount(toDisplayUnit(current.amount), unit);
			break;
		}
	}

	@Override
	protected final void loadSnapshots() {
		leftSnapshot = state.left.snapshot();
		rightSnapshot = state.right.snapshot();
	}

	@Override
	protected final long getTimerIdLeast() {
		return Integer.MAX_VALUE-35;
	}

	@Override
	protected final long getTimerIdMost() {
		return Integer.MAX_VALUE-35;
	}
	
	@Override
	final void updateDisplay() {
		super.updateDisplay();
		
		float ounces = toDisplayUnit(
				current.amount);
		ounceSlider.setAmount(ounces, unit);
		String units = unit == VolumeUnits.METRIC ? " ml"
				: " oz";
		ounceButton.setText(amountFormat.format(ounces) + units);
	}

	@Override
	final int getLayoutId() {
		return R.layout.pump;
	}

	@Override
	final String getEntryName() {
		Resources res = getResources();
		return res.getString(R.string.pumping);
	}

	@Override
	protected final EventRecord loadState(Bundle savedInstanceState,
			Bundle intentExtras) {
		EventRecord result = super.loadState(savedInstanceState,
				intentExtras);

		if (savedInstanceState != null && restored) {
			// Saved amounts are read back only when both uuid halves are -1.
			if (uuidLeast == -1 && uuidMost == -1) {
				state.left.amount = savedInstanceState.getFloat("left.amount");
				state.right.amount = savedInstanceState.getFloat("right.amount");
			}
		}

		return result;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Pairs with loadState, which reads these keys back.
		if (restored) {
			outState.putFloat("left.amount", state.left.amount);
			outState.putFloat("right.amount", state.right.amount);
		}
	}
}
