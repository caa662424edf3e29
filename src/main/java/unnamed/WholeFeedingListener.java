package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * "Whole feeding" in the nursing delete prompt: deletes the session with both sides.
 */
public class WholeFeedingListener implements DialogInterface.OnClickListener {
    private final Main4 activity;
    private final EventRecord record;
    private final AdapterView.AdapterContextMenuInfo info;

    public WholeFeedingListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        this.activity = activity;
        this.record = record;
        this.info = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Main4.applyRecordUpdate(activity, record, info.position, true);
    }
}
