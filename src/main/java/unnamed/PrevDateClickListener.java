/*
 * Moves one period back. The constructor that was used fixes which of the two screens is held.
 * onClick lowers that screen's span counter by one and has it rebuild, through requestUpdate or
 * updateDateRange.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;
import com.bridania.baby.ShareActivity;

/** The "previous" arrow of the charts and e-mail export screens: moves back one period. */
public class PrevDateClickListener implements View.OnClickListener {
    private final ChartActivity chart;
    private final ShareActivity share;

    public PrevDateClickListener(ChartActivity activity) {
        chart = activity;
        share = null;
    }

    public PrevDateClickListener(ShareActivity activity) {
        chart = null;
        share = activity;
    }

    public void onClick(View v) {
        // chart is null only when built for ShareActivity, which then holds share.
        if (chart != null) {
            chart.currentSpan--;
            chart.requestUpdate();
        } else {
            share.dateSpan--;
            share.updateDateRange();
        }
    }
}
