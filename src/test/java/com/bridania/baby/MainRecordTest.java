/*
 * Tests the main screen's context menu on a record in the day list, mainly the different delete
 * paths. pick builds the menu just as a long press would, checks that the chosen item exists, and
 * then selects it. press answers the confirmation dialog and idles the looper, after which each
 * test checks the store and the shown list. Records come from MainScreenBase and its parent
 * helpers, and open() must run before pick.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.widget.AdapterView.AdapterContextMenuInfo;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.bridania.baby.trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.EventRecord;
import unnamed.TimerSession;

/** The record context menu, and the delete paths of Main4.applyRecordUpdate. */
@RunWith(RobolectricTestRunner.class)
public class MainRecordTest extends MainScreenBase {

    /**
     * Linear search of the shown day's adapter by record id; -1 means the record is no longer
     * listed.
     */
    int positionOf(long id) {
        ActivitiesView day = shownDay();
        for (int i = 0; i < day.adapter.getCount(); i++)
            if (((EventRecord) day.adapter.getItem(i)).id == id)
                return i;
        return -1;
    }

    /** Long-presses the record's row and picks a menu item; returns the menu. */
    ContextMenu pick(long id, int item) {
        ActivitiesView day = shownDay();
        // Position and id make up the menu info, so the handlers can find the record.
        final AdapterContextMenuInfo info = new AdapterContextMenuInfo(day.listView, positionOf(id), id);
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        // Building the menu first makes the test fail when an item is not offered for this record,
        // such as item 2 on a running timer.
        main.onCreateContextMenu(menu, day.listView, info);
        assertNotNull("menu item " + item, menu.findItem(item));
        main.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        return menu;
    }

    void press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        // The short idle lets work posted by the click run before the test asserts.
        idle(10);
    }

    /** Edit opens the editor; delete asks, then removes the record from the store and the list. */
    @Test
    public void contextMenuEditsAndDeletes() {
        long now = System.currentTimeMillis();
        // A record from an hour ago makes the fourth label show elapsed time instead of its
        // default text.
        long diaper = record(now - HOUR, now - HOUR, 2147483643L, 2147483639L, "1", 0);
        open();
        assertTrue(!label(3).getText().toString().equals(main.getString(R.string.top_diaper)));
        // Item 1 opens the record's editor; item 2 asks before deleting.
        pick(diaper, 1);
        assertEquals(Diaper.class.getName(), screenOf(nextStarted()));
        pick(diaper, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getRecord(diaper));
        assertEquals(-1, positionOf(diaper));
    }

    TimerSession feeding() {
        long start = todayAt(1);
        TimerSession s = db.startSession(1, childL, childM, start, RuntimeEnvironment.getApplication());
        // Sets fixed times: the first side ends 10 minutes after the start, and the second runs
        // from 11 min 40 s to 20 minutes. With active set to false the session is saved as
        // finished.
        s.startEvent.endTime = start + 600000;
        s.endEvent.startTime = start + 700000;
        s.endEvent.endTime = start + 1200000;
        s.active = false;
        db.saveSession(s, RuntimeEnvironment.getApplication());
        return s;
    }

    /** Nursing, "this side": only that side is cleared (start and end -1); the other side and the session stay. */
    @Test
    public void nursingThisSideClearsOneSide() {
        TimerSession s = feeding();
        open();
        pick(s.startEvent.id, 2);
        // The neutral button deletes only the pressed side. That side is kept in the store with
        // start and end set to -1 and is hidden from the list.
        press(DialogInterface.BUTTON_NEUTRAL);
        EventRecord left = db.getRecord(s.startEvent.id);
        assertEquals(-1, left.startTime);
        assertEquals(-1, left.endTime);
        assertEquals(s.endEvent.startTime, db.getRecord(s.endEvent.id).startTime);
        assertEquals(-1, positionOf(s.startEvent.id));
        assertTrue(positionOf(s.endEvent.id) >= 0);
    }

    /** Nursing, "whole feeding": the session and both sides go. */
    @Test
    public void nursingWholeFeedingDeletesSession() {
        TimerSession s = feeding();
        open();
        pick(s.endEvent.id, 2);
        // Pressing either side and choosing the positive button removes the session and both of
        // its records.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getRecord(s.startEvent.id));
        assertNull(db.getRecord(s.endEvent.id));
        assertNull(db.sessionOf(s.startEvent.id));
        assertEquals(0, shownDay().adapter.getCount());
    }

    /** Growth: a deleted measurement is zeroed; once all three are zero the triple is deleted. */
    @Test
    public void growthTripleGoesWhenAllZero() {
        long t = todayAt(1);
        // Three records at one instant with amounts 5, 50 and 0, treated as one measurement set.
        long weight = record(t, t, 2147483610L, 2147483610L, null, 5f);
        long height = record(t, t, 2147483609L, 2147483609L, null, 50f);
        long head = record(t, t, 2147483608L, 2147483608L, null, 0f);
        open();
        pick(weight, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // The first delete only zeroes the amount. The record stays stored but leaves the list,
        // since the head record still exists with amount 0.
        assertEquals(0f, db.getRecord(weight).amount, 0f);
        assertNotNull(db.getRecord(head));
        assertEquals(-1, positionOf(weight));
        pick(height, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        // Once the height is zeroed as well, all three amounts are 0, so the whole set is deleted.
        assertNull(db.getRecord(weight));
        assertNull(db.getRecord(height));
        assertNull(db.getRecord(head));
        assertEquals(0, shownDay().adapter.getCount());
    }

    /** A running nap: "view timer" opens the nap timer, "cancel timer" deletes the running record. */
    @Test
    public void runningTimerViewAndCancel() {
        // End time 0 marks the nap as still running, so item 1 opens the timer and no item 2 is
        // offered.
        long nap = record(System.currentTimeMillis() - 600000, 0, 2147483646L, 2147483642L, null, 0);
        open();
        ContextMenu menu = pick(nap, 1);
        assertNull(menu.findItem(2));
        assertEquals(NapTimerActivity.class.getName(), screenOf(nextStarted()));
        // Item 5 cancels the timer: after confirmation the running record is deleted, not kept.
        pick(nap, 5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getRecord(nap));
        assertEquals(-1, positionOf(nap));
    }
}
