/*
 * Opens the screen that records the tapped due reminder's activity. The intent comes from
 * ActivityIntents.recordIntent, given the activity, its database and the ReminderItem the adapter
 * holds at that position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.ReminderDueListActivity;

/**
 * A tap on a due reminder opens the screen that records its activity.
 */
public final class ReminderItemClickListener implements AdapterView.OnItemClickListener {
    private final ReminderDueListActivity activity;

    public ReminderItemClickListener(ReminderDueListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's current items, as they were at the last reload.
        ReminderItem r = (ReminderItem) activity.adapter.getItem(position);
        activity.startActivity(ActivityIntents.recordIntent(activity, activity.db, r));
    }
}
