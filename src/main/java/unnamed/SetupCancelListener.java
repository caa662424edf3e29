package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.AddChildSetupActivity;

/**
 * "Add another" in the saved dialog: clears the form for the next child.
 */
public final class SetupCancelListener implements DialogInterface.OnClickListener {
    private final AddChildSetupActivity activity;

    public SetupCancelListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dobMillis = 0;
        activity.sexCode = 0;
        activity.picUri = null;
        activity.populate("", 0, null, 0);
    }
}
