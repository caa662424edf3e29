package unnamed;

/**
 * Told the amount a BottleOunceSlider was dragged to, in the slider's unit.
 */
public interface OunceSliderListener {
    void onAmountChanged(float amount);
}
