package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * A child (or the mom profile) as the child rows and lists show it.
 */
public class ChildInfo {
    public long id;
    public long uuidLeast;
    public long uuidMost;
    public long created;
    public String name;
    public String pictureUri;
    public int gender;
    public long birthTime;

    /** Reads every row of a {@link ActivityDatabase#queryChildren()} cursor. */
    public static ArrayList<ChildInfo> listFromCursor(Cursor c) {
        ArrayList<ChildInfo> list = new ArrayList<ChildInfo>();
        if (c.moveToFirst()) {
            do {
                ChildInfo r = new ChildInfo();
                r.id = c.getLong(0);
                r.uuidLeast = c.getLong(1);
                r.uuidMost = c.getLong(2);
                r.name = c.getString(3);
                r.pictureUri = c.getString(4);
                r.gender = c.getInt(5);
                r.birthTime = c.getLong(6);
                r.created = c.getLong(7);
                list.add(r);
            } while (c.moveToNext());
        }
        return list;
    }
}
