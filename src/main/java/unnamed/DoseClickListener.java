package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

/**
 * Opens the dose dialog (dialog 5) of MedEntryActivity when clicked.
 */
public final class DoseClickListener implements View.OnClickListener {
    private MedEntryActivity activity;

    public DoseClickListener(MedEntryActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(5);
    }
}
