/*
 * Holds the setup activity and, on any click, only calls its showDialog; the view argument is
 * unused, so one instance could serve several views.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.AddChildSetupActivity;

/**
 * The child's picture: opens the picture chooser (dialog 20).
 */
public final class PicClickListener implements View.OnClickListener {
    private final AddChildSetupActivity activity;

    public PicClickListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDialog(20);
    }
}
