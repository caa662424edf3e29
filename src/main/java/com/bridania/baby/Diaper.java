/*
 * Diaper entry screen that stores the pee and poop state as a two-bit integer, written as a
 * decimal string in the inherited extra field: value 2 means pee and value 1 means poop. onCreate
 * decodes extra into two checkboxes, and each checkbox change flips the matching bit and writes
 * extra back.
 */
package com.bridania.baby;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridania.baby.trial.R;

/**
 * The 'Diaper' activity. 
 * 
 * 
 */
public class Diaper extends EntryActivity implements CompoundButton.OnCheckedChangeListener {
	private CheckBox peeCheck;
	private CheckBox poopCheck;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		int diaper;
		// A new entry starts at 2, so only the pee box is checked.
		if (isNew) {
			// default is peed, no poo
			extra = Integer.toString(2);
			diaper = 2;
		} else {
			diaper= Integer.parseInt(extra);
		}

		peeCheck = (CheckBox) findViewById(R.id.peeCheck);
		poopCheck = (CheckBox) findViewById(R.id.poopCheck);

		// Bit decoding: 3 checks both boxes, 1 checks only poop, and 0 checks neither.
		peeCheck.setChecked((diaper & 2) == 2);
		poopCheck.setChecked((diaper & 1) == 1);

		// Listeners are attached after setChecked, so the initial state doesn't fire
		// onCheckedChanged and flip bits in extra a second time.
		peeCheck.setOnCheckedChangeListener(this);
		poopCheck.setOnCheckedChangeListener(this);

		titleText.setText(R.string.top_diaper);
		titleText.setTextColor(Color.WHITE);
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.brown_gradient);
		iconImage.setImageResource(R.drawable.diaper);
	}

	@Override
	final int getLayoutId() {
		return R.layout.diaper2;
	}

	@Override
	public final boolean hasEndTime() {
		return false;
	}

	@Override
	public final long getTimerIdLeast() {
		return 0x7fff_fffbL;
	}

	@Override
	public final long getTimerIdMost() {
		return 0x7fff_fff7L;
	}

	@Override
	final String getEntryName() {
		return getResources().getString(R.string.diaper);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// save as bit values
		int diaper = Integer.parseInt(extra);
		if (buttonView == peeCheck) {
			// XOR flips the bit instead of setting it from isChecked, so extra must already match
			// the boxes; for example, 2 with poop toggled gives 2 ^ 1 = 3.
			diaper ^= 2;
		} else if (buttonView == poopCheck) {
			diaper ^= 1;
		}
		extra = Integer.toString(diaper);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		peeCheck.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		peeCheck.requestFocus();
	}
}
