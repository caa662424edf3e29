package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerRefreshListener implements DialogInterface.OnClickListener {
    private NurseTimerActivity activity;

    public NurseTimerRefreshListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.cancelCurrentTimer();
    }
}
