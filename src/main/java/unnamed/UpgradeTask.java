package unnamed;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.bridania.baby.MyActivity;
import com.bridania.baby.StartActivity;
import com.bridania.baby.trial.R;

/**
 * Upgrades the stored data to the installed version behind a progress dialog: opening the
 * database runs its schema upgrade, then the new version is stored and the start goes on.
 */
public final class UpgradeTask extends AsyncTask<Void, Void, Boolean> {
    private final StartActivity activity;

    public UpgradeTask(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = ProgressDialog.show(activity, null,
                activity.getString(R.string.upgrading), true, false);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            ActivityDatabase.getInstance(activity);
        } catch (SQLiteException e) {
            ErrorLog.log(e);
            return Boolean.FALSE;
        }
        if (isCancelled())
            return Boolean.FALSE;
        SharedPreferences prefs = MyActivity.prefsFor(activity);
        prefs.edit().putInt("version", activity.currentVersion).commit();
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean done) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
        // a failed open is shown by initDatabase (dialog 12)
        activity.handler.post(activity.startRunnable);
    }
}
