package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

/**
 * Opens the reminder interval dialog (dialog 6) of MedEntryActivity when clicked.
 */
public final class ReminderLengthClickListener implements View.OnClickListener {
    private MedEntryActivity activity;

    public ReminderLengthClickListener(MedEntryActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(6);
    }
}
