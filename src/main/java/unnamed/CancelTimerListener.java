package unnamed;

import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * OK in the cancel-timer prompt: deletes the running record (a nursing or pump session whole).
 */
public class CancelTimerListener extends DeleteEntryListener {
    public CancelTimerListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        super(activity, record, info, true);
    }
}
