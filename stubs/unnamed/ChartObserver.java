package unnamed;

import com.soldario.aiCharts.ChartView;

/** Replaces the chart library's model observer: a changed model redraws its view. */
public class ChartObserver {
    private final ChartView view;

    public ChartObserver(ChartView view) {
        this.view = view;
    }

    public void onChanged() {
        view.invalidate();
    }
}
