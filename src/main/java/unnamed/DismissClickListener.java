package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.AddChild;

/**
 * Confirms AddChild's delete dialog: the child is deleted and the screen closes.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {
    private final AddChild activity;

    public DismissClickListener(AddChild activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.onDeleteConfirmed();
    }
}
