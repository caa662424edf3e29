/*
 * Finishes the stored MyActivity when the dialog button is clicked, closing that screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.MyActivity;

public final class MyActivityFinishListener implements DialogInterface.OnClickListener {
    private MyActivity activity;

    public MyActivityFinishListener(MyActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
