/*
 * Deletes the selected activity type after the user confirms, then refreshes the list.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.OtherListActivity;

public final class OtherListDeleteConfirmListener implements DialogInterface.OnClickListener {
    private OtherListActivity activity;

    public OtherListDeleteConfirmListener(OtherListActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // With no selected item, the click does nothing.
        if (activity.selectedItem != null) {
            // The icon file is removed first, then the record keyed by both UUID halves.
            FileUtils.deleteFile(activity.selectedItem.iconName);
            activity.db.deleteItem(activity.selectedItem.uuidLeast, activity.selectedItem.uuidMost);

            // The activity's sortOrder is passed as the adapter's filter mode when the rows are
            // reloaded.
            activity.adapter.setChildFilter(activity.childUuidLeast,
                    activity.childUuidMost, activity.sortOrder);
        }
    }
}
