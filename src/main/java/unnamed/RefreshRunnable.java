package unnamed;

import android.view.View;

import com.bridania.baby.MyActivity;
import com.bridania.baby.StatsView;

/**
 * Runs on the UI thread after a stats load was queued: once the page's loader has published the
 * figures of the newest request, fills the list (or shows the empty view) and hides the
 * progress; until then it shows the progress and checks again.
 */
public class RefreshRunnable implements Runnable {
    private final StatsView view;

    public RefreshRunnable(StatsView view) {
        this.view = view;
    }

    public void run() {
        if (!view.refreshPending)
            return;
        LoaderRunnable loader = (LoaderRunnable) view.getTag();
        StatsRequest shown = loader.published;
        if (shown == null || shown != loader.queue.latest) {
            view.progressLayout.setVisibility(View.VISIBLE);
            view.handler.removeCallbacks(this);
            view.handler.postDelayed(this, MyActivity.delayMs);
            return;
        }
        view.refreshPending = false;
        view.adapter.setSections(view.settings, view.positions);
        boolean empty = view.settings.recordCount == 0;
        view.listView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        view.emptyView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        view.progressLayout.setVisibility(View.INVISIBLE);
    }
}
