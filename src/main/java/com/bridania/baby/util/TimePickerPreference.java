/*
 * A dialog preference whose view is a TimePicker built in code, in 24-hour mode when the device
 * uses it. The picker is filled from the stored string when the dialog binds and read back when
 * the dialog closes with OK. If the change listener refuses the new time, nothing is stored.
 * onSetInitialValue loads the stored value, or stores the XML default.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * A setting holding a time of day, stored as the String "H:M" (for example "19:0") and chosen
 * in a time picker dialog. The change listener receives the new String.
 */
public class TimePickerPreference extends DialogPreference {
    private TimePicker picker;
    private String value = "0:0";

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
    }

    @Override
    protected View onCreateDialogView() {
        picker = new TimePicker(getContext());
        picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return picker;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // When nothing is stored, value is the fallback. "7:5" sets hour 7 and minute 5. A missing
        // minute or a part that is not a number throws; the catch keeps whatever the picker held
        // at that point.
        String[] parts = getPersistedString(value).split(":");
        try {
            picker.setCurrentHour(Integer.parseInt(parts[0]));
            picker.setCurrentMinute(Integer.parseInt(parts[1]));
        } catch (RuntimeException e) {
            // a malformed stored time leaves the picker at its default
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Clearing focus makes the picker take a value still being typed into its fields
            // before the hour and minute are read.
            picker.clearFocus();
            // Minutes are not zero-padded, so 19:05 is stored as "19:5".
            String time = picker.getCurrentHour() + ":" + picker.getCurrentMinute();
            if (callChangeListener(time)) {
                value = time;
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            value = getPersistedString(value);
        } else if (defaultValue != null) {
            value = (String) defaultValue;
            persistString(value);
        }
    }
}
