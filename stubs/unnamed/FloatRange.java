package unnamed;

/** Replaces the chart library's range helper: linear interpolation only. */
public final class FloatRange {
    public static double interpolate(double t, double a, double b) {
        return a + t * (b - a);
    }
}
