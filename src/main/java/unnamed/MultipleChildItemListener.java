package unnamed;

import android.view.View;

import com.bridania.baby.MultipleChildListActivity;

/**
 * Forwards row selection and binding to MultipleChildListActivity. Reset has no effect.
 */
public final class MultipleChildItemListener implements ItemActionListener {
    private MultipleChildListActivity activity;

    public MultipleChildItemListener(MultipleChildListActivity act) {
        this.activity = act;
    }

    @Override
    public final void onSelect(View convertView, int position) {
        activity.selectChild(position);
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onBind(View convertView, int position) {
        activity.bindChildRow(convertView, position);
    }
}
