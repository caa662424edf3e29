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
        GraphicalView view = activity.chartView;
        if (view == null || view.stale) {
            activity.progressLayout.setVisibility(View.VISIBLE);
            if (activity.refreshing) {
                activity.handler.removeCallbacks(this);
                activity.handler.postDelayed(this, MyActivity.delayMs);
            }
            return;
        }
        activity.refreshing = false;
        activity.progressLayout.setVisibility(View.INVISIBLE);
        activity.dateText.setText(view.chart.title);
        boolean empty = view.chart.max() == 0;
        if (view.getParent() == null) {
            activity.chartFrame.removeAllViews();
            if (!empty)
                activity.chartFrame.addView(view, activity.chartParams);
        }
        activity.emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
    }
}
