package unnamed;

import android.view.View;

import com.bridania.baby.AddChild;
import com.bridania.baby.trial.R;

/**
 * AddChild's save button: a new child is inserted, an existing one saved; then the screen closes.
 */
public final class ChildSaveClickListener implements View.OnClickListener {
    private final AddChild activity;

    public ChildSaveClickListener(AddChild activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isNew) {
            String name = activity.nameEdit.getText().toString().trim();
            // A blank name becomes the child label plus the next number, as in the first-run setup.
            if (name.length() == 0)
                name = activity.getString(R.string.child) + " #" + (activity.getChildCount() + 1);
            if (activity.dobMillis == 0)
                activity.dobMillis = System.currentTimeMillis();
            activity.db.insertChild(name, activity.picUri, activity.color, activity.dobMillis, activity.sexCode);
        } else {
            AddChild.saveChild(activity);
        }
        activity.finish();
    }
}
