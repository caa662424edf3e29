package unnamed;

import android.content.DialogInterface;

/**
 * Does nothing. The dialog button's own handling closes the dialog.
 */
public final class EmptyDialogListener4 implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
