package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.bridania.baby.BottleOunceSlider;

/**
 * Dragging on the bottle sets its level: the liquid follows the finger, the amount goes in steps
 * of half an ounce or 5 ml (oz 0 to 9, ml 0 to 266), and the level settles on that amount when the
 * finger lifts.
 */
public final class OunceSliderTouchListener implements View.OnTouchListener {
    private final BottleOunceSlider slider;

    public OunceSliderTouchListener(BottleOunceSlider slider) {
        this.slider = slider;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        int full = BottleOunceSlider.getFullLine(slider);
        int zero = BottleOunceSlider.getZeroLine(slider);
        float y = Math.max(full, Math.min(zero, event.getY()));
        float amount;
        if (BottleOunceSlider.getUnit(slider) == VolumeUnits.OUNCES) {
            amount = Math.round((zero - y) / BottleOunceSlider.getStepSize(slider) * 2f) / 2f;
        } else {
            amount = Math.round((zero - y) / BottleOunceSlider.getPixelsPerUnit(slider) / 5f) * 5f;
        }
        boolean changed = amount != BottleOunceSlider.getAmount(slider);
        BottleOunceSlider.setAmountValue(slider, amount);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            BottleOunceSlider.setFixedLevel(slider, -1);
        } else {
            BottleOunceSlider.setFixedLevel(slider, y);
        }
        OunceSliderListener listener = BottleOunceSlider.getListener(slider);
        if (changed && listener != null) {
            listener.onAmountChanged(amount);
        }
        slider.invalidate();
        return true;
    }
}
