/*
 * Keeps series, axes, bounds and observers; setting the palette or bounds calls every observer's
 * onChanged, while draw does nothing and the XML constructor only closes its parser.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;

/** Replaces the chart library's chart document: series, axes, bounds and observers; draws nothing itself. */
public class ChartModel {
    private final ArrayList<ChartObserver> observers = new ArrayList<ChartObserver>();
    private final ChartSeriesList series = new ChartSeriesList();
    private final ChartSeriesList overlay = new ChartSeriesList();
    private final ChartAxes axes = new ChartAxes();
    private final Rect bounds = new Rect();
    private ChartPalette palette;
    private boolean hitTest;

    public ChartModel() {
    }

    public ChartModel(Resources res, XmlResourceParser parser) {
        parser.close();
    }

    public void addObserver(ChartObserver o) {
        observers.add(o);
    }

    public void removeObserver(ChartObserver o) {
        observers.remove(o);
    }

    private void changed() {
        for (ChartObserver o : observers)
            o.onChanged();
    }

    public void setPalette(ChartPalette p) {
        palette = p;
        changed();
    }

    public void setHitTestEnabled(boolean enabled) {
        hitTest = enabled;
    }

    public ChartSeriesList getSeries() {
        return series;
    }

    public ChartAxes getAxes() {
        return axes;
    }

    public ChartSeriesList getOverlaySeries() {
        return overlay;
    }

    public void draw(Canvas canvas) {
    }

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        changed();
    }
}
