package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * OK in the delete prompt: deletes the whole entry. The nursing prompt's choices and the
 * cancel-timer prompt are the same action, on the whole entry or on one side.
 */
public class DeleteEntryListener implements DialogInterface.OnClickListener {
    private final Main4 activity;
    private final EventRecord record;
    private final AdapterView.AdapterContextMenuInfo info;
    private final boolean whole;

    public DeleteEntryListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        this(activity, record, info, true);
    }

    DeleteEntryListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info, boolean whole) {
        this.activity = activity;
        this.record = record;
        this.info = info;
        this.whole = whole;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Main4.applyRecordUpdate(activity, record, info.position, whole);
    }
}
