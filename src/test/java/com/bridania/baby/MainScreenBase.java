package com.bridania.baby;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared set-up of the main-screen tests: EntryTestBase's child, Main4 opened as StartActivity opens it. */
abstract class MainScreenBase extends EntryTestBase {
    ActivityController<Main4> controller;
    Main4 main;

    @After
    public void close() {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
    }

    long[] addChild(String name) {
        Cursor c = db.getChildById(db.insertChild(name, null, 0, System.currentTimeMillis() - 30 * DAY, 1));
        long[] uuid = { c.getLong(4), c.getLong(5) };
        c.close();
        return uuid;
    }

    static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Launches the app: StartActivity routes to the main screen, which is then opened with its intent. */
    Main4 open() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        if (next == null || !Main4.class.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("StartActivity did not open Main4: " + next);
        controller = Robolectric.buildActivity(Main4.class, next).setup();
        main = controller.get();
        shownDay();
        return main;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a page slide of the span end (the settle steps on frames), so the pages rotate. */
    static void settle(ThreeViewSpan span) {
        for (int i = 0; i < 4; i++) {
            span.computeScroll();
            idle(60);
        }
    }

    /** The day list on screen, once its records are loaded and shown. */
    ActivitiesView shownDay() {
        return loaded((ActivitiesView) main.getSpanView().getChildAt(1));
    }

    static ActivitiesView loaded(ActivitiesView v) {
        for (int i = 0; i < 500 && (v.loading || v.adapter == null); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (v.loading || v.adapter == null)
            throw new AssertionError("day list not loaded");
        idle(400);
        return v;
    }

    /** Top-row button i. */
    View button(int i) {
        return ((LinearLayout) main.findViewById(R.id.buttonLayout)).getChildAt(i);
    }

    /** The label under top-row button i, once its pending change is applied (the slide-up ended). */
    TextView label(int i) {
        main.onTimeTick(System.currentTimeMillis());
        TextView t = (TextView) ((LinearLayout) main.findViewById(R.id.textLayout)).getChildAt(i);
        if (t.getAnimation() != null)
            main.onAnimationEnd(t.getAnimation());
        return t;
    }

    Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    static String screenOf(Intent i) {
        return i.getComponent().getClassName();
    }
}
