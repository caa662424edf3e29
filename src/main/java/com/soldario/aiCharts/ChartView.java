package com.soldario.aiCharts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ChartAxes;
import unnamed.ChartAxis;
import unnamed.ChartModel;
import unnamed.ChartObserver;
import unnamed.ChartPalette;
import unnamed.ChartSeriesList;
import unnamed.PanListener;

/**
 * View that lays out and draws a chart.
 */
public class ChartView extends View {

    /**
     * Created together with panListener on the first setPanning call; while gestureDetector is
     * null, touches fall through to the default View handling.
     */
    private GestureDetector gestureDetector;
    private PanListener panListener;
    public ChartModel chart;

    /**
     * A single observer instance is kept for the view's lifetime, so removeObserver in setChart
     * gets the same object that addObserver received.
     */
    private final ChartObserver observer = new ChartObserver(this);

    /**
     * Creates a new chart view.
     * 
     * @param context
     *            context
     */
    public ChartView(final Context context) {
        this(context, null);
    }

    /**
     * Constructor used by the XML layout resource.
     * 
     * @param context
     *            context we're running in
     * @param attrs
     *            XML attributes specific to this widget
     */
    public ChartView(final Context context, final AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Base constructor.
     * 
     * @param context
     *            context we're running in
     * @param attrs
     *            XML attributes specific to this widget
     * @param defStyle
     *            the default style to apply to this view
     */
    public ChartView(final Context context, final AttributeSet attrs, final int defStyle) {
        // -1 as chartId means no chart resource; a "chart" attribute in attrs can still supply
        // one.
        this(context, attrs, defStyle, -1);
    }

    /**
     * Creates the view and loads the chart from a resource, if one is given.
     * 
     * @param context
     *            context we're running in
     * @param attrs
     *            XML attributes specific to this widget
     * @param defStyle
     *            the default style
     * @param chartId
     *            chart resource identifier
     */
    private ChartView(final Context context, final AttributeSet attrs, final int defStyle, final int chartId) {
        super(context, attrs, defStyle);
        this.chart = null;
        // Every public constructor passes -1 here, so a chart resource comes only from the
        // un-namespaced "chart" XML attribute.
        int resource = chartId;

        // load chart from resource and setup it
        if (null != attrs) {
            resource = attrs.getAttributeResourceValue(null, "chart", -1);
        }

        // Both branches go through setChart, so chart is non-null once construction finishes.
        if (-1 != resource) {
            setChart(resource);
        } else {
            setChart(new ChartModel());
        }
    }

    /**
     * Turns on the given panning modes.
     * 
     * @param mode
     *            mode
     */
    public void setPanning(final int mode) {
        if (null == this.gestureDetector) {
            // lazy creation
            this.panListener = new PanListener(this);
            this.gestureDetector = new GestureDetector(getContext(), this.panListener);
            // With long press disabled, a press held in place still turns into scroll events when
            // the finger moves.
            this.gestureDetector.setIsLongpressEnabled(false);
        }

        // Modes only accumulate; no call clears a bit, and passing 0 changes nothing.
        this.panListener.panModes |= mode;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return null != this.gestureDetector ? this.gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * Sets the chart.
     * 
     * @param newDocument
     *            chart, must not be null
     */
    public void setChart(final ChartModel newDocument) {
        if (null == newDocument) {
            throw new NullPointerException("chart");
        }

        // Setting the same instance again is a no-op: no second observer registration and no
        // relayout.
        if (this.chart != newDocument) {
            if (null != this.chart) {
                // de-associate
                this.chart.removeObserver(this.observer);
            }

            // Set before requestLayout so the next layout pass sizes the new model.
            this.chart = newDocument;

            if (null != this.chart) {
                // make association between chart and this view
                this.chart.addObserver(this.observer);
            }

            // refresh window
            requestLayout();
        }
    }

    /**
     * Sets the chart from an XML resource.
     * 
     * @param document
     *            resource identifier of the chart
     */
    public void setChart(final int document) {
        final Resources res = getResources();
        // getXml throws Resources.NotFoundException for an unknown id.
        final XmlResourceParser parser = res.getXml(document);

        setChart(new ChartModel(res, parser));
    }

    /**
     * Set chart palette instance.
     * 
     * @param palette
     *            chart palette
     */
    public void setPalette(final ChartPalette palette) {
        if (null != this.chart) {
            this.chart.setPalette(palette);
        }
    }

    /**
     * Enable/disable hit test feature.
     * 
     * @param enabled
     *            flag
     */
    public void setHitTestEnabled(final boolean enabled) {
        if (null != this.chart) {
            this.chart.setHitTestEnabled(enabled);
        }
    }

    /**
     * Adds a new item to the chart's series.
     * 
     * @return the new item or null
     */
    public final ChartAxis addSeries() {
        // Creates and appends a new item on every call; null only when there is no model.
        ChartAxis item = null;

        if (null != this.chart) {
            item = new ChartAxis();
            this.chart.getSeries().add(item);
        }

        return item;
    }

    /**
     * Get series collection.
     * 
     * @return series list or null
     */
    public final ChartSeriesList getSeries() {
        return null != this.chart ? this.chart.getSeries() : null;
    }

    /**
     * Get axes list.
     * 
     * @return axes list or null
     */
    public final ChartAxes getAxes() {
        return null != this.chart ? this.chart.getAxes() : null;
    }

    /**
     * Get overlay series list.
     * 
     * @return overlay list or null
     */
    public final ChartSeriesList getOverlaySeries() {
        return null != this.chart ? this.chart.getOverlaySeries() : null;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // request drawing chart
        if (null != this.chart) {
            this.chart.draw(canvas);
        }

        // The chart is drawn first, so anything the base class draws lands on top of it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        if (null != this.chart) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            final int paddingRight = getPaddingRight();
            final int paddingBottom = getPaddingBottom();
            // These are the right and bottom edges in view-local coordinates, not sizes. For
            // example, left 10, right 210, padding 8 on each side gives bounds (8, 8, 192, ...).
            final int cw = right - left - paddingRight;
            final int ch = bottom - top - paddingBottom;

            // get changes (size)
            this.chart.setBounds(paddingLeft, paddingTop, cw, ch);
        }

        super.onLayout(changed, left, top, right, bottom);
    }
}
