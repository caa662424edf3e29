/*
 * Backs up the database in a fixed order. onPreExecute shows the progress dialog. doInBackground
 * runs off the UI thread and copies the database into a temporary file next to the target,
 * publishing percentages as it goes. onProgressUpdate moves the dialog's bar. onPostExecute (or
 * onCancelled) dismisses the dialog, and only onPostExecute shows the resulting message.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.trial.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Backup: copies the database file (ActivityDatabase.NAME) to backupFile() on external storage,
 * behind the settings screen's progress dialog. The result is the id of the message shown.
 */
public class BackupTask extends AsyncTask<Void, Integer, Integer> {
    final EditPreferences activity;

    public BackupTask(EditPreferences activity) {
        this.activity = activity;
    }

    /** Where the backup is kept, and where the restore reads it. */
    public static File backupFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), "BabyTracker"), ActivityDatabase.NAME);
    }

    @Override
    protected void onPreExecute() {
        EditPreferences.showProgress(activity, activity.getString(R.string.backup_progress));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Without mounted external storage, no file is touched and only the message id is
        // returned.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return R.string.export_no_storage;
        File target = backupFile();
        // The copy goes to a temporary file, so a failed or cancelled copy never replaces an
        // existing backup.
        File temp = new File(target.getPath() + ".tmp");
        try {
            // The checkpoint runs before the source's size and bytes are read.
            activity.backupHelper.checkpoint();
            target.getParentFile().mkdirs();
            File source = activity.getDatabasePath(ActivityDatabase.NAME);
            // total is at least 1, so an empty database cannot divide by zero. For example, 4096
            // of 8192 bytes gives 50.
            long total = Math.max(1L, source.length()), done = 0;
            InputStream in = new FileInputStream(source);
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // The loop ends at end of stream or as soon as the task is cancelled.
                while ((n = in.read(buffer)) > 0 && !isCancelled()) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress((int) (done * 100 / total));
                }
            } finally {
                in.close();
                out.close();
            }
            // A cancelled copy, an old backup that cannot be deleted, or a failed rename all
            // remove the temporary file and report failure.
            if (isCancelled() || (target.exists() && !target.delete()) || !temp.renameTo(target)) {
                temp.delete();
                return R.string.backup_failed;
            }
            return R.string.backup_done;
        } catch (IOException e) {
            temp.delete();
            return R.string.backup_failed;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the percentage, and the dialog may already be gone.
        if (activity.progressDialog != null)
            activity.progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer message) {
        EditPreferences.postProgressDismiss(activity);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task ends here instead of onPostExecute, so it shows no message.
        EditPreferences.postProgressDismiss(activity);
    }
}
