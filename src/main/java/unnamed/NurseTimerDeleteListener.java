/*
 * Dialog button listener that calls NurseTimerActivity.cancelCurrentSide for the stored activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerDeleteListener implements DialogInterface.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerDeleteListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NurseTimerActivity.cancelCurrentSide(activity);
    }
}
