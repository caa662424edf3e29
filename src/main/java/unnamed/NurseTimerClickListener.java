/*
 * Picks a dialog when the nurse timer is clicked while a record is running.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerClickListener implements View.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerClickListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        // With no record, or with a record that already has an end time, nothing happens.
        if (activity.currentRecord == null || activity.currentRecord.endTime != 0)
            return;

        // Dialog 4 is shown when either event has equal start and end times; otherwise dialog 5 is
        // shown.
        if (activity.session.startEvent.startTime == activity.session.startEvent.endTime
                || activity.session.endEvent.startTime == activity.session.endEvent.endTime)
            activity.showDialog(4);
        else
            activity.showDialog(5);
    }
}
