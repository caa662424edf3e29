/*
 * Stores a typed head circumference and its unit on the growth entry screen, then relabels the
 * head button from the stored fields.
 */
package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.trial.R;

/**
 * The head circumference typed in the growth screen's head dialog (7).
 */
public final class HeadValueListener implements AmountListener {
    private final GrowthEntryActivity activity;

    public HeadValueListener(GrowthEntryActivity act) {
        activity = act;
    }

    @Override
    public void onAmountSet(float amount, int unit) {
        // Both fields are set before formatting because formatHead is given the fields just
        // written; no range check happens here.
        activity.headAmount = amount;
        activity.headAmountType = unit;
        activity.headButton.setText(GrowthEntryActivity.formatHead(activity, activity.headAmount,
                activity.headAmountType, R.string.growth_text));
    }
}
