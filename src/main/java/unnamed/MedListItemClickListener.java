/*
 * Turns a tap on a medicine row into a MedEntryActivity launch. A tap on the trailing add row
 * shows the add dialog instead.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.MedEntryActivity;
import com.bridania.baby.MedListActivity;

public final class MedListItemClickListener implements AdapterView.OnItemClickListener {
    private MedListActivity activity;

    public MedListItemClickListener(MedListActivity act) {
        activity = act;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Long.MAX_VALUE matches the id the medicine list adapter gives its trailing add row.
        if (id == Long.MAX_VALUE) {
            activity.showDialog(4);
            return;
        }

        // The position indexes the adapter's items, so this is the tapped medicine.
        MedicineItem item = (MedicineItem)activity.adapter.getItem(position);
        Intent intent = new Intent(activity, MedEntryActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("childUuidLeast", activity.childUuidLeast);
        intent.putExtra("childUuidMost", activity.childUuidMost);
        intent.putExtra("medId", item.id);
        // The entry screen receives the child's UUID halves, the medicine id and a "new" flag.
        intent.putExtra("new", true);

        activity.startActivityForResult(intent, 0);
    }
}
