/*
 * Keeps an entry screen's child in step with its child spinner by copying the picked child's two
 * uuid halves onto the activity.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.EntryActivity;

/**
 * Puts the child picked in an entry screen's spinner on the entry.
 */
public final class ChildSelectedListener implements AdapterView.OnItemSelectedListener {
    private final EntryActivity activity;

    public ChildSelectedListener(EntryActivity act) {
        activity = act;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into the items of activity.childAdapter, so
        // the spinner's rows follow that list.
        ChildItem child = activity.childAdapter.items.get(position);
        activity.childUuidLeast = child.uuidLeast;
        activity.childUuidMost = child.uuidMost;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
