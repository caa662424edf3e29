/*
 * Builds the picker's layout in code. onCreate lays the COLORS entries out as rows of PER_ROW
 * square swatches, each tagged with its colour. onClick reads the tag of the tapped swatch, passes
 * it to the listener and dismisses the dialog.
 */
package com.bridania.baby.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.baby.trial.R;

import unnamed.ColorPickerListener;

/**
 * A grid of colour swatches; a tap hands the colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
    /** The colours offered, four to a row. */
    public static final int[] COLORS = { 0xffe53935, 0xfffb8c00, 0xfffdd835, 0xff43a047, 0xff00acc1, 0xff1e88e5,
            0xff3949ab, 0xff8e24aa, 0xffd81b60, 0xff6d4c41, 0xff757575, 0xff000000 };
    private static final int PER_ROW = 4;

    private final ColorPickerListener listener;

    public ColorPickerDialog(Context context, ColorPickerListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_color);
        // The swatch size is 48 dp in pixels, rounded to the nearest pixel. The margin is an
        // eighth of that, 6 dp, and is used both around the grid and around each swatch.
        int size = (int) (48 * getContext().getResources().getDisplayMetrics().density + 0.5f);
        int margin = size / 8;
        LinearLayout grid = new LinearLayout(getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at each multiple of PER_ROW, so the twelve colours make three rows
            // of four. Index 0 always opens a row, so row is set before the first addView.
            if (i % PER_ROW == 0) {
                row = new LinearLayout(getContext());
                grid.addView(row);
            }
            View swatch = new View(getContext());
            swatch.setBackgroundColor(COLORS[i]);
            swatch.setTag(COLORS[i]);
            swatch.setClickable(true);
            swatch.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            row.addView(swatch, lp);
        }
        setContentView(grid);
    }

    @Override
    public void onClick(View v) {
        listener.setColor((Integer) v.getTag());
        dismiss();
    }
}
