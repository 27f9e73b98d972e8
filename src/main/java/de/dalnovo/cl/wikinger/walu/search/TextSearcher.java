package de.dalnovo.cl.wikinger.walu.search;

import de.dalnovo.cl.wikinger.walu.gui.GUI;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * The text search of the bottom bar: steps through the matches of its field in the text pane.
 */
public class TextSearcher {

	/**
	 * The match shown, counted from 1; 0 before the first one.
	 */
	public int	currentMatch	= 0;

	private GUI	gui;

	public TextSearcher(GUI gui) {
		this.gui = gui;
	}

	/**
	 * Moves to the next (forward) or previous match, wrapping at the ends, selects it and scrolls
	 * to it. With currentMatch 0, forward gives the first match and backward the last.
	 */
	public void search(boolean forward) {
		String searchString = gui.textSearchTextField.getText();
		Vector<SearchResult> matches = new Vector<SearchResult>();
		try {
			Document doc = gui.textPane.getDocument();
			matches = new Searcher().searchWithContext(doc.getText(0, doc.getLength()), searchString);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		if (matches.isEmpty()) {
			currentMatch = 0;
			gui.setSearchResultLabelText("No Matches");
			return;
		}
		if (forward)
			currentMatch = currentMatch >= matches.size() ? 1 : currentMatch + 1;
		else
			currentMatch = currentMatch <= 1 ? matches.size() : currentMatch - 1;
		int start = matches.get(currentMatch - 1).getOffset();
		gui.textPane.select(start, start + searchString.length());
		// The selection is shown although the focus stays in the bottom bar.
		gui.textPane.getCaret().setSelectionVisible(true);
		try {
			gui.textPane.scrollRectToVisible(gui.textPane.modelToView2D(start).getBounds());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		gui.setSearchResultLabelText(currentMatch + " of " + matches.size());
	}
}
