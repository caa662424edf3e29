/*
 * Bottle-feed entry screen built on EntryActivity. The amount is kept in the unit named by
 * entryType and is set with a slider or with dialog 5; onCreate wires both controls and shows the
 * amount on a button with an ml or oz suffix. getAmount and amountOrZero return oz amounts as they
 * are and convert millilitre amounts through VolumeUnits. Outside night mode the title bar is
 * restyled orange.
 */
package com.bridania.baby;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bridania.baby.trial.R;
import com.bridania.baby.util.BottleScrollView;

import unnamed.AmountChangeListener;
import unnamed.AmountDialog;
import unnamed.AppSetup;
import unnamed.OzButtonClickListener;
import unnamed.SliderListener;
import unnamed.VolumeUnits;

public class Bottle2 extends EntryActivity {
    public Button ozButton;
    public BottleOunceSlider ozSlider;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ozButton = (Button) findViewById(R.id.ozButton);
        ozSlider = (BottleOunceSlider) findViewById(R.id.bottleOzSlider);
        ozSlider.setListener(new SliderListener(this));
        ozSlider.setAmount(amount, entryType);

        final BottleScrollView bottleScroll =(BottleScrollView) findViewById(R.id.scroll);
        bottleScroll.setNoScrollView(ozSlider);
        
        String unit;
        // Only MILLILITERS gets the ml suffix; every other entry type is shown as oz.
        if (entryType == VolumeUnits.MILLILITERS) {
        	unit = " ml";
        }
        else {
        	unit = " oz";
        }
        ozButton.setText(oneDigitFormat.format(amount) + unit);
		ozButton.setOnClickListener(new OzButtonClickListener(this));
		// In layouts without a title text, both the title styling and the icon hiding are skipped.
		if (titleText != null) {
			titleText.setText(R.string.top_bottle);
			// Outside night mode, the title bar turns orange with white text.
			if (!isNightActive()) {
				titleText.setTextColor(Color.WHITE);
				findViewById(R.id.titleBar).setBackgroundResource(R.drawable.orange_gradient);
			}
			iconImage.setImageDrawable(null);
			iconImage.setVisibility(View.GONE);
		}
    }

    @Override
    final int getLayoutId() {
    	return R.layout.bottle3;
    }
    
    @Override
    public final boolean hasEndTime() {
    	return true;
    }

	@Override
	final float defaultAmountForType() {
		return 100;
	}
	
	@Override
	final float defaultAmount() {
		return 4.0f;
	}

	@Override
	final long defaultDuration() {
		// 480000 ms is 8 minutes.
		return 480000L;
	}

	@Override
	final Float getAmount() {
		Float result;
		// Converts the full-precision amount, unlike amountOrZero, which first cuts millilitres to
		// a whole number.
		if (entryType == VolumeUnits.MILLILITERS) {
			result = VolumeUnits.convertAmount(amount, false);
		}
		else {
			result = amount;
		}
		return result;
	}

	@Override
	final Float amountOrZero() {
		Float result;
		if (entryType == VolumeUnits.MILLILITERS) {
			// Truncates the amount as shown (one decimal) to whole millilitres before converting;
			// for example, 120.7 becomes 120, and a stored 61 ml read back as 60.999996 stays 61.
			int ml = Math.round(amount.floatValue() * 10f) / 10;
			result = VolumeUnits.convertWholeAmount(ml);
		}
		else {
			result = amount;
		}
		return result;
	}

	@Override
	public final long getTimerIdLeast() {
		return 2147483645L;
	}

	@Override
	public final long getTimerIdMost() {
		return 2147483641L;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 5:
        	// Dialog 5 is built only once, so onPrepareDialog loads the current amount and unit
        	// each time it is shown.
        	dialog = new AmountDialog(this, new AmountChangeListener(this), amount, entryType, AppSetup.volumeRanges);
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
		case 5: {
			AmountDialog ad = (AmountDialog) dialog;
			ad.setAmount(amount, entryType);
			break;
		}
		}
	}

	@Override
	final String getEntryName() {
		return this.getResources().getString(R.string.bottle);
	}
}
