package unnamed;

/** Replaces the chart library's axes collection (a type only). */
public class ChartAxes {
}
