/*
 * Moves one period forward. The constructor that was used decides which of the two screen fields
 * is set. onClick raises that screen's span counter by one and asks it to rebuild, through
 * requestUpdate or updateDateRange.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;
import com.bridania.baby.ShareActivity;

/** The "next" arrow of the charts and e-mail export screens: moves on one period. */
public class NextDateClickListener implements View.OnClickListener {
    private final ChartActivity chart;
    private final ShareActivity share;

    public NextDateClickListener(ChartActivity activity) {
        chart = activity;
        share = null;
    }

    public NextDateClickListener(ShareActivity activity) {
        chart = null;
        share = activity;
    }

    public void onClick(View v) {
        // chart is null only when the ShareActivity constructor was used, and in that case share
        // holds the screen.
        if (chart != null) {
            chart.currentSpan++;
            chart.requestUpdate();
        } else {
            share.dateSpan++;
            share.updateDateRange();
        }
    }
}
