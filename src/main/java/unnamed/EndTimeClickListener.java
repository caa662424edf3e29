package unnamed;

import android.view.View;

import com.bridania.baby.EntryActivity;

/**
 * Opens the end time picker (dialog 3) of an entry screen in night mode.
 */
public final class EndTimeClickListener implements View.OnClickListener {
    private final EntryActivity activity;

    public EndTimeClickListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View view) {
        activity.showDialog(3);
    }
}
