package unnamed;

import com.bridania.baby.ThreeViewSpan;

/**
 * A screen with a day span that listeners move.
 */
public interface SpanNavigator {
    ThreeViewSpan getSpanView();
}
