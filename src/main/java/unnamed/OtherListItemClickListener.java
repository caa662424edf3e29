/*
 * Handles a tap on a row of the activity-type list. The add row shows the add dialog. A running
 * type opens OtherTimerActivity, and any other type opens OtherEntryActivity for a new entry. Both
 * screens are started for a result with request code 0 and receive the child's UUID halves, so a
 * changed entry can refresh the list when control returns.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.OtherEntryActivity;
import com.bridania.baby.OtherListActivity;
import com.bridania.baby.OtherTimerActivity;

public final class OtherListItemClickListener implements AdapterView.OnItemClickListener {
    private OtherListActivity activity;

    public OtherListItemClickListener(OtherListActivity act) {
        activity = act;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Long.MAX_VALUE is the id the adapter gives its trailing add row, so this check must come
        // before the running test.
        if (id == Long.MAX_VALUE) {
            activity.showDialog(OtherListActivity.ADD_ACTIVITY_ID);
            return;
        }

        // The position indexes the adapter's rows, so this is the tapped type.
        OtherActivityItem item = (OtherActivityItem)activity.adapter.getItem(position);
        // The running flag comes from column 4 of the type's record, not from its events.
        if (item.running) {
            Intent intent = new Intent(activity, OtherTimerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("childUuidLeast", activity.childUuidLeast);
            intent.putExtra("childUuidMost", activity.childUuidMost);
            // The timer screen takes the type id as "activity" and gets no "new" flag.
            intent.putExtra("activity", item.id);

            activity.startActivityForResult(intent, 0);
        }
        else {
            Intent intent = new Intent(activity, OtherEntryActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("childUuidLeast", activity.childUuidLeast);
            intent.putExtra("childUuidMost", activity.childUuidMost);
            // The entry screen takes the type id as "otherId" and a "new" flag set to true.
            intent.putExtra("otherId", item.id);
            intent.putExtra("new", true);

            activity.startActivityForResult(intent, 0);
        }
    }
}
