package com.bridania.baby;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bridania.baby.trial.R;

import unnamed.OunceSliderListener;
import unnamed.OunceSliderTouchListener;
import unnamed.VolumeUnits;

/**
 * Slider for entering ounces/ml liquid amount.
 * 
 */
public class BottleOunceSlider extends View {

    private Paint paint;
    /**
     * The listener that will be notified when the value of this slider
     * changes.
     * 
     */
    private OunceSliderListener listener;

    /**
     * The amount of liquid this slider is representing, in oz or ml
     * depending on the volume units preference.
     */
    private float amount;

    /**
     * Current display units, one of {@link VolumeUnits}.
     */
    private int unit;

    /**
     * The pixel position in the bitmap of the full line.
     */
    private int fullLine;

    /**
     * The pixel position in the bitmap of the zero line.
     */
    private int zeroLine;

    /**
     * The range of the slider (zeroLine - fullLine)
     */
    private float range;

    /**
     * The size in pixels of one ml (in the measurement scale on the bottle)
     */
    private float pixelsPerUnit;

    /**
     * The size in pixels of one step of the slider.
     */
    private float stepSize;

    /**
     * A fixed level to use instead of amount, or -1 if none is set.
     */
    private float fixedLevel = -1;

    private Bitmap bottleBitmap;
    private float density;

    private int liquidColor = Color.rgb(246, 245, 177);

    private int liquidColorTop = Color.rgb(229, 228, 147);

    private int topEdge;

    private float overflow;

    private float arcTop;

    private float lipHeight;

    private float offsetX;

    private float bubbleRadius;

    private int viewWidth;

    private int viewHeight;

    private static float defaultValue = 0.5f;

    /**
     * Smallest ml level drawn, equal to one ounce converted to ml; ml amounts below it are drawn
     * at this level.
     */
    private static final float minAmount = VolumeUnits.convertAmount(1, false);

    /*
     * Static accessors for the slider's state.
     */

    public static float getFixedLevel(BottleOunceSlider slider) {
        return slider.fixedLevel;
    }

    /**
     * Returns the stored value so the call can be used as an expression. Passing -1 clears the
     * fixed level, and onDraw uses amount again.
     */
    public static float setFixedLevel(BottleOunceSlider slider, float fixedLevel) {
        slider.fixedLevel = fixedLevel;
        return fixedLevel;
    }

    public static float setAmountValue(BottleOunceSlider slider, float amount) {
        slider.amount = amount;
        return amount;
    }

    public static int getFullLine(BottleOunceSlider slider) {
        return slider.fullLine;
    }

    public static int getZeroLine(BottleOunceSlider slider) {
        return slider.zeroLine;
    }

    public static int getUnit(BottleOunceSlider slider) {
        return slider.unit;
    }

    public static float getRange(BottleOunceSlider slider) {
        return slider.range;
    }

    public static float getPixelsPerUnit(BottleOunceSlider slider) {
        return slider.pixelsPerUnit;
    }

    public static float getStepSize(BottleOunceSlider slider) {
        return slider.stepSize;
    }

    public static float getAmount(BottleOunceSlider slider) {
        return slider.amount;
    }

    public static OunceSliderListener getListener(BottleOunceSlider slider) {
        return slider.listener;
    }

    public BottleOunceSlider(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();

        final Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        density = metrics.density;

        // If the bottle image cannot be decoded, bottleBitmap stays null. onMeasure then falls
        // back to 100x250 dp, and onDraw skips the overlay.
        try {
            bottleBitmap = BitmapFactory.decodeResource(resources,
                R.drawable.bottle4);
        }
        catch (Exception e) {
            bottleBitmap = null;
        }

        setOnTouchListener(new OunceSliderTouchListener(this));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The view always takes the bitmap's pixel size, or 100x250
        // dp rounded to whole pixels when there is no bitmap.
        int width = (bottleBitmap != null) ? bottleBitmap.getWidth()
            : (int) (100 * density + 0.5f);
        int height = (bottleBitmap != null) ? bottleBitmap.getHeight()
            : (int) (250 * density + 0.5f);
        setMeasuredDimension(width, height);
    }

    public void setListener(OunceSliderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        // Geometry is given in dp and scaled by density, rounded to the nearest pixel. zeroLine
        // lies below fullLine, so the level moves up as the amount grows.
        fullLine = (int) (100 * density + 0.5f);
        topEdge = (int) (80 * density + 0.5f);
        zeroLine = (int) (242 * density + 0.5f);
        overflow = 5 * density;
        arcTop = 30 * density;
        lipHeight = 12.5f * density;
        offsetX = 1.5f * density;
        bubbleRadius = 10 * density;

        // At density 1 the range is 142 px. That makes stepSize about 15.8 px per ounce over 9 oz,
        // and pixelsPerUnit about 0.53 px per ml over 266 ml.
        range = zeroLine - fullLine;
        stepSize = range / 9;
        pixelsPerUnit = range / 266; // max ml
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            paint.setAntiAlias(true);

            // Any fixed level other than -1 is a pixel position used as-is. Otherwise the amount
            // is turned into pixels above the zero line using the scale of the current unit.
            float level = (fixedLevel != -1) ? fixedLevel : ((unit == VolumeUnits.OUNCES) ? zeroLine
                - amount * stepSize
                : zeroLine - amount * pixelsPerUnit);

            // These checks test amount, not fixedLevel, so they replace a fixed level too. Ml
            // amounts under one ounce's worth are drawn at that minimum, and oz amounts are kept
            // between 1 and 9.
            if ((unit == VolumeUnits.MILLILITERS) && (amount < minAmount)) {
                level = zeroLine - minAmount * pixelsPerUnit;
            }
            else if ((unit == VolumeUnits.MILLILITERS) && (amount > 266)) {
                level = zeroLine - 266 * pixelsPerUnit;
            }
            else if ((unit == VolumeUnits.OUNCES) && (amount < 1)) {
                level = zeroLine - 1 * stepSize;
            }
            else if ((unit == VolumeUnits.OUNCES) && (amount > 9)) {
                level = zeroLine - 9 * stepSize;
            }

            // The bottle sides slope at 3.7 degrees. Dividing a y position by cot(3.7°), about
            // 15.46, gives the side's x inset at that height; for example, y = 142 gives x ≈ 9.2.
            double multiplier = 1 / Math.tan(Math.toRadians(3.7));
            float levelX = (float) (level / multiplier);
            float rightsideX = (float) ((zeroLine + overflow) / multiplier);
            float leftsideX = (float) (fullLine / multiplier);

            Path liquidPath = new Path();

            // draw outline
            paint.setColor(Color.argb(128, 255, 255, 255));
            liquidPath.moveTo(leftsideX, topEdge);
            liquidPath.lineTo(rightsideX, zeroLine - lipHeight);
            // The bottom is a half-ellipse between the side walls. Sweeping -180 from 180 degrees
            // runs from the left wall to the right wall through the lower half.
            RectF rect = new RectF(rightsideX, zeroLine - arcTop, getWidth()
                - rightsideX, zeroLine + overflow);
            liquidPath.arcTo(rect, 180, -180);
            // The right side mirrors the left by subtracting x from the view width.
            liquidPath.lineTo(getWidth() - leftsideX, topEdge);
            liquidPath.close();
            // The outline and the liquid get the same horizontal offset, so they line up.
            liquidPath.offset(offsetX, 0);
            canvas.drawPath(liquidPath, paint);

            // Zero or negative amounts draw no liquid, even though the clamping above may have
            // moved level.
            if (amount > 0) {
                paint.setColor(liquidColor);
                liquidPath = new Path();
                liquidPath.moveTo(levelX, level);
                liquidPath.lineTo(rightsideX, zeroLine - lipHeight);
                liquidPath.arcTo(rect, 180, -180);
                liquidPath.lineTo(getWidth() - levelX, level);
                liquidPath.close();
                liquidPath.offset(offsetX, 0);
                canvas.drawPath(liquidPath, paint);

                paint.setColor(liquidColorTop);

                // An ellipse across the surface at the level gives the liquid top its own colour
                // band.
                canvas.drawArc(new RectF(levelX, level - bubbleRadius, getWidth()
                        - levelX, level + bubbleRadius), 180, 360f, false,
                    paint);
            }

            // The bottle image is drawn last, so it lies over the outline and liquid, stretched to
            // the view size.
            if (bottleBitmap != null) {
                Rect src = new Rect(0, 0, bottleBitmap.getWidth(),
                    bottleBitmap.getHeight());
                Rect dest = new Rect(0, 0, viewWidth, viewHeight);
                canvas.drawBitmap(bottleBitmap, src, dest, null);
            }

        }
        catch (UnsupportedOperationException e) {
            // drawing errors are ignored
        }
    }

    /**
     * Set the current level in the bottle.
     * 
     * @param amount
     *            the amount, in mL or oz (depending on
     *            {@code unit})
     * @param unit
     *            the units, one of the values in {@link VolumeUnits}.
     */
    public void setAmount(float amount, int unit) {
        this.amount = amount;
        this.unit = unit;
        // Setting an amount clears any fixed level, so the amount decides the drawing again.
        fixedLevel = -1;
    }

    public void setLiquidColor(int liquidColor) {
        this.liquidColor = liquidColor;
    }

    public void setLiquidColorTop(int liquidColorTop) {
        this.liquidColorTop = liquidColorTop;
    }

    public static float getDefaultValue() {
        return defaultValue;
    }
}
