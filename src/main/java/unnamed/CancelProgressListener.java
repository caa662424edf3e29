/*
 * Calls cancel(true) on whichever backup or restore task exists, then dismisses the progress
 * dialog. A cancelled BackupTask then closes through onCancelled and shows no message.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EditPreferences;

/**
 * Cancel on the backup / restore progress dialog: stops the running task.
 */
public final class CancelProgressListener implements DialogInterface.OnClickListener {
    private final EditPreferences activity;

    public CancelProgressListener(EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (activity.backupTask != null)
            activity.backupTask.cancel(true);
        if (activity.restoreTask != null)
            activity.restoreTask.cancel(true);
        EditPreferences.postProgressDismiss(activity);
    }
}
