package unnamed;

import android.view.View;

import com.bridania.baby.EntryActivity;
import com.bridania.baby.ReminderEntry;

/**
 * The delete button. ReminderEntry: a new reminder is dropped unsaved; a stored one has its alarm
 * cancelled and its row deleted. Then the screen closes. An entry screen: asks for confirmation
 * (dialog 10), whose OK deletes the entry.
 */
public final class DeleteClickListener implements View.OnClickListener {
    private ReminderEntry reminderEntry;

    public DeleteClickListener(ReminderEntry activity) {
        reminderEntry = activity;
    }

    private EntryActivity entry;

    public DeleteClickListener(EntryActivity activity) {
        entry = activity;
    }

    @Override
    public final void onClick(View v) {
        if (reminderEntry != null) {
            ReminderItem r = reminderEntry.currentReminder;
            if (r.id != -1) {
                r.enabled = false;
                ActivityIntents.scheduleReminder(reminderEntry, r, false);
                reminderEntry.reminderStore.deleteReminder(r.id);
            }
            // Not saved again on pause
            r.timerIdLeast = -1;
            r.timerIdMost = -1;
            reminderEntry.finish();
        }
        if (entry != null)
            entry.showDialog(10);
    }
}
