/*
 * Starts PumpActivity for a new entry of the pump timer's child and waits for its result under
 * request code 0.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.PumpActivity;
import com.bridania.baby.PumpTimerActivity;

/**
 * "+" on the pump timer: a new pumping entry for the mom profile.
 */
public final class PumpTimerAddClickListener implements View.OnClickListener {
    private PumpTimerActivity activity;

    public PumpTimerAddClickListener(PumpTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, PumpActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The child's UUID is passed as its least and most significant halves, so both extras are
        // needed to rebuild it.
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        activity.startActivityForResult(intent, 0);
    }
}
