package unnamed;

import com.bridania.baby.ReminderEntry;

/**
 * The length dialog of ReminderEntry: the new interval goes into the reminder and the summary.
 */
public final class LengthChangeListener implements TimeCallback {
    private final ReminderEntry activity;

    public LengthChangeListener(ReminderEntry activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(long millis) {
        activity.currentReminder.lengthMillis = millis;
        activity.lengthPreference.setSummary(CalendarUtil.formatDuration(activity.getResources(), millis));
    }
}
