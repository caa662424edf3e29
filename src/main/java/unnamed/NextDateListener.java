package unnamed;

import android.view.View;

import com.bridania.baby.StatsView;

/** A stats page's "next" arrow: scrolls the stats span to the next period. */
public class NextDateListener implements View.OnClickListener {
    private final StatsView view;

    public NextDateListener(StatsView view) {
        this.view = view;
    }

    public void onClick(View v) {
        if (view.activity != null)
            view.activity.threeViewSpan.scrollToPage(2);
    }
}
