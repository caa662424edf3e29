/*
 * Dialog button handler that cancels the activity's current nurse timer, whichever button was
 * pressed; it reads nothing from the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerCancelFeedingListener implements DialogInterface.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerCancelFeedingListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.cancelCurrentTimer();
    }
}
