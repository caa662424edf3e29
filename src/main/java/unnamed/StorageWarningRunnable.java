package unnamed;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Tells the user that external storage cannot be used: an alert with the given title and
 * message. Posted to the UI thread by TimeTicks.
 */
public class StorageWarningRunnable implements Runnable {
    private final Activity activity;
    private final int titleResId;
    private final int messageResId;

    public StorageWarningRunnable(Activity activity, int titleResId, int messageResId) {
        this.activity = activity;
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    public void run() {
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(messageResId)
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
