/*
 * Calls onDeleteConfirmed on the stored MyActivity when the dialog button is clicked.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MyActivity;

public final class MyActivityOkListener implements DialogInterface.OnClickListener {
    private MyActivity activity;

    public MyActivityOkListener(MyActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.onDeleteConfirmed();
    }
}
