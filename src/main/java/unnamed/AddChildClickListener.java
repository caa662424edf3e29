/*
 * Opens the AddChild screen when clicked, sending an "id" extra of -1 as a long. The intent has
 * the view action and is started from the stored ManageChildrenActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.bridania.baby.AddChild;
import com.bridania.baby.ManageChildrenActivity;

public final class AddChildClickListener implements View.OnClickListener {
    private ManageChildrenActivity activity;

    public AddChildClickListener(ManageChildrenActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(activity, AddChild.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("id", -1L);
        activity.startActivity(intent);
    }
}
