package unnamed;

import java.util.ArrayList;

/** Replaces the chart library's series collection. */
public class ChartSeriesList extends ArrayList<ChartAxis> {
}
