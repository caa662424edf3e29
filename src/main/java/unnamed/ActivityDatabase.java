package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The app's SQLite store: children, events (every record kind), nursing and pump sessions, the
 * main screen's buttons, medicines, custom activity types, reminders and the stats order.
 * One instance per process.
 */
public class ActivityDatabase extends SQLiteOpenHelper {
    public static final String NAME = "activities.db";
    public static final int VERSION = 1;

    /** The mom profile's uuid pair (both halves). */
    public static final long MOM_UUID = 9223372036854775806L;

    /** Event columns in the order every event cursor returns them. */
    static final String EVENT_COLUMNS = "_id, start, \"end\", childUuidLeast, childUuidMost, extra, "
            + "notes, typeUuidLeast, typeUuidMost, amountType, pauseStart, pausedDuration, amount, "
            + "uuidLeast, uuidMost, type";
    static final String CHILD_COLUMNS = "_id, uuidLeast, uuidMost, name, picture, gender, birth, created, color";

    private static ActivityDatabase instance;
    private SQLiteDatabase database;
    private boolean readOnly;

    private final Context context;

    private ActivityDatabase(Context context) {
        super(context.getApplicationContext(), NAME, null, VERSION);
        this.context = context.getApplicationContext();
    }

    public static synchronized ActivityDatabase getInstance(Context context) {
        if (instance == null || !instance.isOpen() || instance.context != context.getApplicationContext()) {
            ActivityDatabase created = new ActivityDatabase(context);
            try {
                created.database = created.getWritableDatabase();
            } catch (android.database.sqlite.SQLiteException e) {
                created.database = created.getReadableDatabase();
                created.readOnly = true;
            }
            instance = created;
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE children (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuidLeast INTEGER, "
                + "uuidMost INTEGER, name TEXT, picture TEXT, gender INTEGER DEFAULT 0, birth INTEGER, "
                + "created INTEGER, color INTEGER DEFAULT 0, ordering INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, "
                + "\"end\" INTEGER, childUuidLeast INTEGER, childUuidMost INTEGER, extra TEXT, notes TEXT, "
                + "typeUuidLeast INTEGER, typeUuidMost INTEGER, amountType INTEGER DEFAULT 0, "
                + "pauseStart INTEGER DEFAULT -1, pausedDuration INTEGER DEFAULT 0, amount REAL DEFAULT 0, "
                + "uuidLeast INTEGER, uuidMost INTEGER, type INTEGER)");
        db.execSQL("CREATE INDEX events_child ON events (childUuidLeast, childUuidMost, start)");
        db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT, active INTEGER, "
                + "leftId INTEGER, rightId INTEGER, childUuidLeast INTEGER, childUuidMost INTEGER, "
                + "typeUuidLeast INTEGER, typeUuidMost INTEGER)");
        db.execSQL("CREATE TABLE buttons (_id INTEGER PRIMARY KEY AUTOINCREMENT, childUuidLeast INTEGER, "
                + "childUuidMost INTEGER, typeUuidLeast INTEGER, typeUuidMost INTEGER, type INTEGER, "
                + "label TEXT, icon TEXT, isTimer INTEGER DEFAULT 0, position INTEGER)");
        db.execSQL("CREATE TABLE medicines (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuidLeast INTEGER, "
                + "uuidMost INTEGER, name TEXT, icon TEXT, unit INTEGER DEFAULT 0, amount REAL DEFAULT 0, "
                + "reminderLength INTEGER DEFAULT 14400000)");
        db.execSQL("CREATE TABLE othertypes (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuidLeast INTEGER, "
                + "uuidMost INTEGER, name TEXT, timed INTEGER DEFAULT 0, icon TEXT, category INTEGER DEFAULT 10)");
        // The built-in bath is the other type 0/0.
        db.execSQL("INSERT INTO othertypes (uuidLeast, uuidMost, name, timed, category) VALUES (0, 0, 'top_bath', 0, 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, childUuidLeast INTEGER, "
                + "childUuidMost INTEGER, timerIdLeast INTEGER, timerIdMost INTEGER, length INTEGER, "
                + "enabled INTEGER, dismissed INTEGER DEFAULT 0, time INTEGER DEFAULT 0, label TEXT)");
        db.execSQL("CREATE TABLE statorder (childUuidLeast INTEGER, childUuidMost INTEGER, "
                + "section INTEGER, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    public final boolean isOpen() {
        return database != null && database.isOpen();
    }

    /** True when the database could only be opened read-only. */
    public final boolean wasUpgraded() {
        return readOnly || database.isReadOnly();
    }

    static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++)
            a[i] = String.valueOf(values[i]);
        return a;
    }

    /** Runs a query and moves the cursor to its first row, as the callers read it at once. */
    final Cursor first(String sql, Object... values) {
        Cursor c = database.rawQuery(sql, args(values));
        c.moveToFirst();
        return c;
    }

    // ---- children ----

    public final Cursor queryChildren() {
        return database.rawQuery("SELECT " + CHILD_COLUMNS + " FROM children ORDER BY ordering, _id", null);
    }

    public final long insertChild(String name, String picture, int color, long birth, int gender) {
        UUID uuid = UUID.randomUUID();
        return insertChild(name, picture, color, birth, gender, uuid.getLeastSignificantBits(),
                uuid.getMostSignificantBits());
    }

    final long insertChild(String name, String picture, int color, long birth, int gender, long least, long most) {
        ContentValues v = new ContentValues();
        v.put("uuidLeast", least);
        v.put("uuidMost", most);
        v.put("name", name);
        v.put("picture", picture);
        v.put("color", color);
        v.put("birth", birth);
        v.put("gender", gender);
        v.put("created", System.currentTimeMillis());
        Cursor c = database.rawQuery("SELECT IFNULL(MAX(ordering), -1) + 1 FROM children", null);
        c.moveToFirst();
        v.put("ordering", c.getInt(0));
        c.close();
        return database.insert("children", null, v);
    }

    // ---- events ----

    /** The event type (1-11) of a record with this type uuid. */
    public final int typeOf(long typeLeast, long typeMost) {
        if (typeLeast == 2147483646L && typeMost == 2147483642L) return 1;
        if (typeLeast == 2147483643L && typeMost == 2147483639L) return 2;
        if (typeLeast == 2147483645L && typeMost == 2147483641L) return 3;
        if (typeLeast == 2147483644L && typeMost == 2147483640L) return 4;
        if (typeLeast == 2147483613L && typeMost == 2147483613L) return 7;
        if (typeLeast == 2147483612L && typeMost == 2147483612L) return 8;
        if (typeLeast == 2147483609L && typeMost == 2147483609L) return 9;
        if (typeLeast == 2147483610L && typeMost == 2147483610L) return 10;
        if (typeLeast == 2147483608L && typeMost == 2147483608L) return 11;
        Cursor c = database.rawQuery("SELECT 1 FROM medicines WHERE uuidLeast = ? AND uuidMost = ?",
                args(typeLeast, typeMost));
        boolean medicine = c.getCount() > 0;
        c.close();
        return medicine ? 6 : 5;
    }

    /** Maps the current row of an event cursor (EVENT_COLUMNS order). */
    public static EventRecord readEvent(Cursor c) {
        EventRecord r = new EventRecord();
        r.id = c.getLong(0);
        r.startTime = c.getLong(1);
        r.endTime = c.getLong(2);
        r.childUuidLeast = c.getLong(3);
        r.childUuidMost = c.getLong(4);
        r.extra = c.getString(5);
        r.notes = c.getString(6);
        r.typeUuidLeast = c.getLong(7);
        r.typeUuidMost = c.getLong(8);
        r.amountType = c.getInt(9);
        r.pauseStart = c.isNull(10) ? -1 : c.getLong(10);
        r.pausedDuration = c.getLong(11);
        r.amount = c.getFloat(12);
        r.uuidLeast = c.getLong(13);
        r.uuidMost = c.getLong(14);
        r.type = c.getInt(15);
        if (r.type == 4 || r.type == 8) {
            try {
                r.side = r.extra == null ? 0 : Float.parseFloat(r.extra);
            } catch (NumberFormatException e) {
                r.side = 0;
            }
        }
        return r;
    }

    final ArrayList<EventRecord> readEvents(Cursor c) {
        ArrayList<EventRecord> list = new ArrayList<EventRecord>();
        if (c.moveToFirst()) {
            do {
                list.add(readEvent(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /** One event row by id, already on its row (columns as EVENT_COLUMNS). */
    public final Cursor getEntry(long id) {
        return first("SELECT " + EVENT_COLUMNS + " FROM events WHERE _id = ?", id);
    }

    /** One event by id, or null. */
    public final EventRecord getRecord(long id) {
        Cursor c = getEntry(id);
        EventRecord r = c.getCount() == 0 ? null : readEvent(c);
        c.close();
        return r;
    }

    /**
     * The child's latest record of a type (by start). With running only an open record
     * (end = 0) counts. extraWhere is appended to the query as it is ("and end != 0").
     */
    public final EventRecord getLastRecord(long childLeast, long childMost, long typeLeast, long typeMost,
            boolean running, String extraWhere) {
        Cursor c = database.rawQuery("SELECT " + EVENT_COLUMNS + " FROM events WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? AND typeUuidLeast = ? AND typeUuidMost = ? "
                + (running ? "AND \"end\" = 0 " : "") + (extraWhere == null ? "" : extraWhere)
                + " ORDER BY start DESC, _id DESC LIMIT 1", args(childLeast, childMost, typeLeast, typeMost));
        EventRecord r = c.moveToFirst() ? readEvent(c) : null;
        c.close();
        return r;
    }

    /** Records of a child whose start lies in [from, to), oldest first. */
    public final ArrayList<EventRecord> getRecords(long childLeast, long childMost, long from, long to) {
        return readEvents(database.rawQuery("SELECT " + EVENT_COLUMNS + " FROM events WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? AND start >= ? AND start < ? ORDER BY start, _id",
                args(childLeast, childMost, from, to)));
    }

    public final long insertEvent(long start, long end, long childLeast, long childMost, String extra,
            long typeLeast, long typeMost, String notes, int amountType, float amount) {
        UUID uuid = UUID.randomUUID();
        ContentValues v = new ContentValues();
        v.put("start", start);
        v.put("\"end\"", end);
        v.put("childUuidLeast", childLeast);
        v.put("childUuidMost", childMost);
        v.put("extra", extra);
        v.put("notes", notes);
        v.put("typeUuidLeast", typeLeast);
        v.put("typeUuidMost", typeMost);
        v.put("amountType", amountType);
        v.put("amount", amount);
        v.put("pauseStart", -1L);
        v.put("pausedDuration", 0L);
        v.put("uuidLeast", uuid.getLeastSignificantBits());
        v.put("uuidMost", uuid.getMostSignificantBits());
        v.put("type", typeOf(typeLeast, typeMost));
        return database.insert("events", null, v);
    }

    /** Updates an event; a null argument leaves that column as it is. */
    public final void updateEvent(long id, long childLeast, long childMost, Long start, Long end, String extra,
            long typeLeast, long typeMost, String notes, Integer amountType, Long pauseStart,
            Long pausedDuration, float amount) {
        ContentValues v = new ContentValues();
        v.put("childUuidLeast", childLeast);
        v.put("childUuidMost", childMost);
        if (start != null) v.put("start", start);
        if (end != null) v.put("\"end\"", end);
        if (extra != null) v.put("extra", extra);
        v.put("notes", notes);
        v.put("typeUuidLeast", typeLeast);
        v.put("typeUuidMost", typeMost);
        v.put("type", typeOf(typeLeast, typeMost));
        if (amountType != null) v.put("amountType", amountType);
        if (pauseStart != null) v.put("pauseStart", pauseStart);
        if (pausedDuration != null) v.put("pausedDuration", pausedDuration);
        v.put("amount", amount);
        database.update("events", v, "_id = ?", args(id));
    }

    public final void deleteEvents(long... ids) {
        for (long id : ids) {
            if (id != -1)
                database.delete("events", "_id = ?", args(id));
        }
    }

    // ---- nursing and pump sessions ----

    /** Starts a nursing session; the clicked side runs from start. */
    public final TimerSession startSession(int side, long childLeast, long childMost, long start, Context ctx) {
        return startSession(side, childLeast, childMost, start, ctx, 2147483644L, 2147483640L);
    }

    /**
     * Inserts both sides of a session and the session row. The given side starts at start and
     * runs (end 0); the other stays unused (start == end).
     */
    public final TimerSession startSession(int side, long childLeast, long childMost, long start, Context ctx,
            long typeLeast, long typeMost) {
        long leftId = insertEvent(start, side == 1 ? 0 : start, childLeast, childMost, "1.0", typeLeast,
                typeMost, null, 0, 0);
        long rightId = insertEvent(start, side == 2 ? 0 : start, childLeast, childMost, "2.0", typeLeast,
                typeMost, null, 0, 0);
        ContentValues v = new ContentValues();
        v.put("active", 1);
        v.put("leftId", leftId);
        v.put("rightId", rightId);
        v.put("childUuidLeast", childLeast);
        v.put("childUuidMost", childMost);
        v.put("typeUuidLeast", typeLeast);
        v.put("typeUuidMost", typeMost);
        long id = database.insert("sessions", null, v);
        return loadSession(id);
    }

    /** Inserts both sides of a session that the user entered by hand. */
    public final void insertSession(TimerSession session, Context ctx, long typeLeast, long typeMost) {
        for (EventRecord r : new EventRecord[] { session.startEvent, session.endEvent }) {
            r.typeUuidLeast = typeLeast;
            r.typeUuidMost = typeMost;
            r.id = insertEvent(r.startTime, r.endTime, r.childUuidLeast, r.childUuidMost,
                    Float.toString(r == session.startEvent ? 1.0f : 2.0f), typeLeast, typeMost, r.notes, 0, r.amount);
            updateEvent(r.id, r.childUuidLeast, r.childUuidMost, null, null, null, typeLeast, typeMost, r.notes,
                    null, r.pauseStart, r.pausedDuration, r.amount);
        }
        ContentValues v = new ContentValues();
        v.put("active", session.active ? 1 : 0);
        v.put("leftId", session.startEvent.id);
        v.put("rightId", session.endEvent.id);
        v.put("childUuidLeast", session.startEvent.childUuidLeast);
        v.put("childUuidMost", session.startEvent.childUuidMost);
        v.put("typeUuidLeast", typeLeast);
        v.put("typeUuidMost", typeMost);
        session.id = database.insert("sessions", null, v);
        TimerSession stored = loadSession(session.id);
        session.startEvent.uuidLeast = stored.startEvent.uuidLeast;
        session.startEvent.uuidMost = stored.startEvent.uuidMost;
        session.endEvent.uuidLeast = stored.endEvent.uuidLeast;
        session.endEvent.uuidMost = stored.endEvent.uuidMost;
    }

    /** Writes both sides and the active flag. */
    public final void saveSession(TimerSession session, Context ctx) {
        for (EventRecord r : new EventRecord[] { session.startEvent, session.endEvent }) {
            if (r == null)
                continue;
            updateEvent(r.id, r.childUuidLeast, r.childUuidMost, r.startTime, r.endTime,
                    Float.toString(r == session.startEvent ? 1.0f : 2.0f), r.typeUuidLeast, r.typeUuidMost,
                    r.notes, r.amountType, r.pauseStart, r.pausedDuration, r.amount);
        }
        ContentValues v = new ContentValues();
        v.put("active", session.active ? 1 : 0);
        if (session.startEvent != null) {
            v.put("childUuidLeast", session.startEvent.childUuidLeast);
            v.put("childUuidMost", session.startEvent.childUuidMost);
        }
        database.update("sessions", v, "_id = ?", args(session.id));
    }

    /** Deletes the session and both of its records. */
    public final void deleteSession(TimerSession session, Context ctx) {
        if (session == null)
            return;
        database.delete("sessions", "_id = ?", args(session.id));
        if (session.startEvent != null)
            deleteEvents(session.startEvent.id);
        if (session.endEvent != null)
            deleteEvents(session.endEvent.id);
    }

    final TimerSession loadSession(long sessionId) {
        Cursor c = first("SELECT _id, active, leftId, rightId FROM sessions WHERE _id = ?", sessionId);
        TimerSession s = null;
        if (c.getCount() > 0) {
            s = new TimerSession();
            s.id = c.getLong(0);
            s.active = c.getInt(1) != 0;
            s.startEvent = getRecord(c.getLong(2));
            s.endEvent = getRecord(c.getLong(3));
            if (s.startEvent != null) {
                s.startEvent.session = s;
                s.startEvent.pairedRecord = s.endEvent;
            }
            if (s.endEvent != null) {
                s.endEvent.session = s;
                s.endEvent.pairedRecord = s.startEvent;
            }
        }
        c.close();
        return s;
    }

    /** The session holding the record with this uuid. */
    public final TimerSession loadSession(long uuidLeast, long uuidMost) {
        Cursor c = first("SELECT s._id FROM sessions s JOIN events e ON (e._id = s.leftId OR e._id = s.rightId) "
                + "WHERE e.uuidLeast = ? AND e.uuidMost = ?", uuidLeast, uuidMost);
        TimerSession s = c.getCount() == 0 ? null : loadSession(c.getLong(0));
        c.close();
        return s;
    }

    /** The session of a record id, or null. */
    public final TimerSession sessionOf(long eventId) {
        Cursor c = first("SELECT _id FROM sessions WHERE leftId = ? OR rightId = ?", eventId, eventId);
        TimerSession s = c.getCount() == 0 ? null : loadSession(c.getLong(0));
        c.close();
        return s;
    }

    /** The child's active session of a type, or null. */
    public final TimerSession activeSession(long childLeast, long childMost, long typeLeast, long typeMost) {
        Cursor c = first("SELECT _id FROM sessions WHERE active = 1 AND childUuidLeast = ? AND childUuidMost = ? "
                + "AND typeUuidLeast = ? AND typeUuidMost = ? ORDER BY _id DESC LIMIT 1",
                childLeast, childMost, typeLeast, typeMost);
        TimerSession s = c.getCount() == 0 ? null : loadSession(c.getLong(0));
        c.close();
        return s;
    }

    /**
     * The latest side record of the child's finished sessions of a type, joined with its pair and
     * session; null when there is none.
     */
    public final EventRecord lastRecord(long childLeast, long childMost, long typeLeast, long typeMost) {
        Cursor c = first("SELECT e._id FROM events e JOIN sessions s ON (e._id = s.leftId OR e._id = s.rightId) "
                + "WHERE s.active = 0 AND s.childUuidLeast = ? AND s.childUuidMost = ? AND s.typeUuidLeast = ? "
                + "AND s.typeUuidMost = ? AND e.start != e.\"end\" AND e.\"end\" != -1 "
                + "ORDER BY e.start DESC LIMIT 1", childLeast, childMost, typeLeast, typeMost);
        long id = c.getCount() == 0 ? -1 : c.getLong(0);
        c.close();
        if (id == -1)
            return null;
        EventRecord r = getRecord(id);
        refreshRecord(r);
        return r;
    }

    /** Reloads the record's session and paired record. */
    public final void refreshRecord(EventRecord r) {
        TimerSession s = sessionOf(r.id);
        r.session = s;
        r.pairedRecord = null;
        if (s != null)
            r.pairedRecord = s.startEvent != null && s.startEvent.id == r.id ? s.endEvent : s.startEvent;
    }

    // ---- reminders ----

    static final String REMINDER_COLUMNS = "_id, childUuidLeast, childUuidMost, timerIdLeast, timerIdMost, "
            + "length, enabled, dismissed, time, label";

    static ReminderItem readReminder(Cursor c) {
        ReminderItem r = new ReminderItem();
        r.id = c.getLong(0);
        r.childUuidLeast = c.getLong(1);
        r.childUuidMost = c.getLong(2);
        r.timerIdLeast = c.getLong(3);
        r.timerIdMost = c.getLong(4);
        r.lengthMillis = c.getLong(5);
        r.enabled = c.getInt(6) != 0;
        r.dismissed = c.getInt(7) != 0;
        r.time = c.getLong(8);
        r.label = c.getString(9);
        return r;
    }

    public final ReminderItem getReminder(long id) {
        Cursor c = first("SELECT " + REMINDER_COLUMNS + " FROM reminders WHERE _id = ?", id);
        ReminderItem r = c.getCount() == 0 ? null : readReminder(c);
        c.close();
        return r;
    }

    public final ReminderItem getReminder(long typeLeast, long typeMost, long childLeast, long childMost) {
        Cursor c = first("SELECT " + REMINDER_COLUMNS + " FROM reminders WHERE timerIdLeast = ? AND timerIdMost = ? "
                + "AND childUuidLeast = ? AND childUuidMost = ? ORDER BY _id LIMIT 1",
                typeLeast, typeMost, childLeast, childMost);
        ReminderItem r = c.getCount() == 0 ? null : readReminder(c);
        c.close();
        return r;
    }

    /** Inserts the reminder when its id is -1 (and sets the id), otherwise updates it. */
    public final void updateReminder(ReminderItem r) {
        ContentValues v = new ContentValues();
        v.put("childUuidLeast", r.childUuidLeast);
        v.put("childUuidMost", r.childUuidMost);
        v.put("timerIdLeast", r.timerIdLeast);
        v.put("timerIdMost", r.timerIdMost);
        v.put("length", r.lengthMillis);
        v.put("enabled", r.enabled ? 1 : 0);
        v.put("dismissed", r.dismissed ? 1 : 0);
        v.put("time", r.time);
        v.put("label", r.label);
        if (r.id == -1)
            r.id = database.insert("reminders", null, v);
        else
            database.update("reminders", v, "_id = ?", args(r.id));
    }

    // ==== area: main screen and children ====

    // ==== area: entry screens ====

    // ==== area: timers ====

    // ==== area: medicines and other types ====

    // ==== area: reminders ====

    // ==== area: journal and search ====

    // ==== area: stats, charts, export, settings ====
}
