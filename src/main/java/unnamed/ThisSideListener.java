package unnamed;

import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * "This side" in the nursing delete prompt: clears only the chosen side.
 */
public class ThisSideListener extends DeleteEntryListener {
    public ThisSideListener(Main4 activity, EventRecord record, AdapterView.AdapterContextMenuInfo info) {
        super(activity, record, info, false);
    }
}
