package unnamed;

import android.view.GestureDetector;

import com.soldario.aiCharts.ChartView;

/** Replaces the chart library's pan gesture listener: keeps the enabled pan modes. */
public class PanListener extends GestureDetector.SimpleOnGestureListener {
    public int panModes;
    final ChartView view;

    public PanListener(ChartView view) {
        this.view = view;
    }

    @Override
    public boolean onDown(android.view.MotionEvent e) {
        return panModes != 0;
    }
}
