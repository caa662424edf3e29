/*
 * Handles two broadcasts, and ignores any other. On boot completion it schedules again every
 * reminder that getActiveReminders(false, 0) returns. On the reminder action, the data host
 * carries a reminder id. If that reminder is still enabled, not dismissed and past its due time,
 * it posts a notification that opens the due list. It then broadcasts the same action and data
 * again inside the app's package, so an open list can reload.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bridania.baby.trial.R;

/**
 * The manifest receiver of reminder alarms: a due reminder posts notification 0, which opens the
 * due list, and is broadcast again (ACTION_REMINDER) so an open due list reloads. After a reboot
 * it arms the alarms of all enabled reminders again.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {
    /**
     * The notification channel id on API 26 and later; creating a channel whose id already exists
     * does not add a second one.
     */
    static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        ActivityDatabase db = ActivityDatabase.getInstance(context);
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            for (ReminderItem r : db.getActiveReminders(false, 0))
                ActivityIntents.scheduleReminder(context, r, !r.dismissed);
            return;
        }
        if (!ActivityIntents.ACTION_REMINDER.equals(intent.getAction()) || intent.getData() == null)
            return;
        ReminderItem r;
        try {
            // The reminder id is the URI's host; a host that is missing or not a number throws
            // NumberFormatException and ends the call.
            r = db.getReminder(Long.parseLong(intent.getData().getHost()));
        } catch (NumberFormatException e) {
            return;
        }
        // Reminders that are gone, turned off, dismissed or not yet due post nothing and are not
        // broadcast again.
        if (r == null || !r.enabled || r.dismissed || r.time > System.currentTimeMillis())
            return;
        notifyDue(context, r);
        Intent again = new Intent(ActivityIntents.ACTION_REMINDER, intent.getData());
        again.addCategory(Intent.CATEGORY_DEFAULT);
        // setPackage limits the rebroadcast to this app's receivers, such as the one the open due
        // list registers.
        again.setPackage(context.getPackageName());
        context.sendBroadcast(again);
    }

    /**
     * Posts under the fixed id 0, so a later due reminder replaces the earlier notification
     * instead of adding one; ReminderReceiver cancels id 0 while the list is open.
     */
    static void notifyDue(Context context, ReminderItem r) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Vibration is on unless the reminderVibrate preference is false; sound is always
        // requested.
        boolean vibrate = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("reminderVibrate", true);
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, context.getString(R.string.reminders_due),
                    NotificationManager.IMPORTANCE_DEFAULT);
            nm.createNotificationChannel(channel);
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        // A receiver context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // the due list.
        Intent open = new Intent().setClassName(context, "com.bridania.baby.ReminderDueListActivity");
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        b.setSmallIcon(R.drawable.alarm)
                .setContentTitle(context.getString(R.string.reminders_due))
                .setContentText(AppSetup.localizeLabel(context.getResources(), r.label))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | (vibrate ? Notification.DEFAULT_VIBRATE : 0))
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // FLAG_UPDATE_CURRENT reuses the one pending intent with request code 0; the immutable
        // flag is required on newer platform versions.
        nm.notify(0, b.build());
    }
}
