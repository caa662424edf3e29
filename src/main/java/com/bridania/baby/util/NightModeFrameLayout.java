package com.bridania.baby.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.AppSetup;
import unnamed.ReadyChecker;

/**
 * A frame that lays the night overlay colour over everything it holds while night mode is active, that is while its
 * context (a ReadyChecker, such as the settings screen) reports ready.
 */
public class NightModeFrameLayout extends FrameLayout {
    public NightModeFrameLayout(Context context) {
        super(context);
    }

    public NightModeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Context context = getContext();
        if (context instanceof ReadyChecker && ((ReadyChecker) context).isNightActive())
            canvas.drawColor(AppSetup.OVERLAY_COLOR);
    }
}
