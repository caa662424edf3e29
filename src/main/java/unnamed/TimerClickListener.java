package unnamed;

import android.view.View;

import com.bridania.baby.TimerActivity;

/**
 * The start/stop button of a single-record timer. Stopping ends the running record now, saves
 * it and opens its entry screen; the record is dropped so the next load reads the store again.
 */
public final class TimerClickListener implements View.OnClickListener {
    private TimerActivity activity;

    public TimerClickListener(TimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        EventRecord record = activity.currentRecord;
        if (record == null || record.endTime != 0) {
            activity.startNewTimer();
        } else {
            record.notes = activity.notesEdit.getText().toString();
            record.endTime = System.currentTimeMillis();
            activity.saveRecord();
            activity.refresh();
            activity.currentRecord = null;
        }
        activity.updateTimerState();
    }
}
