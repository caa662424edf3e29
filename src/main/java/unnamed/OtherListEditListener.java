/*
 * Each dialog callback writes to the activity's database and then re-runs the adapter's child
 * filter with the current child and sort order, so the list reloads with the change.
 */
package unnamed;

import com.bridania.baby.OtherListActivity;

/**
 * The add/edit dialog of the other-activities list: stores the type and reloads the list.
 */
public final class OtherListEditListener implements EditCallback {
    private final OtherListActivity activity;

    public OtherListEditListener(OtherListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAdd(String name, boolean timed, String iconPath) {
        activity.db.addOtherActivity(name, timed, iconPath);
        activity.adapter.setChildFilter(activity.childUuidLeast, activity.childUuidMost, activity.sortOrder);
    }

    @Override
    public final void onEdit(String name, boolean timed, String iconPath) {
        // Edits apply only while an item is selected; with none, the call changes nothing.
        if (activity.selectedItem != null) {
            // A new picture replaces the old icon file.
            if (activity.selectedItem.iconName != null && !activity.selectedItem.iconName.equals(iconPath))
                FileUtils.deleteFile(activity.selectedItem.iconName);
            // The selected item is updated in memory as well as in the database, so the held
            // object agrees with the stored row.
            activity.selectedItem.name = name;
            activity.selectedItem.running = timed;
            activity.selectedItem.iconName = iconPath;
            activity.db.updateOtherActivity(activity.selectedItem.id, name, timed, iconPath);
            activity.adapter.setChildFilter(activity.childUuidLeast, activity.childUuidMost, activity.sortOrder);
        }
    }

    @Override
    public final void onAddRequested() {
        activity.showDialog(20);
    }
}
