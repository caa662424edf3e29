package unnamed;

/** Replaces the chart library's tick iterator interface (used by NumericTicks and TimeTicks). */
public interface TickIterator {
    double getValue();

    boolean advance();
}
