/*
 * Click handler that asks Bottle2 to show its dialog with id 5; the clicked view is ignored.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.Bottle2;

/**
 * Bottle2's amount button: opens the amount dialog (5).
 */
public final class OzButtonClickListener implements View.OnClickListener {
    private final Bottle2 activity;

    public OzButtonClickListener(Bottle2 act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(5);
    }
}
