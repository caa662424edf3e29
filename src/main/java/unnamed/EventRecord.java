package unnamed;

import android.content.Context;
import android.content.Intent;

import com.bridania.baby.Bottle2;
import com.bridania.baby.BottleTimerActivity;
import com.bridania.baby.Diaper;
import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.JournalActivity;
import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.Nap3;
import com.bridania.baby.NapTimerActivity;
import com.bridania.baby.NurseActivity;
import com.bridania.baby.NurseTimerActivity;
import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherTimerActivity;
import com.bridania.baby.PumpActivity;
import com.bridania.baby.PumpTimerActivity;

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
    /** As getRecord read them: the side and the amount. */
    public float storedSide;
    public float storedAmount;

    /**
     * The screen that edits this record, or its timer while it runs (a nursing or pump session
     * still active; a nap, bottle or custom activity without an end), with the record's "id";
     * nursing and pump sides are also named by their own uuid, which their editors read.
     */
    public final Intent createIntent(Context ctx, ActivityDatabase db) {
        boolean running;
        if (type == 4 || type == 8) {
            TimerSession s = db.sessionOf(id);
            running = s != null && s.active;
        } else {
            running = endTime == 0 && (type == 1 || type == 3 || type == 5);
        }
        Class<?> screen;
        switch (type) {
        case 1:
            screen = running ? NapTimerActivity.class : Nap3.class;
            break;
        case 2:
            screen = Diaper.class;
            break;
        case 3:
            screen = running ? BottleTimerActivity.class : Bottle2.class;
            break;
        case 4:
            screen = running ? NurseTimerActivity.class : NurseActivity.class;
            break;
        case 5:
            screen = running ? OtherTimerActivity.class : OtherEntryActivity.class;
            break;
        case 6:
            screen = MedEntryActivity.class;
            break;
        case 7:
            screen = JournalActivity.class;
            break;
        case 8:
            screen = running ? PumpTimerActivity.class : PumpActivity.class;
            break;
        default:
            screen = GrowthEntryActivity.class;
            break;
        }
        Intent intent = new Intent(ctx, screen);
        intent.putExtra("id", id);
        if (type == 4 || type == 8) {
            intent.putExtra("uuidLeast", uuidLeast);
            intent.putExtra("uuidMost", uuidMost);
        }
        intent.putExtra("childUuidLeast", childUuidLeast);
        intent.putExtra("childUuidMost", childUuidMost);
        return intent;
    }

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
