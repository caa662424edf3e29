/*
 * Records which child is picked in the export screen's spinner. It copies that child's uuid halves
 * and name from the adapter's items at the picked position.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.ShareActivity;

/**
 * Child spinner of the export screen: the chosen child is the one exported.
 */
public final class ChildSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final ShareActivity activity;
    private final ChildSpinnerAdapter adapter;

    public ChildSpinnerListener(ShareActivity activity, ChildSpinnerAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ChildItem item = adapter.items.get(position);
        activity.childUuidLeast = item.uuidLeast;
        activity.childUuidMost = item.uuidMost;
        activity.childName = item.name;
    }

    /**
     * When nothing is selected the fields are left unchanged, so the previously picked child stays
     * chosen for export.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
