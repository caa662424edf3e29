/*
 * Plain holder for one row of the activity list. A start and end time of 0 means no event.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class OtherActivityItem {
    public long id;
    public long uuidLeast;
    public long uuidMost;
    public String name;
    public String iconName;
    public Drawable icon;
    public long startTime;
    public long endTime;
    public boolean running;
}
