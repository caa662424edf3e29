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
                r.readRow(c);
                list.add(r);
            } while (c.moveToNext());
        }
        return list;
    }

    /** Reads the current row of a {@link ActivityDatabase#queryChildren()} cursor. */
    final void readRow(Cursor c) {
        id = c.getLong(0);
        uuidLeast = c.getLong(1);
        uuidMost = c.getLong(2);
        name = c.getString(3);
        pictureUri = c.getString(4);
        gender = c.getInt(5);
        birthTime = c.getLong(6);
        created = c.getLong(7);
    }
}
