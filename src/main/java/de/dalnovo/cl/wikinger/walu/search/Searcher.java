package de.dalnovo.cl.wikinger.walu.search;

import java.util.Vector;

/**
 * Finds every occurrence of a string in a text.
 */
public class Searcher {

	/**
	 * Characters of context taken on each side of a match.
	 */
	private static final int	CONTEXT	= 25;

	/**
	 * Returns the occurrences in text order, case sensitive and without overlaps; offsets are
	 * positions in the given text. Line breaks in the context become spaces.
	 */
	public Vector<SearchResult> searchWithContext(String text, String searchString) {
		Vector<SearchResult> results = new Vector<SearchResult>();
		if (searchString.length() == 0)
			return results;
		int pos = text.indexOf(searchString);
		while (pos > -1) {
			int start = Math.max(0, pos - CONTEXT);
			int end = Math.min(text.length(), pos + searchString.length() + CONTEXT);
			String context = text.substring(start, end).replace('\n', ' ').replace('\r', ' ');
			results.add(new SearchResult(pos, searchString.length(), context, pos - start));
			pos = text.indexOf(searchString, pos + searchString.length());
		}
		return results;
	}
}
