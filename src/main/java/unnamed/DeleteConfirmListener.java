package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.ReminderListActivity;

/**
 * Confirms deleting the selected reminder: its alarm is cancelled, its row deleted and the list
 * reloaded.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ReminderListActivity activity;

    public DeleteConfirmListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ReminderItem r = activity.selectedReminder;
        if (r != null) {
            r.enabled = false;
            ActivityIntents.scheduleReminder(activity, r, false);
            activity.db.deleteReminder(r.id);
            activity.selectedReminder = null;
        }
        activity.reminderAdapter.refresh(activity.childUuidLeast, activity.childUuidMost);
        dialog.dismiss();
    }
}
