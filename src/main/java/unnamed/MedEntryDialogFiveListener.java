package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

/**
 * Opens dialog 5 on MedEntryActivity when clicked.
 */
public final class MedEntryDialogFiveListener implements View.OnClickListener {
    private MedEntryActivity activity;

    public MedEntryDialogFiveListener(MedEntryActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(5);
    }
}
