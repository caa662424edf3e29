/*
 * Stores a typed height and its unit on the growth entry screen, then relabels the height button
 * from those stored fields.
 */
package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.trial.R;

/**
 * The height typed in the growth screen's height dialog (6).
 */
public final class HeightValueListener implements AmountListener {
    private final GrowthEntryActivity activity;

    public HeightValueListener(GrowthEntryActivity act) {
        activity = act;
    }

    @Override
    public void onAmountSet(float amount, int unit) {
        // Both fields are set before formatting because formatHeight is given the fields just
        // written; the values are kept as the dialog gave them.
        activity.heightAmount = amount;
        activity.heightAmountType = unit;
        activity.heightButton.setText(GrowthEntryActivity.formatHeight(activity, activity.heightAmount,
                activity.heightAmountType, R.string.growth_text));
    }
}
