package unnamed;

import android.view.View;

import com.bridania.baby.StatsView;

/** A stats page's "previous" arrow: scrolls the stats span to the previous period. */
public class PrevDateListener implements View.OnClickListener {
    private final StatsView view;

    public PrevDateListener(StatsView view) {
        this.view = view;
    }

    public void onClick(View v) {
        if (view.activity != null)
            view.activity.threeViewSpan.scrollToPage(0);
    }
}
