package unnamed;

import android.view.View;

import com.bridania.baby.AddChildSetupActivity;

/**
 * The date-of-birth button: opens the date picker (dialog 1).
 */
public final class DobClickListener implements View.OnClickListener {
    private final AddChildSetupActivity activity;

    public DobClickListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(1);
    }
}
