/*
 * Runs the database search for the words the adapter parsed on a background thread. Back on the
 * main thread, it stores the list in the adapter, marks the search done and has the activity show
 * the results.
 */
package unnamed;

import android.os.AsyncTask;

import com.bridania.baby.SearchActivity;

import java.util.ArrayList;

/**
 * Runs the search of SearchActivity's adapter off the main thread and then shows the results.
 */
public final class SearchTask extends AsyncTask<Void, Void, ArrayList<EventRecord>> {
    private final SearchActivity activity;
    private final String[] words;

    public SearchTask(SearchActivity activity) {
        this.activity = activity;
        // The words are captured at construction, so later changes to the adapter's parsedQuery do
        // not affect this run.
        words = activity.resultsAdapter.parsedQuery;
    }

    @Override
    protected ArrayList<EventRecord> doInBackground(Void... params) {
        return activity.getDatabase().search(words);
    }

    @Override
    protected void onPostExecute(ArrayList<EventRecord> found) {
        activity.resultsAdapter.results = found;
        activity.searchDone = true;
        activity.showResults();
    }
}
