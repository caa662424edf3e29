/*
 * Shows the add-activity dialog of OtherListActivity when the view is clicked.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.OtherListActivity;

public final class OtherListAddClickListener implements View.OnClickListener {
    private OtherListActivity activity;

    public OtherListAddClickListener(OtherListActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(OtherListActivity.ADD_ACTIVITY_ID);
    }
}
