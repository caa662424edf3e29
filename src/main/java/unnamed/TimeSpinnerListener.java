package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.baby.ShareActivity;

/**
 * Period spinner of the export screen: a new period starts again at the current span.
 */
public final class TimeSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final ShareActivity activity;

    public TimeSpinnerListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position != activity.period) {
            activity.period = position;
            activity.dateSpan = 0;
        }
        activity.updateDateRange();
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
