package unnamed;

import android.view.View;

import com.bridania.baby.MedEntryActivity;

public final class MedEntryTimeCallback implements TimeCallback {
    private MedEntryActivity activity;

    public MedEntryTimeCallback(MedEntryActivity act) {
        activity = act;
    }

    /**
     * The length is stored before updateReminderText runs, so the text shows the new length. The
     * length button becomes visible once a length exists.
     */
    @Override
    public final void onTimeSet(long time) {
        activity.reminder.lengthMillis = time;
        activity.reminderLengthButton.setVisibility(View.VISIBLE);
        activity.updateReminderText();
    }
}
