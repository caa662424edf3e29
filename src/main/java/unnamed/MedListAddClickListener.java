/*
 * Shows dialog 4 of MedListActivity when its view is clicked.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.MedListActivity;

public final class MedListAddClickListener implements View.OnClickListener {
    private MedListActivity activity;

    public MedListAddClickListener(MedListActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(4);
    }
}
