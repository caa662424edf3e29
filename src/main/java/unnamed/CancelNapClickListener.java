package unnamed;

import android.view.View;

import com.bridania.baby.TimerActivity;

/**
 * The cancel button: asks for confirmation (dialog 4) while a timer runs.
 */
public final class CancelNapClickListener implements View.OnClickListener {
    private TimerActivity activity;

    public CancelNapClickListener(TimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        if (activity.currentRecord != null && activity.currentRecord.endTime == 0)
            activity.showDialog(4);
    }
}
