package unnamed;

import com.bridania.baby.ReminderListActivity;

/**
 * Turns a listed reminder on or off: stores it and arms or cancels its alarm.
 */
public final class ReminderAdapterListener {
    private final ReminderListActivity activity;

    public ReminderAdapterListener(ReminderListActivity activity) {
        this.activity = activity;
    }

    public final void onEnabledChanged(ReminderItem item, boolean enabled) {
        item.enabled = enabled;
        ActivityIntents.saveReminder(activity, activity.db, item);
    }
}
