package unnamed;

import android.view.View;

import com.bridania.baby.PumpTimerActivity;

/**
 * The pump timer's cancel button: asks for confirmation (dialog 4) while a session runs.
 */
public final class PumpTimerCancelClickListener implements View.OnClickListener {
    private PumpTimerActivity activity;

    public PumpTimerCancelClickListener(PumpTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        if (activity.session != null)
            activity.showDialog(4);
    }
}
