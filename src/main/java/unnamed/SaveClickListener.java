package unnamed;

import android.view.View;

import android.app.Activity;

import com.bridania.baby.EntryActivity;
import com.bridania.baby.ReminderEntry;

/**
 * The save button. ReminderEntry: closes the screen, whose onPause stores the reminder. An entry
 * screen: stores the new entry or the changes of an existing one and closes with RESULT_OK.
 */
public final class SaveClickListener implements View.OnClickListener {
    private ReminderEntry reminderEntry;
    private EntryActivity entry;

    public SaveClickListener(ReminderEntry activity) {
        reminderEntry = activity;
    }

    public SaveClickListener(EntryActivity activity) {
        entry = activity;
    }

    @Override
    public final void onClick(View v) {
        if (reminderEntry != null)
            reminderEntry.finish();
        if (entry != null) {
            entry.syncEndTime();
            if (entry.isNew)
                entry.saveNew();
            else
                entry.updateEntry();
            // Written once here; the onPause that follows finish has nothing left to store.
            entry.active = false;
            entry.setResult(Activity.RESULT_OK);
            entry.finish();
        }
    }
}
