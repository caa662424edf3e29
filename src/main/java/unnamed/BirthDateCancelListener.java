package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.GrowthEntryActivity;

/**
 * "Yes" to choosing another date in the before-birth warning (dialog 8): the picked date is
 * dropped and the pickers show the entry's time again.
 */
public final class BirthDateCancelListener implements DialogInterface.OnClickListener {
    private final GrowthEntryActivity activity;

    public BirthDateCancelListener(GrowthEntryActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.futureDate = null;
        activity.startCalendar.setTimeInMillis(activity.getStartTime());
        activity.endCalendar.setTimeInMillis(activity.getEndTime());
    }
}
