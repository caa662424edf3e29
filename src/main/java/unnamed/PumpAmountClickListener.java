package unnamed;

import android.view.View;

import com.bridania.baby.PumpActivity;

/**
 * The pumping screen's amount button: opens the amount dialog (5) for the selected side.
 */
public final class PumpAmountClickListener implements View.OnClickListener {
    private final PumpActivity activity;

    public PumpAmountClickListener(PumpActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(5);
    }
}
