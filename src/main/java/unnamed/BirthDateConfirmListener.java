package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.GrowthEntryActivity;

/**
 * "No" to choosing another date in the before-birth warning (dialog 8): the date is kept.
 */
public final class BirthDateConfirmListener implements DialogInterface.OnClickListener {
    private final GrowthEntryActivity activity;

    public BirthDateConfirmListener(GrowthEntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GrowthEntryActivity.continueDateUpdate(activity);
    }
}
