/*
 * Runs the bottle-feeding timer on top of TimerActivity's shared timer screen. onCreate can take a
 * child from an existing event whose row id comes in the launch intent, then selects the child,
 * attaches the add button's listener and colors the screen orange. startNewTimer seeds a new
 * feeding with the last bottle's amount, inserts it as a row and keeps it in currentRecord, whose
 * id refresh hands to the Bottle2 screen. The timer id pair 2147483645/2147483641 and type 3 recur
 * in the lookup, the insert and the getters, so all of them must change together.
 */
package com.bridania.baby;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.baby.trial.R;

import java.sql.Date;

import unnamed.ActivityIntents;
import unnamed.BottleTimerClickListener;
import unnamed.CalendarUtil;
import unnamed.EventRecord;
import unnamed.VolumeUnits;

public class BottleTimerActivity extends TimerActivity {
    @Override
    final int getLayoutId() {
        // The bottle timer reuses the nap timer's layout; only texts, colors and the icon differ.
        return R.layout.nap_timer;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();
        // Only a fresh start (no saved state) reads the intent, and an id of -1 means no existing
        // event.
        if ((icicle == null) && (extras != null) && extras.containsKey("id")) {
            final long id = extras.getLong("id");
            if (id != -1) {
                Cursor cursor = db.getEntry(id);
                // An id with no matching row shows a toast and closes the screen; the return skips
                // the rest of the setup.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }

                // Columns 3 and 4 of the event cursor give this timer its child.
                childUuidLeast = cursor.getLong(3);
                childUuidMost = cursor.getLong(4);
                cursor.close();
            }
        }

        // Runs after the cursor step, so any child read from the event is already in
        // childUuidLeast and childUuidMost.
        selectCurrentChild();

        this.addButton.setOnClickListener(new BottleTimerClickListener(this));

        this.startTimeLabel.setText(R.string.started_feeding_at);
        this.titleText.setText(R.string.top_bottle);

        // The white title and orange gradient bar are applied only when isNightActive() is false.
        if (!isNightActive()) {
            this.titleText.setTextColor(Color.WHITE);
            this.findViewById(R.id.titleBar).setBackgroundResource(R.drawable.orange_gradient);
        }

        ((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.bottle);

        helpText.setText(R.string.screen_help_bottle_timer);

        backgroundView.setGradientColorStart(getResources().getColor(R.color.orange_gradient_start));
        backgroundView.setGradientColorEnd(getResources().getColor(R.color.orange_gradient_end));
        backgroundView.setBubbleColorStart(getResources().getColor(R.color.orange_gradient_start));
        backgroundView.setBubbleColorEnd(getResources().getColor(R.color.orange_gradient_end));
        backgroundView.invalidate();
    }

    @Override
    public final void startNewTimer() {
        // Looks up the previous bottle for this child with the same id pair this timer writes in
        // startNewTimer.
        final EventRecord record = db.getLastRecord(childUuidLeast, childUuidMost, 2147483645L,
            2147483641L, false, "");
        currentRecord = new EventRecord();

        final long time = System.currentTimeMillis();

        // A new feeding starts with the previous bottle's amount. Without a previous bottle it
        // starts at 100 ml for ml users and 4 oz for oz users.
        if (record != null) {
            currentRecord.amount = record.amount;
        }
        else if (getAmountType() == VolumeUnits.MILLILITERS) {
            currentRecord.amount = VolumeUnits.convertWholeAmount(100); // good default, stored in ounces
        }
        else {
            currentRecord.amount = 4; // good default
        }

        // The returned row id becomes currentRecord.id, which refresh later passes to Bottle2 as
        // the "id" extra.
        currentRecord.id = ActivityIntents.insertActivity(time, 0L, childUuidLeast, childUuidMost, null,
            2147483645L, 2147483641L, null, null,
            currentRecord.amount, this, db);
        currentRecord.startTime = time;
        // Matches getTimerType(), so the record in memory and the timer agree on the event type.
        currentRecord.type = 3;
        currentRecord.childUuidLeast = childUuidLeast;
        currentRecord.childUuidMost = childUuidMost;
    }

    @Override
    public final long getTimerIdLeast() {
        // Must equal the first id used in getLastRecord and insertActivity; otherwise new bottles
        // are not found as the last one.
        return 2147483645L;
    }

    @Override
    public final long getTimerIdMost() {
        return 2147483641L;
    }

    @Override
    final int getTimerType() {
        return 3;
    }

    @Override
    final String getTimerName() {
        return getString(R.string.bottle);
    }

    @Override
    public final void refresh() {
        // Opens the Bottle2 screen on the running record, with request code 0.
        final Intent intent = new Intent(this, Bottle2.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("id", currentRecord.id);
        startActivityForResult(intent, 0);
    }

    @Override
    final String getLastStatText() {
        final long lastEventTime;
        // The "bottleTime" preference picks the reference point: with "0" the elapsed time counts
        // from the last bottle's start, with any other value from its end.
        if (defaultPrefs.getString("bottleTime", "0").equals("0")) {
            lastEventTime = lastRecord.startTime; // start
        }
        else {
            lastEventTime = lastRecord.endTime; // end
        }

        float amount = lastRecord.amount;
        boolean metric = false;
        // The stored amount is converted with convertAmount for ml users, and the unit suffix
        // follows the same choice.
        if (getAmountType() == VolumeUnits.MILLILITERS) {
            amount = VolumeUnits.convertAmount(amount, false);
            metric = true;
        }

        // Builds two lines, e.g. "<last bottle text with elapsed time>, 4 oz" then "<date> <start>
        // - <end> (<duration>)", with the times in lower case.
        return new StringBuilder().append(getString(R.string.lastBottleText,
            CalendarUtil.formatElapsed(getResources(), System.currentTimeMillis() - lastEventTime))).append(
            ", ").append(oneDigitFormat.format(amount)).append(metric ? " ml\n" : " oz\n")
            .append(getMediumDateFormat().format(new Date(lastRecord.startTime))).append(" ").append(
                getTimeFormat().format(lastRecord.startTime).toLowerCase()).append(" - ").append(
                getTimeFormat().format(lastRecord.endTime).toLowerCase()).append(" (").append(
                CalendarUtil.formatDuration(lastRecord.endTime - lastRecord.startTime)).append(")").toString();
    }
}
