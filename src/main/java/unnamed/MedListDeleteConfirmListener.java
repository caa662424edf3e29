/*
 * Deletes the selected medicine after the user confirms, then refreshes the list.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MedListActivity;

public final class MedListDeleteConfirmListener implements DialogInterface.OnClickListener {
    private MedListActivity activity;

    public MedListDeleteConfirmListener(MedListActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // With no selected medicine, the click does nothing.
        if (activity.selectedMed != null) {
            // The icon file goes first, then the record keyed by both UUID halves.
            FileUtils.deleteFile(activity.selectedMed.iconName);
            activity.db.deleteItem(activity.selectedMed.uuidLeast, activity.selectedMed.uuidMost);

            // Reloading for the same child rebuilds the rows, so the deleted medicine no longer
            // appears.
            activity.adapter.setChildIds(activity.childUuidLeast,
                    activity.childUuidMost);
        }
    }
}
