package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * OK in the cancel-timer prompt: deletes the running record (a nursing or pump session whole).
 */
public class CancelTimerListener implements DialogInterface.OnClickListener {
    private final Main4 activity;
    private final EventRecord record;
    private final AdapterView.AdapterContextMenuInfo info;

    public CancelTimerListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Main4.applyRecordUpdate(activity, record, info.position, true);
    }
}
