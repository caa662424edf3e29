package unnamed;

/** Replaces the chart library's axis/series item: only the minimal data gap (unknown here). */
public class ChartAxis {
    public double getMinGap() {
        return Double.MAX_VALUE;
    }
}
