package unnamed;

/** Replaces the chart library's palette (a type only). */
public class ChartPalette {
}
