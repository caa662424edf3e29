package unnamed;

import android.database.SQLException;
import android.os.Environment;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.trial.R;

import java.io.File;

/**
 * Restore: brings the data of the backup file (BackupTask.backupFile()) back into the database,
 * behind the settings screen's progress dialog, reporting as BackupTask does. The result is
 * the id of the message shown.
 */
public final class DataTask extends BackupTask {
    public DataTask(EditPreferences activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        EditPreferences.showProgress(activity, activity.getString(R.string.restore_progress));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return R.string.export_no_storage;
        File backup = BackupTask.backupFile();
        if (!backup.isFile())
            return R.string.restore_missing;
        publishProgress(10);
        if (isCancelled())
            return R.string.restore_failed;
        try {
            activity.backupHelper.restoreFrom(backup);
        } catch (SQLException e) {
            return R.string.restore_failed;
        }
        publishProgress(100);
        return R.string.restore_done;
    }
}
