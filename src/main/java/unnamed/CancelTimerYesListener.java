/*
 * Confirming button of a timer dialog that calls the timer activity's cancelCurrentTimer, whatever
 * dialog or button index arrives.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.TimerActivity;

public final class CancelTimerYesListener implements DialogInterface.OnClickListener {
    private TimerActivity activity;

    public CancelTimerYesListener(TimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.cancelCurrentTimer();
    }
}
