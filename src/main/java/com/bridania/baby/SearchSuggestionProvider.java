/*
 * Recent-search suggestions provider; SearchActivity saves each query using these same AUTHORITY
 * and MODE constants.
 */
package com.bridania.baby;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.bridania.baby.trial.SearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
