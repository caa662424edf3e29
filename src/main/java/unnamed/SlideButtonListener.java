package unnamed;

import android.view.View;
import android.widget.GridView;

import com.bridania.baby.Main4;

/**
 * The "more" button of Main4: slides the grid of the other buttons down over the dimmed day list,
 * which then takes no touches (a touch on it closes the grid); a second press closes the grid.
 */
public class SlideButtonListener implements View.OnClickListener {
    private final Main4 activity;

    public SlideButtonListener(Main4 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GridView grid = Main4.getSlideGrid(activity);
        if (grid.getVisibility() == View.VISIBLE) {
            Main4.hideSlide(activity);
            return;
        }
        grid.setVisibility(View.VISIBLE);
        grid.startAnimation(Main4.getSlideDownAnim(activity));
        View dim = Main4.getDimView(activity);
        dim.setVisibility(View.VISIBLE);
        dim.startAnimation(Main4.getAlphaInAnim(activity));
        activity.childSlider.setFocusable(false);
        activity.threeViewSpan.setFocusable(false);
        activity.childSlider.setEnabled(false);
        activity.threeViewSpan.setEnabled(false);
    }
}
