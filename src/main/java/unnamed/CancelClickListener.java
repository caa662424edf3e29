package unnamed;

import android.view.View;

import com.bridania.baby.EntryActivity;

/**
 * The cancel button of a new entry: closes the screen without storing anything.
 */
public final class CancelClickListener implements View.OnClickListener {
    private final EntryActivity activity;

    public CancelClickListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.active = false;
        activity.finish();
    }
}
