package unnamed;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridania.baby.ReminderDueListActivity;

/**
 * Registered by the open due list: a reminder that falls due reloads it.
 */
public final class ReminderReceiver extends BroadcastReceiver {
    private final ReminderDueListActivity activity;

    public ReminderReceiver(ReminderDueListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.adapter.reload();
        activity.adapter.notifyDataSetChanged();
        // The list on screen shows it, so the notification is not needed.
        ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
    }
}
