/*
 * Opens OtherEntryActivity for a new entry of this timer's type. It passes the child's id halves
 * and the type id as extras, and starts it with request code 0 to get a result back.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherTimerActivity;

/**
 * "+" on a custom activity's timer: a new entry of that type for the selected child.
 */
public final class OtherTimerAddClickListener implements View.OnClickListener {
    private OtherTimerActivity activity;

    public OtherTimerAddClickListener(OtherTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, OtherEntryActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("new", true);
        // The child UUID travels as its two long halves, least significant first.
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        intent.putExtra("otherId", activity.typeId);
        activity.startActivityForResult(intent, 0);
    }
}
