package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.JournalActivity;

/**
 * The share choice of a journal day with notes and a picture: 0 the notes, 1 the picture.
 */
public final class ShareChoiceListener implements DialogInterface.OnClickListener {
    private final JournalActivity activity;

    public ShareChoiceListener(JournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0)
            activity.shareAsText();
        else if (which == 1)
            activity.shareAsPicture();
    }
}
