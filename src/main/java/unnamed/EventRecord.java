package unnamed;

/**
 * One row of the events table: a nap, diaper, bottle, nursing or pump side, journal day, growth
 * measurement, dose or custom activity.
 */
public class EventRecord {
    public long id = -1;
    /** The record's own uuid. */
    public long uuidLeast;
    public long uuidMost;
    /** 1 nap, 2 diaper, 3 bottle, 4 nursing, 5 other, 6 medicine, 7 journal, 8 pump, 9 height, 10 weight, 11 head. */
    public int type;
    public long startTime;
    /** 0 while running; -1 for a cleared side. */
    public long endTime;
    public long childUuidLeast;
    public long childUuidMost;
    /** The activity type (timer id) of the record. */
    public long typeUuidLeast;
    public long typeUuidMost;
    /** Column 5: diaper bits, nursing/pump side, journal picture path. */
    public String extra;
    public String notes;
    /** Unit or dose type (column 9). */
    public int amountType;
    /** -1 when not paused. */
    public long pauseStart = -1;
    public long pausedDuration;
    public float amount;
    /** Nursing and pump side: 1.0 left, 2.0 right. */
    public float side;
    /** Name of a custom activity or medicine type. */
    public String name;
    /** The other side of a nursing or pump session. */
    public EventRecord pairedRecord;
    public TimerSession session;

    public final EventRecord snapshot() {
        EventRecord copy = new EventRecord();
        copy.id = id;
        copy.uuidLeast = uuidLeast;
        copy.uuidMost = uuidMost;
        copy.type = type;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.childUuidLeast = childUuidLeast;
        copy.childUuidMost = childUuidMost;
        copy.typeUuidLeast = typeUuidLeast;
        copy.typeUuidMost = typeUuidMost;
        copy.extra = extra;
        copy.notes = notes;
        copy.amountType = amountType;
        copy.pauseStart = pauseStart;
        copy.pausedDuration = pausedDuration;
        copy.amount = amount;
        copy.side = side;
        copy.name = name;
        return copy;
    }

    public final boolean changedFrom(EventRecord other) {
        return other == null || startTime != other.startTime || endTime != other.endTime
                || childUuidLeast != other.childUuidLeast || childUuidMost != other.childUuidMost
                || amount != other.amount || pausedDuration != other.pausedDuration
                || pauseStart != other.pauseStart || amountType != other.amountType
                || !same(notes, other.notes) || !same(extra, other.extra);
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null || b.length() == 0 : a.equals(b) || (b == null && a.length() == 0);
    }
}
