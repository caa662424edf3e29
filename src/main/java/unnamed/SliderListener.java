package unnamed;

import com.bridania.baby.Bottle2;
import com.bridania.baby.MyActivity;

/**
 * The bottle slider of Bottle2: the dragged amount becomes the entry's amount and the button text.
 */
public final class SliderListener implements OunceSliderListener {
    private final Bottle2 activity;

    public SliderListener(Bottle2 act) {
        activity = act;
    }

    @Override
    public void onAmountChanged(float amount) {
        activity.amount = amount;
        activity.ozButton.setText(MyActivity.oneDigitFormat.format(amount)
                + (activity.entryType == VolumeUnits.MILLILITERS ? " ml" : " oz"));
    }
}
