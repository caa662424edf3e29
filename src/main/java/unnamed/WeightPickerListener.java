package unnamed;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.trial.R;

/**
 * The weight picked in the growth screen's weight dialog (5): kept with its unit and shown on the
 * weight button.
 */
public final class WeightPickerListener implements AmountListener {
    private final GrowthEntryActivity activity;

    public WeightPickerListener(GrowthEntryActivity act) {
        activity = act;
    }

    @Override
    public void onAmountSet(float amount, int unit) {
        activity.amount = amount;
        activity.entryType = unit;
        activity.weightButton.setText(GrowthEntryActivity.formatWeight(activity, activity.amount,
                activity.entryType, R.string.growth_text, R.string.growth_weight_text));
    }
}
