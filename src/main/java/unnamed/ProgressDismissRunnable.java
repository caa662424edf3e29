package unnamed;

import com.bridania.baby.EditPreferences;

/**
 * Ends the progress of a backup or restore: the dialog closes, or is never shown.
 */
public final class ProgressDismissRunnable implements Runnable {
    private final EditPreferences activity;

    public ProgressDismissRunnable(EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.progressShowing = false;
        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();
    }
}
