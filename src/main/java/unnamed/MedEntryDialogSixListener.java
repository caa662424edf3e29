package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

/**
 * Opens dialog 6 on MedEntryActivity when clicked.
 */
public final class MedEntryDialogSixListener implements View.OnClickListener {
    private MedEntryActivity activity;

    public MedEntryDialogSixListener(MedEntryActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(6);
    }
}
