package unnamed;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * One button of the main screen: a built-in screen, a medicine or a custom activity type.
 * type: 0 plain, 1/10 custom activity (10 with a picture), 2 medicine, 3 sync, 4-14 built-in screens.
 */
public class ButtonEntry {
    public int type;
    /** Built by Main4; null as read from the database. */
    public Intent intent;
    public long typeUuidLeast;
    public long typeUuidMost;
    public String label;
    public boolean isTimer;
    /** Null when the button shows its label instead. */
    public Drawable icon;
    public long childUuidLeast;
    public long childUuidMost;
}
