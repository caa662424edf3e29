package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;
import com.bridania.baby.MyActivity;

import java.util.ArrayList;

/**
 * Runs on the view's thread: while the day is loading it shows the progress row and looks again
 * after MyActivity.delayMs; then it puts the loaded records in the list (or shows the empty view).
 */
public class ActivitiesRefreshRunnable implements Runnable {
    private final ActivitiesView view;

    public ActivitiesRefreshRunnable(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.listView == null)
            return;
        view.handler.removeCallbacks(this);
        ArrayList<EventRecord> records = null;
        LoaderTask task = view.loaderTask;
        synchronized (task.lock) {
            if (!view.loading)
                records = task.result;
        }
        if (records == null) {
            view.progressLayout.setVisibility(View.VISIBLE);
            view.handler.postDelayed(this, MyActivity.delayMs);
            return;
        }
        if (view.adapter == null) {
            view.adapter = new ActivityAdapter(view.getContext(), records);
            view.listView.setAdapter(view.adapter);
        } else {
            view.adapter.items = records;
            view.adapter.notifyDataSetChanged();
        }
        view.progressLayout.setVisibility(View.GONE);
        if (records.isEmpty()) {
            view.emptyView.setVisibility(View.VISIBLE);
            view.listView.setVisibility(View.INVISIBLE);
        } else {
            view.emptyView.setVisibility(View.GONE);
            view.listView.setVisibility(View.VISIBLE);
        }
    }
}
