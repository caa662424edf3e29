package unnamed;

import com.bridania.baby.EditPreferences;

/**
 * Posted by EditPreferences.showProgress: shows the progress dialog once the delay has passed,
 * if the task is still running, so that a quick task shows no dialog at all.
 */
public final class ProgressTimeoutRunnable implements Runnable {
    private final EditPreferences activity;

    public ProgressTimeoutRunnable(EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressShowing && activity.progressDialog != null && !activity.isFinishing()
                && !activity.progressDialog.isShowing())
            activity.progressDialog.show();
    }
}
