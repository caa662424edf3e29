/*
 * Answers the restore confirmation by starting a background DataTask on the preferences screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.EditPreferences;

/**
 * Yes on the restore confirmation: starts the restore of the backup.
 */
public final class ImportConfirmListener implements DialogInterface.OnClickListener {
    private final EditPreferences activity;

    public ImportConfirmListener(EditPreferences activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The database instance is put on the screen before the task starts; dialog and which are
        // ignored, so any button given this listener starts the restore.
        activity.backupHelper = ActivityDatabase.getInstance(activity);
        activity.restoreTask = new DataTask(activity);
        activity.restoreTask.execute();
    }
}
