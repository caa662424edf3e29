/*
 * Opens NurseActivity for a new entry when clicked. It passes the current child's UUID halves and
 * waits for a result with request code 0.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.NurseActivity;
import com.bridania.baby.NurseTimerActivity;

public final class NurseStartListener implements View.OnClickListener {
    private NurseTimerActivity activity;

    public NurseStartListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, NurseActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("new", true);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);

        activity.startActivityForResult(intent, 0);
    }
}
