/*
 * Opens the reminder entry screen, started for a result with request code 0, passing the reminder
 * list's current child as two long halves named childUuidLeast and childUuidMost.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.ReminderEntry;
import com.bridania.baby.ReminderListActivity;

/**
 * The "+" button: a new reminder for the child on screen.
 */
public final class AddClickListener implements View.OnClickListener {
    private final ReminderListActivity activity;

    public AddClickListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, ReminderEntry.class);
        // The child is read from the list at click time, not construction, so a child switched
        // afterwards is the one used.
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        activity.startActivityForResult(intent, 0);
    }
}
