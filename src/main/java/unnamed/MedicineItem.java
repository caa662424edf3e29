/*
 * Plain holder for one medicine row. It also formats a dose amount with its unit label.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bridania.baby.MyActivity;

public final class MedicineItem {
    Drawable icon;
    public long id;
    public long uuidLeast;
    public long uuidMost;
    public String name;
    public String iconName;
    long lastTime;
    public int unitIndex;
    public float amount;

    /**
     * unitIndex must be a valid index into unitLabels. A label ending in "(s)" is made singular or
     * plural from the amount: 2 gives "s", while 1 or 0.5 drops the suffix.
     */
    public static String formatAmount(float amount, int unitIndex, String[] unitLabels) {
        String s = MyActivity.oneDigitFormat.format(amount) + " " + unitLabels[unitIndex];
        if (s.endsWith("(s)")) {
            if (amount > 1)
                s = s.substring(0, s.length() - 3) + "s";
            else
                s = s.substring(0, s.length() - 3);
        }

        return s;
    }
}
