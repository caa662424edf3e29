/*
 * Passes row events from a list widget to MultipleChildListActivity. A change of span selects the
 * child at that position, and binding a row is left to the activity's own row binder.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MultipleChildListActivity;

/**
 * Forwards row selection and binding to MultipleChildListActivity. A touch while disabled has no effect.
 */
public final class MultipleChildItemListener implements ItemActionListener {
    private MultipleChildListActivity activity;

    public MultipleChildItemListener(MultipleChildListActivity act) {
        this.activity = act;
    }

    @Override
    public final void onSpanChanged(View convertView, int position) {
        // The position is passed through unchanged as the child index.
        activity.selectChild(position);
    }

    @Override
    public final void onDisabledTouch() {
    }

    @Override
    public final void bindEntry(View convertView, int position) {
        activity.bindChildRow(convertView, position);
    }
}
