/*
 * When the search UI is dismissed, shows the switching-sides prompt if the current record has
 * ended.
 */
package unnamed;

import android.app.SearchManager;

import com.bridania.baby.NurseTimerActivity;

public final class NurseTimerDismissListener implements SearchManager.OnDismissListener {
    private NurseTimerActivity activity;

    public NurseTimerDismissListener(NurseTimerActivity act) {
        activity = act;
    }

    @Override
    public final void onDismiss() {
        if (activity.currentRecord != null && activity.currentRecord.endTime != 0)
            NurseTimerActivity.showSwitchingSidesPrompt(activity);
    }
}
