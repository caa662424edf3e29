package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.AddChildSetupActivity;

/**
 * "Done" in the saved dialog: ends the setup with RESULT_OK.
 */
public final class SetupDoneListener implements DialogInterface.OnClickListener {
    private final AddChildSetupActivity activity;

    public SetupDoneListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishSetup();
    }
}
