/*
 * Draws an image button's normal content, then its text label centred when it has no drawable,
 * then a translucent black layer over the whole button while it is pressed. drawableStateChanged
 * invalidates, so the layer appears and disappears with the press state. setText also sets the
 * content description, so the label reaches accessibility services.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A main-screen button: its icon, darkened while pressed; a button without an icon shows its label
 * (setText) instead.
 */
public class RolloverImageButton extends ImageButton {
    private String text;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressPaint = new Paint();

    public RolloverImageButton(Context context) {
        this(context, null);
    }

    public RolloverImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        pressPaint.setColor(0x40000000);
    }

    public void setText(String text) {
        this.text = text;
        setContentDescription(text);
        invalidate();
    }

    public final String getText() {
        return text;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null && text != null) {
            // The baseline that centres the text vertically: ascent is negative, so (height -
            // ascent - descent) / 2 puts the middle of the glyph box at the middle of the view.
            float y = (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, textPaint);
        }
        if (isPressed())
            canvas.drawRect(0, 0, getWidth(), getHeight(), pressPaint);
    }
}
