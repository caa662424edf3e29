/*
 * Starts the bottle entry screen as a new entry for the child whose id (two longs) the timer
 * activity holds, with request code 0 so the timer screen receives the result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.Bottle2;
import com.bridania.baby.BottleTimerActivity;

/**
 * "+" on the bottle timer: a new bottle entry for the selected child.
 */
public final class BottleTimerClickListener implements View.OnClickListener {
    private BottleTimerActivity activity;

    public BottleTimerClickListener(BottleTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, Bottle2.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        activity.startActivityForResult(intent, 0);
    }
}
