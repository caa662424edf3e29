/*
 * Dialog button handler that switches the feeding side through NurseTimerActivity's static
 * toggleSide, passing the activity it was built with; the button index is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerSwitchSidesListener implements DialogInterface.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerSwitchSidesListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        NurseTimerActivity.toggleSide(activity);
    }
}
