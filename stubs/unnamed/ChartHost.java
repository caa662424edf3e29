package unnamed;

/** Replaces the chart library's axis owner, as AxisScale calls it. */
public interface ChartHost {
    int TIME_MODE = 1;

    int getMode();

    void invalidate();

    ChartAxis getAxis();

    boolean isAutoScale();
}
