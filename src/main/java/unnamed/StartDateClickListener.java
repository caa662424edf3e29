package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Opens the start date picker (dialog 1) of a timer or entry screen.
 */
public final class StartDateClickListener implements View.OnClickListener {
    private Activity activity;

    public StartDateClickListener(Activity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(1);
    }
}
