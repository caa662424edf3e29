package unnamed;

import android.view.View;

/**
 * Told by a ThreeViewSpan when a page is bound to a span index, when a page becomes the shown
 * one, and when the span is touched while disabled.
 */
public interface ItemActionListener {
    void bindEntry(View view, int span);

    void onSpanChanged(View view, int span);

    void onDisabledTouch();
}
