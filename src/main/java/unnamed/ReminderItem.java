package unnamed;

/**
 * A reminder: after lengthMillis since the last record of an activity type, remind for a child.
 */
public class ReminderItem {
    public long id = -1;
    public boolean enabled = true;
    public long childUuidLeast;
    public long childUuidMost;
    /** The activity type the reminder is for; -1 when none. */
    public long timerIdLeast = -1;
    public long timerIdMost = -1;
    public long lengthMillis = 7200000L;
    /** Due time, epoch ms. */
    public long time;
    public boolean dismissed;
    /** The stored type name. */
    public String label;
    public String dueText;
}
