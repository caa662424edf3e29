package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * OK in the delete prompt: deletes the whole entry.
 */
public class DeleteEntryListener implements DialogInterface.OnClickListener {
    private final Main4 activity;
    private final EventRecord record;
    private final AdapterView.AdapterContextMenuInfo info;

    public DeleteEntryListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Main4.applyRecordUpdate(activity, record, info.position, true);
    }
}
