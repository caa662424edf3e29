package com.bridania.baby.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.bridania.baby.trial.R;

import unnamed.DropListener;

/**
 * A ListView whose rows can be dragged to another place. A drag starts on a row's drag handle (its
 * visible dndImage view, or else the row's right end) and follows the finger; on release the
 * DropListener gets onDrop(from, to).
 */
public class TouchListView extends ListView {
    private DropListener dropListener;
    private int dragFrom = INVALID_POSITION;
    private View dragView;
    private float lastY;

    public TouchListView(Context context) {
        super(context);
    }

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position != INVALID_POSITION && onHandle(getChildAt(position - getFirstVisiblePosition()), x)) {
                dragFrom = position;
                dragView = getChildAt(position - getFirstVisiblePosition());
                lastY = ev.getY();
                dragView.setPressed(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Whether x lies on the row's drag handle. */
    private boolean onHandle(View row, int x) {
        if (row == null)
            return false;
        View handle = row.findViewById(R.id.dndImage);
        if (handle != null && handle.getVisibility() == VISIBLE && handle.getWidth() > 0) {
            int left = row.getLeft();
            for (View v = handle; v != row && v != null; v = (View) v.getParent())
                left += v.getLeft();
            return x >= left && x < left + handle.getWidth();
        }
        int end = (int) (48 * getResources().getDisplayMetrics().density);
        return x >= row.getRight() - end;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION)
            return super.onTouchEvent(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // The row follows the finger until it is dropped.
            dragView.setTranslationY(dragView.getTranslationY() + ev.getY() - lastY);
            lastY = ev.getY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int from = dragFrom;
            dragFrom = INVALID_POSITION;
            dragView.setTranslationY(0);
            dragView.setPressed(false);
            dragView = null;
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                int to = positionAt((int) ev.getY());
                if (to != INVALID_POSITION && to != from)
                    dropListener.onDrop(from, to);
            }
            break;
        }
        return true;
    }

    /** The row at y by the rows' untranslated places; above the first or below the last row, that row. */
    private int positionAt(int y) {
        int count = getChildCount();
        if (count == 0)
            return INVALID_POSITION;
        if (y < getChildAt(0).getTop())
            return getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom())
                return getFirstVisiblePosition() + i;
        }
        return getFirstVisiblePosition() + count - 1;
    }
}
