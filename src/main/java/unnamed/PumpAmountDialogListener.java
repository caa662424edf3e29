package unnamed;

import com.bridania.baby.MyActivity;
import com.bridania.baby.PumpActivity;

/**
 * The amount typed in the pumping screen's dialog: stored on the selected side, shown on the
 * slider and the button.
 */
public final class PumpAmountDialogListener implements AmountListener {
    private final PumpActivity activity;

    public PumpAmountDialogListener(PumpActivity act) {
        activity = act;
    }

    @Override
    public void onAmountSet(float amount, int unit) {
        activity.current.amount = activity.toStorageUnit(amount);
        activity.ounceSlider.setAmount(amount, activity.entryType);
        activity.ounceSlider.invalidate();
        activity.ounceButton.setText(MyActivity.oneDigitFormat.format(amount)
                + (activity.entryType == VolumeUnits.MILLILITERS ? " ml" : " oz"));
    }
}
