/*
 * Reports a database load failure on a MyActivity. Because it is a Runnable, it can be posted to
 * run later.
 */
package unnamed;

import android.database.sqlite.SQLiteException;

import com.bridania.baby.MyActivity;

public final class DatabaseErrorRunnable implements Runnable {
    private MyActivity activity;
    private SQLiteException error;

    public DatabaseErrorRunnable(MyActivity activity, SQLiteException e) {
        this.activity = activity;
        this.error = e;
    }

    @Override
    public final void run() {
        // The error is stored through the static setter before dialog 12 is shown.
        MyActivity.setLoadError(activity, error);
        activity.showDialog(12);
    }
}
