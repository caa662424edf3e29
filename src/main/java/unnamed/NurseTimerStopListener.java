/*
 * Dialog button listener that opens the nurse editor of the stored NurseTimerActivity.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerStopListener implements DialogInterface.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerStopListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NurseTimerActivity.openNurseEditor(activity);
    }
}
