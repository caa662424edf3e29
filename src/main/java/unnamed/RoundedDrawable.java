/*
 * Wraps a drawable and draws it through a rounded-rectangle clip path that is rebuilt on every
 * bounds change, so the inner drawable fills the same bounds with rounded corners. Intrinsic size,
 * alpha and color filter are passed through to the inner drawable. A null inner draws nothing and
 * reports no intrinsic size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws another drawable (an icon or picture) clipped to a rectangle with rounded corners.
 */
public class RoundedDrawable extends Drawable {
    private final Drawable inner;
    private final Path path = new Path();

    public RoundedDrawable(Drawable inner) {
        this.inner = inner;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        path.reset();
        // The corner radius is a sixth of the shorter side: 120 × 90 bounds give a radius of 15
        // px.
        float radius = Math.min(bounds.width(), bounds.height()) / 6f;
        path.addRoundRect(new RectF(bounds), radius, radius, Path.Direction.CW);
        // The inner drawable takes the same bounds, so it scales to fill the clip.
        if (inner != null)
            inner.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        if (inner == null)
            return;
        // Saving and then restoring to that count keeps the clip from outlasting this draw.
        int save = canvas.save();
        canvas.clipPath(path);
        inner.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells callers there is no intrinsic size.
        return inner == null ? -1 : inner.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return inner == null ? -1 : inner.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (inner != null)
            inner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        if (inner != null)
            inner.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the corners outside the clip stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
