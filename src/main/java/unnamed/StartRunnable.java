package unnamed;

import com.bridania.baby.StartActivity;

/**
 * Goes on with the start after the upgrade: opens the database, then routes to child setup or
 * the main screen.
 */
public final class StartRunnable implements Runnable {
    private final StartActivity activity;

    public StartRunnable(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        activity.initDatabase();
        if (activity.getDatabase() != null)
            activity.openChildSetupOrMain();
    }
}
