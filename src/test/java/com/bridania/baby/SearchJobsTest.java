/*
 * Tests for the search screen and its search suggestions, run on three records inserted before
 * each test. The helper search starts SearchActivity with an ACTION_SEARCH intent and polls until
 * the background search sets searchDone, idling the main looper so the result is delivered. Tests
 * then check result counts, the editor opened for a hit, the saved query offered as a suggestion,
 * a search restarted after the screen was left, and the empty text.
 */
package com.bridania.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ActivityIntents;

/** A search lists the matching records, a hit opens its editor, the query is suggested later. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends EntryTestBase {
    Application app;
    long napId;

    @Before
    public void records() {
        app = RuntimeEnvironment.getApplication();
        // All three records start an hour ago; the first two are one minute long and differ only
        // in their note.
        long t = System.currentTimeMillis() - 3600000L;
        // The first record's id is kept to check the id passed to its editor.
        napId = ActivityIntents.insertActivity(t, t + 60000, childL, childM, null, 2147483646L, 2147483642L,
                "Woke with a Fever", 0, 0, app, db);
        ActivityIntents.insertActivity(t, t + 60000, childL, childM, null, 2147483646L, 2147483642L, "slept well", 0, 0,
                app, db);
        // A record with equal start and end whose note holds the literal characters % and _.
        ActivityIntents.insertActivity(t, t, childL, childM, null, 2147483613L, 2147483613L, "100%_sure", 0, 0, app, db);
    }

    SearchActivity search(String query) throws InterruptedException {
        SearchActivity sa = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                        .putExtra(SearchManager.QUERY, query)).setup().get();
        // Polls at most 500 times, 10 ms apart (about 5 s), then fails if the search never
        // finished.
        for (int i = 0; i < 500 && !sa.searchDone; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(sa.searchDone);
        return sa;
    }

    @Test
    public void queryListsMatchesAndOpensTheHit() throws Exception {
        SearchActivity sa = search("fever");
        ListView list = (ListView) sa.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // "fever" finds the note "Woke with a Fever", so matching ignores case, and finds only
        // that one record.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, napId);
        Intent edit = shadowOf(sa).getNextStartedActivity();
        assertEquals(napId, edit.getLongExtra("id", -1));
        assertEquals("com.bridania.baby.Nap3", edit.getComponent().getClassName());

        // The query was kept for the suggestions of the search box.
        Cursor s = null;
        // The query is saved in the background, so the provider is queried until it returns rows
        // or 5 s pass; the prefix "fev" brings back "fever".
        for (int i = 0; i < 500 && (s == null || s.getCount() == 0); i++) {
            Thread.sleep(10);
            s = app.getContentResolver().query(Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY
                    + "/" + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[] { "fev" }, null);
        }
        s.moveToFirst();
        assertEquals("fever", s.getString(s.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
    }

    /**
     * Every word must match; % and _ are plain characters; a search cut off by leaving the screen
     * runs again on return; no match shows the empty text.
     */
    @Test
    public void wordsAndWildcards() throws Exception {
        // No single record holds both "fever" and "slept", so a multi-word query finds nothing.
        assertEquals(0, search("fever slept").resultsAdapter.getCount());
        assertEquals(1, search("100%_").resultsAdapter.getCount());
        // Left while the search still waits to run, then shown again: the search runs anew.
        PausedExecutorService background = new PausedExecutorService();
        // A paused executor keeps the search task queued, so the screen can be stopped before it
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).setClass(app, SearchActivity.class)
                        .putExtra(SearchManager.QUERY, "fever")).setup().pause().stop();
        left.restart().start().resume();
        // After restart and resume, runAll runs the queued work, and the idle delivers the result,
        // which must hold the one match.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(left.get().searchDone);
        assertEquals(1, left.get().resultsAdapter.getCount());
        // Resetting the executor lets the following search run in the background as usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        SearchActivity none = search("50%");
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        // The empty text is the no_search_results string formatted with the query.
        assertEquals(app.getString(R.string.no_search_results, "50%"),
                ((TextView) none.findViewById(R.id.empty2)).getText().toString());
    }
}
