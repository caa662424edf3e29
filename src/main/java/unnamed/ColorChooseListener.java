package unnamed;

import android.view.View;

import com.bridania.baby.AddChild;

/**
 * The colour button and swatch open the colour picker (dialog 2).
 */
public final class ColorChooseListener implements View.OnClickListener {
    private final AddChild activity;

    public ColorChooseListener(AddChild activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(2);
    }
}
