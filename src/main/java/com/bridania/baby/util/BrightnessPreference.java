package com.bridania.baby.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * The night-mode brightness setting: a percentage from 1 to 100 chosen with a slider, stored as
 * an int. The change listener receives the new value as an Integer.
 */
public class BrightnessPreference extends DialogPreference {
    private SeekBar bar;
    private int value = 10;

    public BrightnessPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        bar = new SeekBar(getContext());
        bar.setMax(100);
        int pad = (int) (20 * getContext().getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        return bar;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        bar.setProgress(value);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // 0 % would leave the screen dark
            Integer brightness = Math.max(1, bar.getProgress());
            if (callChangeListener(brightness)) {
                value = brightness;
                persistInt(brightness);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 10);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        try {
            if (restorePersistedValue)
                value = getPersistedInt(value);
            else if (defaultValue != null) {
                value = (Integer) defaultValue;
                persistInt(value);
            }
        } catch (ClassCastException e) {
            // stored by an older version as a String; the settings screen converts it
        }
    }
}
