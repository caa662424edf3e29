package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Opens the start time picker (dialog 2) of a timer or entry screen.
 */
public final class StartTimeClickListener implements View.OnClickListener {
    private Activity activity;

    public StartTimeClickListener(Activity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(2);
    }
}
