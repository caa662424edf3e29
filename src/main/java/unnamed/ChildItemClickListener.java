/*
 * Opens the tapped child from the Manage babies list in AddChild, in view mode, so that the child
 * can be edited.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.AddChild;
import com.bridania.baby.ManageChildrenActivity;

/**
 * A tap on a child in Manage babies opens that child in AddChild.
 */
public final class ChildItemClickListener implements AdapterView.OnItemClickListener {
    private final ManageChildrenActivity activity;

    public ChildItemClickListener(ManageChildrenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, AddChild.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The id passed here is the item id that the list's adapter reports for the tapped row,
        // not the row's position in the list.
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }
}
