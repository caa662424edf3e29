/*
 * Robolectric tests that drive the reminder list, the reminder entry screen, the alarm receiver
 * and the due list against the database and child ids inherited from EntryTestBase. The helper
 * reminder saves an item through ActivityIntents.saveReminder, which fills in its id and due time
 * and arms an alarm. napReminder first inserts a nap record, so the due time is that record's
 * start plus the reminder length. Most tests build a reminder this way and then check the row, the
 * scheduled alarm, a notification or a list count. Main-looper work that dialog clicks and
 * broadcasts post must be idled before results are read.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bridania.baby.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ActivityIntents;
import unnamed.ReminderAlarmReceiver;
import unnamed.ReminderItem;
import unnamed.ReminderLengthDialog;

/** The reminders list, the reminder entry, the alarm and notification, the due list. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends EntryTestBase {
    /**
     * H and M are one hour and one minute in milliseconds. NAP_L and NAP_M are the two id halves
     * of the record type that napReminder uses.
     */
    static final long H = 3600000L, M = 60000L, NAP_L = 2147483646L, NAP_M = 2147483642L;
    Application app;

    @Before
    public void child() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Screens read the child from these two extras, so every launch for the test child goes
     * through here.
     */
    Intent forChild(Class<?> screen) {
        return new Intent(app, screen).putExtra("childUuidLeast", childL).putExtra("childUuidMost", childM);
    }

    /** A reminder of a type for the child, saved the way the entry saves it. */
    ReminderItem reminder(long typeL, long typeM, long length) {
        ReminderItem r = new ReminderItem();
        r.childUuidLeast = childL;
        r.childUuidMost = childM;
        r.timerIdLeast = typeL;
        r.timerIdMost = typeM;
        r.lengthMillis = length;
        // saveReminder sets r.id and r.time on this same object, which callers compare with
        // database rows and alarm trigger times.
        ActivityIntents.saveReminder(app, db, r);
        return r;
    }

    /** A nap at napStart and a nap reminder every 2 hours. */
    ReminderItem napReminder(long napStart) {
        // The record is one hour long, but only its start counts: with napStart = now - 3h the
        // reminder falls due at now - 3h + 2h = now - 1h.
        ActivityIntents.insertActivity(napStart, napStart + H, childL, childM, null, NAP_L, NAP_M, null, 0, 0, app, db);
        return reminder(NAP_L, NAP_M, 2 * H);
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A plain RoboMenuItem carries no menu info, so this one returns an AdapterContextMenuInfo
     * with the row position that onContextItemSelected reads. Id 3 is the item the tests use to
     * delete or dismiss a row.
     */
    static RoboMenuItem contextItem(int id, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    @Test
    public void listAddToggleDelete() {
        // Started an hour ago, so the reminder falls due in an hour and its alarm is still
        // pending.
        ReminderItem r = napReminder(System.currentTimeMillis() - H);
        ReminderListActivity list = Robolectric.buildActivity(ReminderListActivity.class,
                forChild(ReminderListActivity.class)).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.list);
        assertEquals(1, lv.getAdapter().getCount());
        // Opening the list asks for the notification permission.
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);

        onScreen(list.findViewById(R.id.button)).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(ReminderEntry.class.getName(), add.getComponent().getClassName());
        assertEquals(childL, add.getLongExtra("childUuidLeast", 0));
        // No id extra, read back as -1, means a new reminder rather than an edit.
        assertEquals(-1, add.getLongExtra("id", -1));
        list.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(EditPreferences.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        View row = onScreen(onScreen(lv).getChildAt(0));
        ((CheckBox) row.findViewById(R.id.reminderEnabled)).performClick();
        // Unchecking the row's box turns the reminder off and cancels its only alarm.
        assertFalse(db.getReminder(r.id).enabled);
        assertEquals(0, alarms().getScheduledAlarms().size());

        list.onContextItemSelected(contextItem(3, 0));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The delete is confirmed with the neutral button; idling then runs the posted handler
        // before the row and list count are checked.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getReminder(r.id));
        assertEquals(0, lv.getAdapter().getCount());
    }

    @Test
    public void entrySavesAndArmsThenDeletes() {
        long napStart = System.currentTimeMillis() - H;
        ActivityIntents.insertActivity(napStart, napStart + H, childL, childM, null, NAP_L, NAP_M, null, 0, 0, app, db);
        ActivityController<ReminderEntry> c = Robolectric.buildActivity(ReminderEntry.class,
                forChild(ReminderEntry.class)).setup();
        ReminderEntry entry = c.get();
        // Save stays off until a record type is chosen.
        assertFalse(entry.findViewById(R.id.save).isEnabled());
        ListPreference activity = (ListPreference) entry.findPreference("activity");
        assertTrue(activity.getEntryValues().length >= 6);
        // A type is chosen with a value of the form "least,most" made from the type's two id
        // halves.
        entry.onPreferenceChange(activity, NAP_L + "," + NAP_M);
        assertTrue(entry.findViewById(R.id.save).isEnabled());

        entry.showDialog(1);
        ReminderLengthDialog length = (ReminderLengthDialog) ShadowDialog.getLatestDialog();
        // 3h30m is 12,600,000 ms; after OK the dialog writes it into the entry's current reminder.
        length.setLength(3 * H + 30 * M);
        length.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3 * H + 30 * M, entry.currentReminder.lengthMillis);

        entry.findViewById(R.id.save).performClick();
        assertTrue(entry.isFinishing());
        // Pausing the finished entry comes before the row is looked up by type and child.
        c.pause();
        ReminderItem saved = db.getReminder(NAP_L, NAP_M, childL, childM);
        // Due time = nap start + 3h30m. The next alarm fires at exactly that time.
        assertEquals(napStart + 3 * H + 30 * M, saved.time);
        assertEquals(saved.time, alarms().peekNextScheduledAlarm().triggerAtTime);

        ReminderEntry edit = Robolectric.buildActivity(ReminderEntry.class,
                forChild(ReminderEntry.class).putExtra("id", saved.id)).setup().get();
        edit.findViewById(R.id.delete).performClick();
        assertNull(db.getReminder(saved.id));
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** A turned screen still offers only the types its child has no reminder for. */
    @Test
    public void entryKeepsItsChildWhenRecreated() {
        napReminder(System.currentTimeMillis() - H);
        ActivityController<ReminderEntry> c = Robolectric.buildActivity(ReminderEntry.class,
                forChild(ReminderEntry.class)).setup();
        java.util.List<CharSequence> before = java.util.Arrays.asList(
                ((ListPreference) c.get().findPreference("activity")).getEntryValues());
        // A type that already has a reminder for this child is not offered.
        assertFalse(before.contains(NAP_L + "," + NAP_M));
        // Recreating must rebuild the choices for the same child from its extras, or the list
        // would change.
        c.recreate();
        assertEquals(before, java.util.Arrays.asList(
                ((ListPreference) c.get().findPreference("activity")).getEntryValues()));
    }

    @Test
    public void alarmPostsNotificationThatOpensDueList() throws Exception {
        // Due an hour ago, so an alarm is already set for the past time r.time.
        ReminderItem r = napReminder(System.currentTimeMillis() - 3 * H);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(r.time, alarm.triggerAtTime);
        // The system hands the alarm's explicit broadcast to the manifest receiver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The test calls the receiver itself with the saved intent instead of waiting for
        // delivery.
        new ReminderAlarmReceiver().onReceive(app, fired);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reminder notification is posted with id 0.
        Notification n = shadowOf(nm).getNotification(0);
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ReminderDueListActivity.class.getName(), open.getComponent().getClassName());
        boolean rebroadcast = false;
        for (Intent i : shadowOf(app).getBroadcastIntents())
            rebroadcast |= ActivityIntents.ACTION_REMINDER.equals(i.getAction())
                    && Uri.parse("reminder://" + r.id).equals(i.getData());
        assertTrue(rebroadcast);

        ReminderDueListActivity due = Robolectric.buildActivity(ReminderDueListActivity.class, open).setup().get();
        // Opening the due list from the notification cancels it.
        assertNull(shadowOf(nm).getNotification(0));
        assertEquals(1, due.adapter.getCount());
    }

    @Test
    public void dueListRecordDismissRefresh() {
        ReminderItem nap = napReminder(System.currentTimeMillis() - 3 * H);
        ReminderDueListActivity due = Robolectric.buildActivity(ReminderDueListActivity.class).setup().get();
        ListView lv = (ListView) due.findViewById(R.id.list);
        assertEquals(1, lv.getAdapter().getCount());

        // Tapping a due row starts the timer screen for that type with the child's extras, so the
        // user can record it.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, nap.id);
        Intent record = shadowOf(due).getNextStartedActivity();
        assertEquals(NapTimerActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(childM, record.getLongExtra("childUuidMost", 0));

        // A second reminder falls due while the list is open: its broadcast reloads the list.
        long bottle = System.currentTimeMillis() - 5 * H;
        // The second type's record started 5h ago; its 2h reminder falls due 3h ago.
        ActivityIntents.insertActivity(bottle, bottle + M, childL, childM, null, 2147483645L, 2147483641L, null, 0, 0, app, db);
        ReminderItem r = reminder(2147483645L, 2147483641L, 2 * H);
        // The package makes the broadcast reach the list's own registered receiver, which reloads
        // and shows both due reminders.
        app.sendBroadcast(new Intent(ActivityIntents.ACTION_REMINDER, Uri.parse("reminder://" + r.id))
                .setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, due.adapter.getCount());

        assertTrue(due.onContextItemSelected(contextItem(3, 0)));
        assertEquals(1, due.adapter.getCount());
        // Dismissing row 0 takes it off the list; XOR checks that exactly one of the two was
        // dismissed without fixing the row order.
        assertTrue(db.getReminder(r.id).dismissed ^ db.getReminder(nap.id).dismissed);

        // The dismiss button dismisses every remaining row and closes the screen.
        due.findViewById(R.id.dismissButton).performClick();
        assertTrue(db.getReminder(r.id).dismissed && db.getReminder(nap.id).dismissed);
        assertTrue(due.isFinishing());
    }

    /** Due time = last record + length; a new record moves it and clears a dismissal. */
    @Test
    public void dueTimeFollowsTheLastRecord() {
        long first = System.currentTimeMillis() - 5 * H;
        // First nap 5h ago with a 2h length: due 3h ago.
        ReminderItem r = napReminder(first);
        assertEquals(first + 2 * H, db.getReminder(r.id).time);
        r.dismissed = true;
        db.updateReminder(r);

        // A nap 30 min ago moves the due time to now + 1h30m, clears the dismissal and re-arms the
        // alarm at the new time.
        long later = System.currentTimeMillis() - 30 * M;
        ActivityIntents.insertActivity(later, later + 10 * M, childL, childM, null, NAP_L, NAP_M, null, 0, 0, app, db);
        ReminderItem moved = db.getReminder(r.id);
        assertEquals(later + 2 * H, moved.time);
        assertFalse(moved.dismissed);
        assertEquals(moved.time, alarms().peekNextScheduledAlarm().triggerAtTime);

        // Another child's record does not move it.
        ActivityIntents.insertActivity(later + M, later + 2 * M, childL + 1, childM, null, NAP_L, NAP_M, null, 0, 0, app, db);
        // childL + 1 is a different child, so its record leaves the due time unchanged.
        assertEquals(later + 2 * H, db.getReminder(r.id).time);
    }

    /** A nursing session saved or deleted through the session methods moves the nursing reminder too. */
    @Test
    public void sessionMovesItsReminder() {
        // Another type's reminder saved before any record of that type exists.
        ReminderItem r = reminder(2147483644L, 2147483640L, 2 * H);
        long start = System.currentTimeMillis() - 30 * M;
        unnamed.TimerSession s = db.startSession(1, childL, childM, start, app);
        s.startEvent.endTime = start + 10 * M;
        db.saveSession(s, app);
        // The session's start, not its end 10 minutes later, sets the due time: start + 2h.
        assertEquals(start + 2 * H, db.getReminder(r.id).time);
        db.deleteSession(s, app);
        // Deleting the session moves the due time again; only that it ends up later is checked.
        assertTrue(db.getReminder(r.id).time > start + 2 * H);
    }

    /** A due reminder is dismissed when its activity's screen opens; a dismissed one does not notify. */
    @Test
    public void dueReminderDismissedByOpeningItsScreen() {
        long day = System.currentTimeMillis() - 26 * H;
        // A record with equal start and end, 26h ago, under a 24h reminder: due 2h ago and not yet
        // dismissed.
        ActivityIntents.insertActivity(day, day, childL, childM, null, 2147483613L, 2147483613L, "x", 0, 0, app, db);
        ReminderItem r = reminder(2147483613L, 2147483613L, 24 * H);
        assertFalse(db.getReminder(r.id).dismissed);

        // Opening the screen for that type of record, for this child, dismisses the reminder.
        Robolectric.buildActivity(JournalActivity.class, forChild(JournalActivity.class)).setup();
        assertTrue(db.getReminder(r.id).dismissed);

        // A fired alarm for a dismissed reminder posts no notification.
        new ReminderAlarmReceiver().onReceive(app,
                new Intent(ActivityIntents.ACTION_REMINDER, Uri.parse("reminder://" + r.id)));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(0));
    }
}
