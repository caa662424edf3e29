package unnamed;

import android.content.Context;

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

    /** Deletes records by id; -1 is skipped. */
    public static void deleteActivities(Context ctx, ActivityDatabase db, long... ids) {
        db.deleteEvents(ids);
    }

    /** After a record of a type changed for a child. */
    static void changed(Context ctx, ActivityDatabase db, long childLeast, long childMost, long typeLeast,
            long typeMost) {
    }

    // ==== area: reminders ====
}
