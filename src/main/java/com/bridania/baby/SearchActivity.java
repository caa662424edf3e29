package com.bridania.baby;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.trial.R;
import com.bridania.baby.trial.TrialActivity;

import unnamed.AppSetup;
import unnamed.EventRecord;
import unnamed.SearchAdapter;
import unnamed.SearchTask;

public class SearchActivity extends MyActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String query;
	public  SearchAdapter resultsAdapter;
	public ListView resultsList;
	public  View emptyView;
	public View progressView;
	/**
	 * showResults shows the progress view until this is true.
	 */
	public  boolean searchDone=false;
	
	public Handler handler = new Handler();
	private SearchTask searchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_results);
		resultsList = (ListView)findViewById(R.id.list);
		resultsList.setOnItemClickListener(this);
		
		progressView = findViewById(R.id.progressLayout);
		emptyView = findViewById(R.id.empty);

		final ImageButton imageButton = (ImageButton)findViewById(R.id.search);
		imageButton.setOnClickListener(this);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		query = intent.getStringExtra("query");
		
		// Save the search so it'll turn up in suggestions
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE);
		suggestions.saveRecentQuery(query, null);

		// Clearing the task makes onResume, which follows onNewIntent, start a search for the new
		// query.
		searchTask=null;
		if(resultsAdapter==null){
			resultsAdapter = new SearchAdapter(db, this, query);
			resultsList.setAdapter(resultsAdapter);
		}else{
			// Point the existing adapter at the new query and drop its old results
			resultsAdapter.queryText = query == null ? "" : query.trim();
			resultsAdapter.parsedQuery = AppSetup.parseQuery(resultsAdapter.context.getResources(), query);
			// Dropping the old results keeps results for the previous query from being shown.
			resultsAdapter.results = null;
		}
	}


	// Shows the progress view, the results or the empty view depending on the search state
	public final void showResults() {
		if(!searchDone){
			progressView.setVisibility(View.VISIBLE);
			resultsList.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		}else{
			if (resultsAdapter.getCount() != 0) {

				progressView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);

				resultsAdapter.notifyDataSetChanged();
				resultsList.setVisibility(View.VISIBLE);

			}else{
				progressView.setVisibility(View.GONE);
				resultsList.setVisibility(View.GONE);
				
				emptyView.setVisibility(View.VISIBLE);
				TextView emptyTextView = (TextView) findViewById(R.id.empty2);
				emptyTextView.setText(getResources().getString(R.string.no_search_results, query));
			}
		}
	}

	// Called when the user clicks the search button
	public void onClick(View v) {
		onSearchRequested();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicks are ignored while isTrialExpired() returns true.
		if(resultsAdapter!=null && !isTrialExpired()){

			EventRecord event = (EventRecord) resultsAdapter.getItem(position);
			Intent intent = event.createIntent(this,getDatabase());
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("query", query);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		query = savedInstanceState.getString("query");
	}


	@Override
	protected void onStop() {
		super.onStop();
		if(searchTask!=null){
			// Passing true allows the running search to be interrupted. A task cancelled before it
			// showed its results is dropped, so onResume starts the search again.
			searchTask.cancel(true);
			if(searchTask.getStatus()!=AsyncTask.Status.FINISHED){
				searchTask=null;
			}
		}
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// A task that already exists is not rerun; only the views are refreshed.
		if(searchTask==null){
			searchTask = new SearchTask(this);
			searchTask.execute();
		}else{
			showResults();
		}
	}

	

}
