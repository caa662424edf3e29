package unnamed;

import com.bridania.baby.MyActivity;
import com.bridania.baby.PumpActivity;

/**
 * The pumping screen's bottle slider: the dragged amount is stored on the selected side.
 */
public final class PumpSliderListener implements OunceSliderListener {
    private final PumpActivity activity;

    public PumpSliderListener(PumpActivity act) {
        activity = act;
    }

    @Override
    public void onAmountChanged(float amount) {
        activity.current.amount = activity.toStorageUnit(amount);
        activity.ounceButton.setText(MyActivity.oneDigitFormat.format(amount)
                + (activity.entryType == VolumeUnits.MILLILITERS ? " ml" : " oz"));
    }
}
