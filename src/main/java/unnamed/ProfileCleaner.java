package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

/**
 * Brings saved state in line with a changed or deleted child profile: when the remembered current
 * child (prefs "childUuidLeast/Most") no longer exists, the first remaining child takes its place.
 */
public final class ProfileCleaner {
    private ProfileCleaner() {
    }

    public static void refresh(Context context, ActivityDatabase db, SharedPreferences privatePrefs,
            SharedPreferences defaultPrefs, long uuidLeast, long uuidMost) {
        Cursor child = db.getChildByUuid(uuidLeast, uuidMost);
        boolean exists = child.getCount() > 0;
        child.close();
        if (exists || privatePrefs.getLong("childUuidLeast", -1) != uuidLeast
                || privatePrefs.getLong("childUuidMost", -1) != uuidMost)
            return;
        SharedPreferences.Editor e = privatePrefs.edit();
        Cursor c = db.queryChildren();
        if (c.moveToFirst()) {
            e.putLong("childUuidLeast", c.getLong(1));
            e.putLong("childUuidMost", c.getLong(2));
        } else {
            e.remove("childUuidLeast");
            e.remove("childUuidMost");
        }
        c.close();
        e.commit();
    }
}
