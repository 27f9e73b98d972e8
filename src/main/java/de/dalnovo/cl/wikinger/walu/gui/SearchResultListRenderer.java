package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.search.SearchResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Shows a search result as its context in a plain font with the match in bold.
 */
public class SearchResultListRenderer implements ListCellRenderer {

	private JLabel	renderedLabel	= new JLabel();

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof SearchResult) {
			SearchResult sr = (SearchResult) value;
			String context = sr.getContext();
			int start = sr.getContextOffset();
			int end = start + sr.getLength();
			renderedLabel.setFont(list.getFont().deriveFont(Font.PLAIN));
			renderedLabel.setText("<HTML>" + escape(context.substring(0, start)) + "<b>"
					+ escape(context.substring(start, end)) + "</b>" + escape(context.substring(end)));
		} else {
			renderedLabel.setText("");
		}
		// As in the other lists, an unselected cell gets a border of the same width in the list
		// background, so selecting does not shift the text.
		if (isSelected)
			renderedLabel.setBorder(BorderFactory.createLineBorder(Color.darkGray, 2));
		else
			renderedLabel.setBorder(BorderFactory.createLineBorder(list.getBackground(), 2));
		return renderedLabel;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
