/*
 * MODE keeps only the query text, with no second line. AUTHORITY has to match the authority under
 * which the provider is declared.
 */
package sk.melnodor.eng;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that the search box suggests.
 */
public class SBESearchSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public static final String AUTHORITY = "sk.melnodor.eng.SBESearchSuggestionsProvider";
	public static final int MODE = DATABASE_MODE_QUERIES;

	public SBESearchSuggestionsProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
