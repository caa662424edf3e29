/*
 * Opens ReminderEntry for a tapped row of the reminder list, passing the list's child uuid, and
 * starts it for a result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.ReminderEntry;
import com.bridania.baby.ReminderListActivity;

/**
 * A tap on a listed reminder opens it in ReminderEntry.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final ReminderListActivity activity;

    public ItemClickListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, ReminderEntry.class);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        // A row whose id is Long.MAX_VALUE opens the screen with neither ACTION_VIEW nor an id;
        // every other row id is sent as "id" with ACTION_VIEW.
        if (id != Long.MAX_VALUE) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("id", id);
        }
        // Request code 0, so the result returns to the list activity.
        activity.startActivityForResult(intent, 0);
    }
}
