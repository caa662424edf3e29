package unnamed;

import android.view.View;

import com.bridania.baby.ChartActivity;
import com.bridania.baby.MyActivity;

import org.achartengine.GraphicalView;

/**
 * Runs on the UI thread after a chart update was requested: once the loader has built a fresh
 * chart, shows it in the chart frame (or the empty view when it has no values) with its date
 * label; until then it shows the progress and checks again.
 */
public class ChartRefreshRunnable implements Runnable {
    private final ChartActivity activity;

    public ChartRefreshRunnable(ChartActivity activity) {
        this.activity = activity;
    }

    public void run() {
        GraphicalView chart = activity.chartView;
        if (chart == null || chart.c) {
            activity.progressLayout.setVisibility(View.VISIBLE);
            if (activity.refreshing) {
                activity.handler.removeCallbacks(this);
                activity.handler.postDelayed(this, MyActivity.delayMs);
            }
            return;
        }
        activity.refreshing = false;
        activity.progressLayout.setVisibility(View.INVISIBLE);
        activity.dateText.setText(chart.a.title);
        boolean empty = chart.a.max() == 0;
        if (chart.getParent() == null) {
            activity.chartFrame.removeAllViews();
            if (!empty)
                activity.chartFrame.addView(chart, activity.chartParams);
        }
        activity.emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
