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
                created.database = SQLiteDatabase.openDatabase(
                        context.getDatabasePath(NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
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
    public final boolean isReadOnly() {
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
        if (r != null) {
            r.storedSide = r.side;
            r.storedAmount = r.amount;
        }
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
        return database.insert("events", null,
                eventValues(start, end, childLeast, childMost, extra, typeLeast, typeMost, notes, amountType, amount));
    }

    private ContentValues eventValues(long start, long end, long childLeast, long childMost, String extra,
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
        return v;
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
     * runs (end 0); the other stays unused (start == end, -1 when start is 0: the pump starts its
     * side itself, and an end of 0 would read as an open side).
     */
    public final TimerSession startSession(int side, long childLeast, long childMost, long start, Context ctx,
            long typeLeast, long typeMost) {
        long unused = start == 0 ? -1 : start;
        long leftId = insertEvent(side == 1 ? start : unused, side == 1 ? 0 : unused, childLeast, childMost, "1.0",
                typeLeast, typeMost, null, 0, 0);
        long rightId = insertEvent(side == 2 ? start : unused, side == 2 ? 0 : unused, childLeast, childMost, "2.0",
                typeLeast, typeMost, null, 0, 0);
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

    /** Inserts both sides of a session that the user entered by hand; the reminder of its type follows. */
    public final void insertSession(TimerSession session, Context ctx, long typeLeast, long typeMost) {
        for (EventRecord r : new EventRecord[] { session.startEvent, session.endEvent }) {
            r.typeUuidLeast = typeLeast;
            r.typeUuidMost = typeMost;
            ContentValues v = eventValues(r.startTime, r.endTime, r.childUuidLeast, r.childUuidMost,
                    Float.toString(r == session.startEvent ? 1.0f : 2.0f), typeLeast, typeMost, r.notes, 0, r.amount);
            v.put("pauseStart", r.pauseStart);
            v.put("pausedDuration", r.pausedDuration);
            r.id = database.insert("events", null, v);
            r.uuidLeast = v.getAsLong("uuidLeast");
            r.uuidMost = v.getAsLong("uuidMost");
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
        ActivityIntents.changed(ctx, this, session.startEvent.childUuidLeast, session.startEvent.childUuidMost,
                typeLeast, typeMost);
    }

    /** Writes both sides and the active flag; the reminder of its type follows, as for other records. */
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
        if (session.startEvent != null)
            ActivityIntents.changed(ctx, this, session.startEvent.childUuidLeast, session.startEvent.childUuidMost,
                    session.startEvent.typeUuidLeast, session.startEvent.typeUuidMost);
    }

    /** Deletes the session and both of its records; the reminder of its type follows. */
    public final void deleteSession(TimerSession session, Context ctx) {
        if (session == null)
            return;
        database.delete("sessions", "_id = ?", args(session.id));
        if (session.startEvent != null)
            deleteEvents(session.startEvent.id);
        if (session.endEvent != null)
            deleteEvents(session.endEvent.id);
        if (session.startEvent != null)
            ActivityIntents.changed(ctx, this, session.startEvent.childUuidLeast, session.startEvent.childUuidMost,
                    session.startEvent.typeUuidLeast, session.startEvent.typeUuidMost);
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
        Cursor c = first("SELECT e._id, s._id FROM events e JOIN sessions s ON (e._id = s.leftId OR e._id = s.rightId) "
                + "WHERE s.active = 0 AND s.childUuidLeast = ? AND s.childUuidMost = ? AND s.typeUuidLeast = ? "
                + "AND s.typeUuidMost = ? AND e.start != e.\"end\" AND e.\"end\" != -1 "
                + "ORDER BY e.start DESC LIMIT 1", childLeast, childMost, typeLeast, typeMost);
        long id = c.getCount() == 0 ? -1 : c.getLong(0);
        TimerSession s = id == -1 ? null : loadSession(c.getLong(1));
        c.close();
        if (s == null)
            return null;
        return s.startEvent != null && s.startEvent.id == id ? s.startEvent : s.endEvent;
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

    // ---- main screen (Main4): buttons, day lists, growth triples ----

    /** The built-in buttons in Main4's order: type uuid pair, label key, icon, button type, timer. */
    static final long[] BUILT_IN_LEAST = { 2147483645L, 2147483644L, 2147483646L, 2147483643L, 2147483621L, 0L,
            2147483622L, 2147483620L, 2147483619L, 2147483618L, 2147483617L, 2147483616L, 2147483615L, 2147483614L,
            2147483613L, 2147483612L, 2147483611L };
    static final long[] BUILT_IN_MOST = { 2147483641L, 2147483640L, 2147483642L, 2147483639L, 2147483621L, 0L,
            2147483622L, 2147483620L, 2147483619L, 2147483618L, 2147483617L, 2147483616L, 2147483615L, 2147483614L,
            2147483613L, 2147483612L, 2147483611L };
    static final String[] BUILT_IN_LABELS = { "top_bottle", "top_nurse", "top_nap", "top_diaper", "top_med",
            "top_bath", "top_other", "top_charts", "top_stats", "top_reminder", "top_email", "top_kids", "top_help",
            "top_sync", "top_journal", "top_pump", "top_growth" };
    static final String[] BUILT_IN_ICONS = { "bottle", "nursing", "nap_1", "diaper", "rx", "bath", "other", "charts",
            "stats", "alarm", "email_2", "manage_kids1", "help", "sync", "journal", "pump", "growth" };
    static final int[] BUILT_IN_KINDS = { 0, 0, 0, 0, 11, 0, 12, 4, 5, 6, 7, 8, 9, 3, 13, 0, 14 };
    /** The stored buttons of a new child: the first built-ins, one per top-row slot at most. */
    static final int DEFAULT_BUTTONS = 11;

    static int builtIn(long typeLeast, long typeMost) {
        for (int i = 0; i < BUILT_IN_LEAST.length; i++)
            if (BUILT_IN_LEAST[i] == typeLeast && BUILT_IN_MOST[i] == typeMost)
                return i;
        return -1;
    }

    /** The built-ins Main4 offers the mom profile (its forMom): no bottle, nursing, diaper, bath, growth. */
    static final boolean[] FOR_MOM = { false, false, true, false, true, false, true, true, true, true, true, true,
            true, true, true, true, false };

    /** Gives a new child its buttons, at positions 1..n; the mom profile only those Main4 can open for her. */
    public static void createDefaultButtons(SQLiteDatabase db, long childLeast, long childMost, long now) {
        boolean mom = childLeast == MOM_UUID && childMost == MOM_UUID;
        for (int i = 0, n = 0; i < BUILT_IN_LEAST.length && n < DEFAULT_BUTTONS; i++)
            if (!mom || FOR_MOM[i])
                insertButton(db, childLeast, childMost, BUILT_IN_LEAST[i], BUILT_IN_MOST[i], ++n);
    }

    static void insertButton(SQLiteDatabase db, long childLeast, long childMost, long typeLeast, long typeMost,
            int position) {
        ContentValues v = new ContentValues();
        v.put("childUuidLeast", childLeast);
        v.put("childUuidMost", childMost);
        v.put("typeUuidLeast", typeLeast);
        v.put("typeUuidMost", typeMost);
        v.put("position", position);
        db.insert("buttons", null, v);
    }

    /** The child's stored buttons in position order; a button whose type no longer exists is left out. */
    public final ArrayList<ButtonEntry> getButtonEntries(long childLeast, long childMost,
            android.content.res.Resources res, int iconPx) {
        ArrayList<ButtonEntry> list = new ArrayList<ButtonEntry>();
        Cursor c = database.rawQuery("SELECT typeUuidLeast, typeUuidMost FROM buttons WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? ORDER BY position, _id", args(childLeast, childMost));
        while (c.moveToNext()) {
            ButtonEntry e = buttonEntry(c.getLong(0), c.getLong(1), res, iconPx);
            if (e != null) {
                e.childUuidLeast = childLeast;
                e.childUuidMost = childMost;
                list.add(e);
            }
        }
        c.close();
        return list;
    }

    /** Every medicine and custom activity as a button (the built-ins are Main4's own). */
    public final ArrayList<ButtonEntry> getButtonChoices(long childLeast, long childMost,
            android.content.res.Resources res, int iconPx) {
        ArrayList<ButtonEntry> list = new ArrayList<ButtonEntry>();
        Cursor c = database.rawQuery("SELECT uuidLeast, uuidMost FROM medicines ORDER BY name", null);
        ArrayList<long[]> types = new ArrayList<long[]>();
        while (c.moveToNext())
            types.add(new long[] { c.getLong(0), c.getLong(1) });
        c.close();
        c = database.rawQuery("SELECT uuidLeast, uuidMost FROM othertypes ORDER BY name", null);
        while (c.moveToNext())
            types.add(new long[] { c.getLong(0), c.getLong(1) });
        c.close();
        for (long[] t : types) {
            if (builtIn(t[0], t[1]) != -1)
                continue;
            ButtonEntry e = buttonEntry(t[0], t[1], res, iconPx);
            if (e != null) {
                e.childUuidLeast = childLeast;
                e.childUuidMost = childMost;
                list.add(e);
            }
        }
        return list;
    }

    /** A button for a type: built-in, medicine (type 2) or custom activity (1, or 10 with a picture). */
    final ButtonEntry buttonEntry(long typeLeast, long typeMost, android.content.res.Resources res, int iconPx) {
        ButtonEntry e = new ButtonEntry();
        e.typeUuidLeast = typeLeast;
        e.typeUuidMost = typeMost;
        String icon;
        int b = builtIn(typeLeast, typeMost);
        if (b != -1) {
            e.type = BUILT_IN_KINDS[b];
            e.label = label(res, BUILT_IN_LABELS[b]);
            e.isTimer = b == 0 || b == 1 || b == 2 || b == 15;
            icon = BUILT_IN_ICONS[b];
        } else {
            Cursor c = first("SELECT name, icon FROM medicines WHERE uuidLeast = ? AND uuidMost = ?", typeLeast,
                    typeMost);
            if (c.getCount() > 0) {
                e.type = 2;
            } else {
                c.close();
                c = first("SELECT name, icon, timed FROM othertypes WHERE uuidLeast = ? AND uuidMost = ?", typeLeast,
                        typeMost);
                if (c.getCount() == 0) {
                    c.close();
                    return null;
                }
                e.isTimer = c.getInt(2) != 0;
                e.type = c.isNull(1) ? 1 : 10;
            }
            e.label = label(res, c.getString(0));
            icon = c.getString(1);
            c.close();
        }
        e.icon = icon(res, icon, iconPx);
        return e;
    }

    /** A stored name that is a string key (top_bath) reads as that string. */
    final String label(android.content.res.Resources res, String name) {
        if (name == null)
            return "";
        int id = res.getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? res.getString(id) : name;
    }

    /** An icon from a drawable name or a picture file, scaled to a square of px; null when there is none. */
    final android.graphics.drawable.Drawable icon(android.content.res.Resources res, String icon, int px) {
        if (icon == null)
            return null;
        android.graphics.Bitmap bitmap = null;
        int id = res.getIdentifier(icon, "drawable", context.getPackageName());
        if (id != 0)
            bitmap = android.graphics.BitmapFactory.decodeResource(res, id);
        else if (new java.io.File(icon).exists())
            bitmap = android.graphics.BitmapFactory.decodeFile(icon);
        if (bitmap == null)
            return null;
        if (px > 0)
            bitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, px, px, true);
        return new android.graphics.drawable.BitmapDrawable(res, bitmap);
    }

    /** Puts a type at a 1-based position of the child's buttons, replacing what was there. */
    public final void setButton(long childLeast, long childMost, int position, long typeLeast, long typeMost) {
        database.delete("buttons", "childUuidLeast = ? AND childUuidMost = ? AND position = ?",
                args(childLeast, childMost, position));
        insertButton(database, childLeast, childMost, typeLeast, typeMost, position);
    }

    /** Sets the 1-based position of the child's button of a type and drops repeats of that button. */
    public final void setButtonPosition(long childLeast, long childMost, long typeLeast, long typeMost, int position) {
        String[] where = args(childLeast, childMost, typeLeast, typeMost);
        ContentValues v = new ContentValues();
        v.put("position", position);
        database.update("buttons", v, "childUuidLeast = ? AND childUuidMost = ? AND typeUuidLeast = ? "
                + "AND typeUuidMost = ?", where);
        database.delete("buttons", "childUuidLeast = ? AND childUuidMost = ? AND typeUuidLeast = ? "
                + "AND typeUuidMost = ? AND _id != (SELECT MIN(_id) FROM buttons WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? AND typeUuidLeast = ? AND typeUuidMost = ?)",
                args(childLeast, childMost, typeLeast, typeMost, childLeast, childMost, typeLeast, typeMost));
    }

    /** The shown name of a medicine or custom activity type (a string key read as its string), or null. */
    public final String shownTypeName(long typeLeast, long typeMost) {
        String name = typeName(typeLeast, typeMost);
        return name == null ? null : label(context.getResources(), name);
    }

    /**
     * A day list: the child's records starting in [from, to), newest first, without the unused side of
     * a nursing or pump session (start == end); named types carry their name.
     */
    public final ArrayList<EventRecord> getDayRecords(long childLeast, long childMost, long from, long to) {
        ArrayList<EventRecord> list = new ArrayList<EventRecord>();
        for (EventRecord r : getRecords(childLeast, childMost, from, to)) {
            if ((r.type == 4 || r.type == 8) && r.startTime == r.endTime)
                continue;
            if (r.type == 5 || r.type == 6)
                r.name = shownTypeName(r.typeUuidLeast, r.typeUuidMost);
            list.add(0, r);
        }
        return list;
    }

    /**
     * The nursing or pump side that the main screen's label times: in a running session the side
     * that runs (else the one started last), with its pair and session; otherwise lastRecord's.
     */
    public final EventRecord getLastTimerRecord(long childLeast, long childMost, long typeLeast, long typeMost) {
        TimerSession s = activeSession(childLeast, childMost, typeLeast, typeMost);
        EventRecord r = null;
        if (s != null) {
            for (EventRecord side : new EventRecord[] { s.startEvent, s.endEvent }) {
                if (side == null || side.startTime == side.endTime || side.endTime == -1)
                    continue;
                if (r == null || side.endTime == 0 && r.endTime != 0
                        || (side.endTime == 0) == (r.endTime == 0) && side.startTime > r.startTime)
                    r = side;
            }
        }
        if (r == null)
            return lastRecord(childLeast, childMost, typeLeast, typeMost);
        return r;
    }

    /** The weight, height and head records with this start time; a missing one is null. */
    public final ChildRecords getChildRecords(long startTime) {
        ChildRecords recs = new ChildRecords();
        Cursor c = database.rawQuery("SELECT " + EVENT_COLUMNS + " FROM events WHERE start = ? AND "
                + "typeUuidLeast = typeUuidMost AND typeUuidLeast IN (2147483610, 2147483609, 2147483608) "
                + "ORDER BY _id", args(startTime));
        while (c.moveToNext()) {
            EventRecord r = readEvent(c);
            if (r.typeUuidLeast == 2147483610L)
                recs.weight = r;
            else if (r.typeUuidLeast == 2147483609L)
                recs.height = r;
            else
                recs.head = r;
        }
        c.close();
        return recs;
    }

    /** One child by row id, on its row: 0 name, 1 picture, 2 color, 3 birth, 4 uuidLeast, 5 uuidMost, 6 gender. */
    public final Cursor getChildById(long id) {
        return first("SELECT name, picture, color, birth, uuidLeast, uuidMost, gender FROM children WHERE _id = ?", id);
    }

    /** One child by uuid, on its row: 0 name, 1 picture, 2 color, 3 birth, 4 _id, 5 uuidLeast, 6 uuidMost, 7 gender. */
    public final Cursor getChildByUuid(long least, long most) {
        return first("SELECT name, picture, color, birth, _id, uuidLeast, uuidMost, gender FROM children "
                + "WHERE uuidLeast = ? AND uuidMost = ?", least, most);
    }

    public final void updateChild(long id, String name, String picture, int color, long birth, int gender) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("picture", picture);
        v.put("color", color);
        v.put("birth", birth);
        v.put("gender", gender);
        database.update("children", v, "_id = ?", args(id));
    }

    /** Deletes the child with its records, sessions, buttons, reminders and stat order; true when a row went. */
    public final boolean deleteChild(long id) {
        Cursor c = first("SELECT uuidLeast, uuidMost FROM children WHERE _id = ?", id);
        if (c.getCount() == 0) {
            c.close();
            return false;
        }
        String[] child = args(c.getLong(0), c.getLong(1));
        c.close();
        String where = "childUuidLeast = ? AND childUuidMost = ?";
        cancelReminders(where, child);
        database.beginTransaction();
        try {
            for (String table : new String[] { "events", "sessions", "buttons", "reminders", "statorder" })
                database.delete(table, where, child);
            int rows = database.delete("children", "_id = ?", args(id));
            database.setTransactionSuccessful();
            return rows > 0;
        } finally {
            database.endTransaction();
        }
    }

    /** Cancels the alarms of the reminders that are about to be deleted. */
    private void cancelReminders(String where, String[] values) {
        Cursor c = database.rawQuery("SELECT " + REMINDER_COLUMNS + " FROM reminders WHERE " + where, values);
        while (c.moveToNext())
            ActivityIntents.scheduleReminder(context, readReminder(c), false);
        c.close();
    }

    /** Sets each child's place in the list: child i (by uuid) gets ordering[i]. */
    public final void saveChildOrder(long[] least, long[] most, int[] ordering) {
        database.beginTransaction();
        try {
            for (int i = 0; i < least.length; i++) {
                ContentValues v = new ContentValues();
                v.put("ordering", ordering[i]);
                database.update("children", v, "uuidLeast = ? AND uuidMost = ?", args(least[i], most[i]));
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Adds the mom profile (uuid MOM_UUID, MOM_UUID) unless it exists; returns its row id. */
    public final long addProfile(String name) {
        Cursor c = getChildByUuid(MOM_UUID, MOM_UUID);
        long id = c.getCount() > 0 ? c.getLong(4) : -1;
        c.close();
        return id != -1 ? id : insertChild(name, null, 0, 0, 0, MOM_UUID, MOM_UUID);
    }

    // ---- medicines and other types ----

    static final String MEDICINE_COLUMNS = "_id, uuidLeast, uuidMost, name, icon, unit, amount, reminderLength";
    /** Other-type columns: 0 id, 1-2 uuid, 3 name, 4 timed, 5 and 6 icon, 7 timed, 8 category (10 = user type). */
    static final String OTHER_COLUMNS = "_id, uuidLeast, uuidMost, name, timed, icon, icon AS iconFile, timed AS timedFlag, category";

    /** One medicine by id, on its row (MEDICINE_COLUMNS: 0 id, 1-2 uuid, 3 name, 4 icon, 5 unit, 6 amount, 7 reminder length). */
    public final Cursor getMedicine(long id) {
        return first("SELECT " + MEDICINE_COLUMNS + " FROM medicines WHERE _id = ?", id);
    }

    public final Cursor getMedicineByUuid(long least, long most) {
        return first("SELECT " + MEDICINE_COLUMNS + " FROM medicines WHERE uuidLeast = ? AND uuidMost = ?", least, most);
    }

    /** All medicines by name. */
    public final Cursor getMedicineCursor() {
        return first("SELECT " + MEDICINE_COLUMNS + " FROM medicines ORDER BY name COLLATE NOCASE, _id");
    }

    /** The child's doses (type 6), oldest first. */
    public final ArrayList<EventRecord> getMedicineEvents(long childLeast, long childMost) {
        return readEvents(database.rawQuery("SELECT " + EVENT_COLUMNS + " FROM events WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? AND type = 6 ORDER BY start, _id", args(childLeast, childMost)));
    }

    public final long addMedicine(String name, String icon) {
        UUID uuid = UUID.randomUUID();
        ContentValues v = new ContentValues();
        v.put("uuidLeast", uuid.getLeastSignificantBits());
        v.put("uuidMost", uuid.getMostSignificantBits());
        v.put("name", name);
        v.put("icon", icon);
        return database.insert("medicines", null, v);
    }

    public final void updateMedicine(long id, String name, String icon) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("icon", icon);
        database.update("medicines", v, "_id = ?", args(id));
    }

    /** Deletes a medicine or other type with its records, buttons and reminders. */
    public final void deleteItem(long least, long most) {
        String[] uuid = args(least, most);
        cancelReminders("timerIdLeast = ? AND timerIdMost = ?", uuid);
        database.beginTransaction();
        try {
            database.delete("medicines", "uuidLeast = ? AND uuidMost = ?", uuid);
            database.delete("othertypes", "uuidLeast = ? AND uuidMost = ?", uuid);
            database.delete("events", "typeUuidLeast = ? AND typeUuidMost = ?", uuid);
            database.delete("buttons", "typeUuidLeast = ? AND typeUuidMost = ?", uuid);
            database.delete("reminders", "timerIdLeast = ? AND timerIdMost = ?", uuid);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** One other type by id, on its row (OTHER_COLUMNS). */
    public final Cursor getOtherActivity(long id) {
        return first("SELECT " + OTHER_COLUMNS + " FROM othertypes WHERE _id = ?", id);
    }

    public final Cursor getOtherActivityByUuid(long least, long most) {
        return first("SELECT " + OTHER_COLUMNS + " FROM othertypes WHERE uuidLeast = ? AND uuidMost = ?", least, most);
    }

    /** Every other type (OTHER_COLUMNS); sortOrder 1 by name, otherwise untimed before timed, then by name. */
    public final Cursor getActivityCursor(long childLeast, long childMost, int sortOrder) {
        return first("SELECT " + OTHER_COLUMNS + " FROM othertypes ORDER BY "
                + (sortOrder == 1 ? "" : "timed, ") + "name COLLATE NOCASE, _id");
    }

    /** The child's other-activity records (type 5), oldest first. */
    public final ArrayList<EventRecord> getEvents(long childLeast, long childMost) {
        return readEvents(database.rawQuery("SELECT " + EVENT_COLUMNS + " FROM events WHERE childUuidLeast = ? "
                + "AND childUuidMost = ? AND type = 5 ORDER BY start, _id", args(childLeast, childMost)));
    }

    /** Whether a type is listed for the mom profile: every user type, not the built-in bath (0/0). */
    public static boolean isInFilter(long typeLeast, long typeMost) {
        return typeLeast != 0 || typeMost != 0;
    }

    public final long addOtherActivity(String name, boolean timed, String icon) {
        UUID uuid = UUID.randomUUID();
        ContentValues v = new ContentValues();
        v.put("uuidLeast", uuid.getLeastSignificantBits());
        v.put("uuidMost", uuid.getMostSignificantBits());
        v.put("name", name);
        v.put("timed", timed ? 1 : 0);
        v.put("icon", icon);
        v.put("category", 10);
        return database.insert("othertypes", null, v);
    }

    public final void updateOtherActivity(long id, String name, boolean timed, String icon) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("timed", timed ? 1 : 0);
        v.put("icon", icon);
        database.update("othertypes", v, "_id = ?", args(id));
    }

    // ---- reminders ----

    /** The built-in activity types a reminder can be for, with their stored names. */
    static final long[][] REMINDER_TYPES = { { 2147483645L, 2147483641L }, { 2147483644L, 2147483640L },
            { 2147483646L, 2147483642L }, { 2147483643L, 2147483639L }, { 2147483612L, 2147483612L },
            { 2147483613L, 2147483613L } };
    static final String[] REMINDER_TYPE_NAMES = { "top_bottle", "top_nurse", "top_nap", "top_diaper", "top_pump",
            "top_journal" };

    /** The stored name of an activity type: a string key for built-in types, else the user's name. */
    public final String reminderLabel(long typeLeast, long typeMost) {
        for (int i = 0; i < REMINDER_TYPES.length; i++) {
            if (REMINDER_TYPES[i][0] == typeLeast && REMINDER_TYPES[i][1] == typeMost)
                return REMINDER_TYPE_NAMES[i];
        }
        return typeName(typeLeast, typeMost);
    }

    /** True for a custom activity type that is timed. */
    public final boolean isTimedType(long typeLeast, long typeMost) {
        Cursor c = first("SELECT timed FROM othertypes WHERE uuidLeast = ? AND uuidMost = ?", typeLeast, typeMost);
        boolean timed = c.getCount() > 0 && c.getInt(0) != 0;
        c.close();
        return timed;
    }

    /** The name of the child with this uuid, or null. */
    public final String childName(long childLeast, long childMost) {
        Cursor c = first("SELECT name FROM children WHERE uuidLeast = ? AND uuidMost = ?", childLeast, childMost);
        String name = c.getCount() == 0 ? null : c.getString(0);
        c.close();
        return name;
    }

    public final void deleteReminder(long id) {
        database.delete("reminders", "_id = ?", args(id));
    }

    final ArrayList<ReminderItem> readReminders(Cursor c) {
        ArrayList<ReminderItem> list = new ArrayList<ReminderItem>();
        if (c.moveToFirst()) {
            do {
                list.add(readReminder(c));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /** The child's reminders, in the order they were made. */
    public final ArrayList<ReminderItem> getReminders(long childLeast, long childMost) {
        return readReminders(database.rawQuery("SELECT " + REMINDER_COLUMNS + " FROM reminders WHERE "
                + "childUuidLeast = ? AND childUuidMost = ? ORDER BY _id", args(childLeast, childMost)));
    }

    /** Enabled reminders of every child; with due, only those due by now and not dismissed. */
    public final ArrayList<ReminderItem> getActiveReminders(boolean due, long now) {
        return readReminders(database.rawQuery("SELECT " + REMINDER_COLUMNS + " FROM reminders WHERE enabled = 1"
                + (due ? " AND dismissed = 0 AND time <= ?" : "") + " ORDER BY time, _id",
                due ? args(now) : null));
    }

    /**
     * Fills labels (stored names) and values ("least,most") with the activity types a reminder of
     * this child can be for: the built-in ones, medicines and custom types, leaving out those that
     * already have a reminder for the child, except the current type.
     */
    public final void loadReminderOptions(ArrayList<String> labels, ArrayList values, long childLeast,
            long childMost, long currentLeast, long currentMost) {
        ArrayList<long[]> types = new ArrayList<long[]>();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < REMINDER_TYPES.length; i++) {
            types.add(REMINDER_TYPES[i]);
            names.add(REMINDER_TYPE_NAMES[i]);
        }
        Cursor c = database.rawQuery("SELECT uuidLeast, uuidMost, name FROM medicines UNION ALL "
                + "SELECT uuidLeast, uuidMost, name FROM othertypes", null);
        while (c.moveToNext()) {
            types.add(new long[] { c.getLong(0), c.getLong(1) });
            names.add(c.getString(2));
        }
        c.close();
        for (int i = 0; i < types.size(); i++) {
            long[] t = types.get(i);
            if (!(t[0] == currentLeast && t[1] == currentMost)
                    && getReminder(t[0], t[1], childLeast, childMost) != null)
                continue;
            labels.add(names.get(i));
            values.add(t[0] + "," + t[1]);
        }
    }

    // ---- journal and search ----

    /** The child's journal record of the day that starts at dayStart, or null. */
    public final EventRecord getDayEntry(long childLeast, long childMost, long dayStart) {
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.setTimeInMillis(dayStart);
        next.add(java.util.Calendar.DATE, 1);
        Cursor c = first("SELECT " + EVENT_COLUMNS + " FROM events WHERE childUuidLeast = ? AND childUuidMost = ? "
                + "AND typeUuidLeast = 2147483613 AND typeUuidMost = 2147483613 AND start >= ? AND start < ? "
                + "ORDER BY start DESC, _id DESC LIMIT 1", childLeast, childMost, dayStart, next.getTimeInMillis());
        EventRecord r = c.getCount() == 0 ? null : readEvent(c);
        c.close();
        return r;
    }

    /**
     * Records of every child whose notes, or the name of whose medicine or custom type, hold each
     * of the words; newest first.
     */
    public final ArrayList<EventRecord> search(String[] words) {
        if (words == null || words.length == 0)
            return new ArrayList<EventRecord>();
        StringBuilder sql = new StringBuilder("SELECT " + EVENT_COLUMNS + " FROM events e WHERE 1");
        String[] values = new String[words.length * 3];
        for (int i = 0; i < words.length; i++) {
            sql.append(" AND (e.notes LIKE ? ESCAPE '\\' OR EXISTS (SELECT 1 FROM medicines m WHERE m.uuidLeast = ")
                    .append("e.typeUuidLeast AND m.uuidMost = e.typeUuidMost AND m.name LIKE ? ESCAPE '\\') ")
                    .append("OR EXISTS (SELECT 1 FROM othertypes o WHERE o.uuidLeast = e.typeUuidLeast AND ")
                    .append("o.uuidMost = e.typeUuidMost AND o.name LIKE ? ESCAPE '\\'))");
            String like = "%" + words[i].replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
            values[3 * i] = values[3 * i + 1] = values[3 * i + 2] = like;
        }
        sql.append(" ORDER BY e.start DESC, e._id DESC");
        return readEvents(database.rawQuery(sql.toString(), values));
    }

    // ---- stats, charts, export, settings ----

    /** Stats sections in their display order, as StatsAdapter shows them by default. */
    public static final int[] STAT_SECTIONS = { 1, 2, 3, 4, 8, 5, 6 };

    /** Stores the order of the stats sections for a child (0/0: all babies). */
    public final void saveStatOrder(int[] sections, int[] positions, long childLeast, long childMost) {
        database.beginTransaction();
        try {
            database.delete("statorder", "childUuidLeast = ? AND childUuidMost = ?", args(childLeast, childMost));
            for (int i = 0; i < sections.length; i++) {
                ContentValues v = new ContentValues();
                v.put("childUuidLeast", childLeast);
                v.put("childUuidMost", childMost);
                v.put("section", sections[i]);
                v.put("position", positions[i]);
                database.insert("statorder", null, v);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** The child's stats sections in saved order; sections never saved follow in default order. */
    public final int[] getStatOrder(long childLeast, long childMost) {
        ArrayList<Integer> order = new ArrayList<Integer>();
        Cursor c = database.rawQuery("SELECT section FROM statorder WHERE childUuidLeast = ? AND childUuidMost = ? "
                + "ORDER BY position", args(childLeast, childMost));
        while (c.moveToNext()) {
            if (!order.contains(c.getInt(0)))
                order.add(c.getInt(0));
        }
        c.close();
        for (int section : STAT_SECTIONS) {
            if (!order.contains(section))
                order.add(section);
        }
        int[] result = new int[order.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = order.get(i);
        return result;
    }

    /**
     * Records starting in [from, to) of a child, or of everyone for 0/0, oldest first: the event
     * columns, then the custom type's or medicine's name (16), the type's timed flag (17) and the
     * nursing/pump session id (18, null outside a session).
     */
    public final Cursor queryStatsRecords(long childLeast, long childMost, long from, long to) {
        boolean all = childLeast == 0 && childMost == 0;
        String sql = "SELECT e." + EVENT_COLUMNS.replace(", ", ", e.") + ", COALESCE(o.name, m.name), o.timed, s._id "
                + "FROM events e LEFT JOIN othertypes o ON e.type = 5 AND o.uuidLeast = e.typeUuidLeast "
                + "AND o.uuidMost = e.typeUuidMost LEFT JOIN medicines m ON e.type = 6 AND m.uuidLeast = e.typeUuidLeast "
                + "AND m.uuidMost = e.typeUuidMost LEFT JOIN sessions s ON (s.leftId = e._id OR s.rightId = e._id) "
                + "WHERE e.start >= ? AND e.start < ? "
                + (all ? "" : "AND e.childUuidLeast = ? AND e.childUuidMost = ? ") + "ORDER BY e.start, e._id";
        return database.rawQuery(sql, all ? args(from, to) : args(from, to, childLeast, childMost));
    }

    /** One child's row by uuid, already on it; column 0 is the name. No row when absent. */
    public final Cursor queryChild(long uuidLeast, long uuidMost) {
        return getChildByUuid(uuidLeast, uuidMost);
    }

    /** The name of the medicine or custom activity type with this uuid, or null. */
    public final String typeName(long typeLeast, long typeMost) {
        Cursor c = first("SELECT name FROM medicines WHERE uuidLeast = ? AND uuidMost = ? UNION ALL "
                + "SELECT name FROM othertypes WHERE uuidLeast = ? AND uuidMost = ?",
                typeLeast, typeMost, typeLeast, typeMost);
        String name = c.getCount() == 0 ? null : c.getString(0);
        c.close();
        return name;
    }

    /** Moves any write-ahead log into the database file, so that a copy of the file holds all data. */
    public final void checkpoint() {
        Cursor c = database.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        c.moveToFirst();
        c.close();
    }

    /**
     * Replaces the rows of every table with those of a backup copy of this database file, in one
     * transaction, so this instance (held by every open screen) stays valid. Returns the tables restored.
     */
    public final int restoreFrom(java.io.File backup) {
        database.execSQL("ATTACH DATABASE ? AS backup", new Object[] {backup.getPath()});
        try {
            ArrayList<String> tables = new ArrayList<String>();
            Cursor c = database.rawQuery("SELECT name FROM backup.sqlite_master WHERE type = 'table' "
                    + "AND name IN (SELECT name FROM main.sqlite_master WHERE type = 'table') "
                    + "AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
            while (c.moveToNext())
                tables.add(c.getString(0));
            c.close();
            database.beginTransaction();
            try {
                for (String table : tables) {
                    database.execSQL("DELETE FROM main.\"" + table + "\"");
                    database.execSQL("INSERT INTO main.\"" + table + "\" SELECT * FROM backup.\"" + table + "\"");
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return tables.size();
        } finally {
            database.execSQL("DETACH DATABASE backup");
        }
    }
}
