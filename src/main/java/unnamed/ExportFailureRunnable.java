package unnamed;

import android.app.Activity;

/** The export file could not be created: the same alert as a storage warning. */
public class ExportFailureRunnable extends StorageWarningRunnable {
    public ExportFailureRunnable(Activity activity, int titleResId, int messageResId) {
        super(activity, titleResId, messageResId);
    }
}
