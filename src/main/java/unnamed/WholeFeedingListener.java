package unnamed;

import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * "Whole feeding" in the nursing delete prompt: deletes the session with both sides.
 */
public class WholeFeedingListener extends DeleteEntryListener {
    public WholeFeedingListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        super(activity, record, info, true);
    }
}
