package unnamed;

// Numeric-axis tick iterator: starts at the first multiple of the step not below the start.
public final class NumericTicks implements TickIterator {
    public NumericTicks() {
    }

    /**
     * The first tick is the smallest multiple of step not below start: start 3 with step 5 gives
     * 5.
     */
    public NumericTicks(double start, double end, double step) {
        value = Math.ceil(start / step) * step;
        endValue = end;
        stepValue = step;
    }

    @Override
    public final double getValue() {
        return value;
    }

    @Override
    public final boolean advance() {
        value += stepValue;
        return value <= endValue;
    }

    private double value;
    private double endValue;
    private double stepValue;
}
