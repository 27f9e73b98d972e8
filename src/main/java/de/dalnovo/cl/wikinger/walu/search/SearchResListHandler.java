package de.dalnovo.cl.wikinger.walu.search;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.gui.SearchHighLighter;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.text.Highlighter;

/**
 * Shows search results in the result list of the search tab.
 */
public class SearchResListHandler {

	/**
	 * Replaces the list's content with the results, drops the mark of a result selected before
	 * and tells the number found in the status bar.
	 */
	public JList updateJResList(WALU walu, JList list, Vector<SearchResult> results, JTextPane textPane) {
		list.setListData(results);
		Highlighter highlighter = textPane.getHighlighter();
		for (Highlighter.Highlight h : highlighter.getHighlights()) {
			if (h.getPainter() instanceof SearchHighLighter.SearchHighlightPainter)
				highlighter.removeHighlight(h);
		}
		walu.gui.statusBar.setText(" " + results.size() + " found");
		return list;
	}
}
