/*
 * Starts a new nap entry from NapTimerActivity, unless the trial has expired. The Nap3 screen is
 * opened for a result and receives the child's UUID halves.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.Nap3;
import com.bridania.baby.NapTimerActivity;

public final class NapTimerStartListener implements View.OnClickListener {
    private NapTimerActivity activity;

    public NapTimerStartListener(NapTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        // While the trial is expired, a click does nothing.
        if (activity.isTrialExpired())
            return;

        // The flag is cleared before the new screen is started.
        activity.showAnimation = false;
        Intent intent = new Intent(activity, Nap3.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        activity.startActivityForResult(intent, 0);
    }
}
