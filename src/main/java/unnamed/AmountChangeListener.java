package unnamed;

import com.bridania.baby.Bottle2;
import com.bridania.baby.MyActivity;

/**
 * The amount typed in Bottle2's amount dialog: the entry's amount, the slider level and the button
 * text follow it.
 */
public final class AmountChangeListener implements AmountListener {
    private final Bottle2 activity;

    public AmountChangeListener(Bottle2 act) {
        activity = act;
    }

    @Override
    public void onAmountSet(float amount, int unit) {
        activity.amount = amount;
        activity.ozSlider.setAmount(amount, activity.entryType);
        activity.ozSlider.invalidate();
        activity.ozButton.setText(MyActivity.oneDigitFormat.format(amount)
                + (activity.entryType == VolumeUnits.MILLILITERS ? " ml" : " oz"));
    }
}
