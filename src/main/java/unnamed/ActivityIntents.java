package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Writes records through the database and then does what follows a change (reminders).
 */
public final class ActivityIntents {
    private ActivityIntents() {
    }

    /** Inserts a record and returns its row id. */
    public static long insertActivity(long start, Long end, long childLeast, long childMost, String extra,
            long typeLeast, long typeMost, String notes, Integer amountType, float amount, Context ctx,
            ActivityDatabase db) {
        long id = db.insertEvent(start, end == null ? 0 : end, childLeast, childMost, extra, typeLeast, typeMost,
                notes, amountType == null ? 0 : amountType, amount);
        changed(ctx, db, childLeast, childMost, typeLeast, typeMost);
        return id;
    }

    /** Updates a record; null arguments leave those columns as they are. */
    public static void updateActivity(long id, long childLeast, long childMost, Long start, Long end, String extra,
            long typeLeast, long typeMost, String notes, Integer amountType, Long pauseStart, Long pausedDuration,
            float amount, Context ctx, ActivityDatabase db) {
        db.updateEvent(id, childLeast, childMost, start, end, extra, typeLeast, typeMost, notes, amountType,
                pauseStart, pausedDuration, amount);
        changed(ctx, db, childLeast, childMost, typeLeast, typeMost);
    }

    /**
     * Deletes records by id (-1 is skipped) with a journal day's picture, which the app keeps as
     * its own copy, and re-arms the reminders of their types.
     */
    public static void deleteActivities(Context ctx, ActivityDatabase db, long... ids) {
        for (long id : ids) {
            EventRecord r = id == -1 ? null : db.getRecord(id);
            if (r == null)
                continue;
            db.deleteEvents(id);
            if (r.type == 7)
                FileUtils.deleteFile(r.extra);
            changed(ctx, db, r.childUuidLeast, r.childUuidMost, r.typeUuidLeast, r.typeUuidMost);
        }
    }

    /** After a record of a type changed for a child. */
    static void changed(Context ctx, ActivityDatabase db, long childLeast, long childMost, long typeLeast,
            long typeMost) {
        ReminderItem r = db.getReminder(typeLeast, typeMost, childLeast, childMost);
        if (r != null)
            saveReminder(ctx, db, r);
    }

    // ---- reminders ----

    /** The broadcast a due reminder sends; its data is reminder://id. */
    public static final String ACTION_REMINDER = "com.bridania.baby.ACTION_REMINDER";

    /**
     * Stores the reminder (inserting it when its id is -1) with its due time: the child's last
     * record of the reminder's type, or now when there is none, plus its length. A reminder whose
     * due time moved is no longer dismissed. Then arms or cancels its alarm.
     */
    public static void saveReminder(Context ctx, ActivityDatabase db, ReminderItem r) {
        EventRecord last = db.getLastRecord(r.childUuidLeast, r.childUuidMost, r.timerIdLeast, r.timerIdMost,
                false, null);
        long time = (last == null ? System.currentTimeMillis() : last.startTime) + r.lengthMillis;
        if (time != r.time)
            r.dismissed = false;
        r.time = time;
        String name = db.reminderLabel(r.timerIdLeast, r.timerIdMost);
        r.label = name;
        db.updateReminder(r);
        r.label = AppSetup.localizeLabel(ctx.getResources(), name);
        scheduleReminder(ctx, r, r.enabled && !r.dismissed);
    }

    /** Arms the reminder's alarm at its due time, or cancels it. */
    public static void scheduleReminder(Context ctx, ReminderItem r, boolean enable) {
        Intent intent = new Intent(ACTION_REMINDER, Uri.parse("reminder://" + r.id));
        intent.setClass(ctx, ReminderAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        if (enable)
            am.set(AlarmManager.RTC_WAKEUP, r.time, pi);
        else
            am.cancel(pi);
    }

    /** Reminders come as notifications, which from Android 13 on need the user's consent: ask once. */
    public static void askNotificationPermission(android.app.Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS)
                        != android.content.pm.PackageManager.PERMISSION_GRANTED)
            activity.requestPermissions(new String[] { android.Manifest.permission.POST_NOTIFICATIONS }, 1);
    }

    /** The screen that records the reminder's activity for its child. */
    public static Intent recordIntent(Context ctx, ActivityDatabase db, ReminderItem r) {
        long l = r.timerIdLeast, m = r.timerIdMost;
        String screen;
        boolean byType = false;
        switch (db.typeOf(l, m)) {
        case 1: screen = "NapTimerActivity"; break;
        case 2: screen = "Diaper"; break;
        case 3: screen = "BottleTimerActivity"; break;
        case 4: screen = "NurseTimerActivity"; break;
        case 7: screen = "JournalActivity"; break;
        case 8: screen = "PumpTimerActivity"; break;
        case 6: screen = "MedEntryActivity"; byType = true; break;
        default:
            screen = db.isTimedType(l, m) ? "OtherTimerActivity" : "OtherEntryActivity";
            byType = true;
        }
        Intent intent = new Intent().setClassName(ctx, "com.bridania.baby." + screen);
        intent.putExtra("childUuidLeast", r.childUuidLeast);
        intent.putExtra("childUuidMost", r.childUuidMost);
        if (byType || screen.equals("Diaper")) {
            intent.putExtra("new", true);
        }
        if (byType) {
            intent.putExtra("typeUuidLeast", l);
            intent.putExtra("typeUuidMost", m);
        }
        return intent;
    }
}
