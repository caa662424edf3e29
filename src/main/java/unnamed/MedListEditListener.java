/*
 * Handles the callbacks from a medicine editor for MedListActivity. It writes adds and edits to
 * the database and then reloads the adapter for the current child so the list matches the store.
 */
package unnamed;

import com.bridania.baby.MedListActivity;

public final class MedListEditListener implements EditCallback {
    private MedListActivity activity;

    public MedListEditListener(MedListActivity act) {
        activity = act;
    }

    @Override
    public final void onAdd(String name, boolean timed, String iconName) {
        // Only the name and icon name are stored here.
        activity.db.addMedicine(name, iconName);
        activity.adapter.setChildIds(activity.childUuidLeast, activity.childUuidMost);
    }

    @Override
    public final void onEdit(String name, boolean timed, String iconName) {
        // Editing with no selected medicine changes nothing.
        if (activity.selectedMed != null) {
            // A new picture replaces the old icon file.
            if (activity.selectedMed.iconName != null && !activity.selectedMed.iconName.equals(iconName))
                FileUtils.deleteFile(activity.selectedMed.iconName);
            // The in-memory item is updated as well as the database row, which is located by its
            // numeric id.
            activity.selectedMed.name = name;
            activity.selectedMed.iconName = iconName;
            activity.db.updateMedicine(activity.selectedMed.id, name, iconName);

            activity.adapter.setChildIds(activity.childUuidLeast,
                    activity.childUuidMost);
        }
    }

    @Override
    public final void onAddRequested() {
        // Asks the activity for dialog 20.
        activity.showDialog(20);
    }
}
