package unnamed;

import android.content.Intent;

/**
 * The screen that hosts day lists (ActivitiesView): it opens the editors of their records.
 */
public interface ActivitiesHost extends SpanNavigator {
    boolean isTrialExpired();

    ActivityDatabase getDatabase();

    void startActivityForResult(Intent intent, int requestCode);

    void showDialog(int id);
}
