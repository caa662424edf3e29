/*
 * Keeps a ScrollView from taking over touches that land on the registered view.
 * onInterceptTouchEvent checks whether the touch falls inside that view's on-screen bounds.
 * Inside, it declines to intercept, so the child keeps the gesture; elsewhere the normal scroll
 * handling decides.
 */
package com.bridania.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves touches on one child view (the bottle slider) to that view, so
 * dragging the slider does not scroll the screen.
 */
public class BottleScrollView extends ScrollView {
    private View noScrollView;

    public BottleScrollView(Context context) {
        super(context);
    }

    public BottleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNoScrollView(View view) {
        noScrollView = view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no view set, or the view hidden or gone, every touch goes through the normal
        // scrolling path.
        if (noScrollView != null && noScrollView.getVisibility() == VISIBLE) {
            int[] at = new int[2];
            noScrollView.getLocationOnScreen(at);
            float x = event.getRawX();
            float y = event.getRawY();
            // Raw coordinates are compared because getLocationOnScreen gives screen coordinates;
            // the right and bottom edges are exclusive.
            if (x >= at[0] && x < at[0] + noScrollView.getWidth() && y >= at[1]
                    && y < at[1] + noScrollView.getHeight()) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
