/*
 * Paints a background picture into an off-screen bitmap and copies that bitmap onto the view at
 * each draw. onDraw rebuilds the bitmap when there is none, when it was recycled, or when the
 * view's size no longer matches it. Each colour setter recycles the bitmap and invalidates, so the
 * next draw repaints with the new colours. The public bitmap may also be recycled by the owning
 * screen, hence the isRecycled check.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A screen background: a gradient from top to bottom with soft bubbles shaded from a start to an
 * end colour. The picture is drawn once per size into bitmap, which the owning screen recycles
 * when it is destroyed.
 */
public class BubbleBackgroundView extends View {
    /** The drawn background, or null before the first draw. */
    public Bitmap bitmap;
    private int bubbleColorStart = Color.rgb(0xd9, 0xc6, 0xf0);
    private int bubbleColorEnd = Color.rgb(0xa8, 0x8b, 0xd0);
    private int gradientColorStart = Color.WHITE;
    private int gradientColorEnd = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleBackgroundView(Context context) {
        super(context);
    }

    public BubbleBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBubbleColorStart(int color) {
        bubbleColorStart = color;
        redraw();
    }

    public void setBubbleColorEnd(int color) {
        bubbleColorEnd = color;
        redraw();
    }

    public void setGradientColorStart(int color) {
        gradientColorStart = color;
        redraw();
    }

    public void setGradientColorEnd(int color) {
        gradientColorEnd = color;
        redraw();
    }

    private void redraw() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Before layout the size is zero, and Bitmap.createBitmap rejects a zero side, so nothing
        // is drawn until both sides are positive.
        if (w <= 0 || h <= 0) {
            return;
        }
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paint(new Canvas(bitmap), w, h);
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    private void paint(Canvas canvas, int w, int h) {
        // White goes down first, so gradient colours with transparency sit on white rather than on
        // a transparent bitmap.
        canvas.drawColor(Color.WHITE);
        paint.setShader(new LinearGradient(0, 0, 0, h, gradientColorStart, gradientColorEnd, Shader.TileMode.CLAMP));
        paint.setAlpha(255);
        canvas.drawRect(0, 0, w, h, paint);
        // A fixed pattern: each bubble's place and size follow from its number.
        float unit = Math.min(w, h) / 10f;
        for (int i = 0; i < 14; i++) {
            // For i = 1 on a 1000 x 600 view, unit is 60, cx = 37 / 100 * 1000 = 370, cy = 74 /
            // 100 * 600 = 444 and r = 60 * (0.6 + 7 / 5) = 120. Radii run from 0.6 to 2.4 units.
            float cx = ((i * 37) % 100) / 100f * w;
            float cy = ((i * 61 + 13) % 100) / 100f * h;
            float r = unit * (0.6f + (i * 7 % 10) / 5f);
            // Each bubble's gradient spans its own diameter, top to bottom, and alpha 90 of 255
            // lets the background show through.
            paint.setShader(new LinearGradient(cx, cy - r, cx, cy + r, bubbleColorStart, bubbleColorEnd,
                    Shader.TileMode.CLAMP));
            paint.setAlpha(90);
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setShader(null);
    }
}
