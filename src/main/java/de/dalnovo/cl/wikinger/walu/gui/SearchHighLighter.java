package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * The highlighter of the text pane: it carries the annotation highlights and the mark of the
 * selected search result.
 */
public class SearchHighLighter extends DefaultHighlighter {

	/**
	 * Frames the selected search result, so the text stays readable even in an opaque colour.
	 */
	public static class SearchHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {

		public SearchHighlightPainter(Color color) {
			super(color);
		}

		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			Rectangle r = getSpan(offs0, offs1, bounds, view);
			if (r != null) {
				g.setColor(getColor());
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
				g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
			}
			return r;
		}
	}

	/**
	 * The rectangle of the part offs0..offs1 that the view shows, or null if it cannot be mapped.
	 */
	static Rectangle getSpan(int offs0, int offs1, Shape bounds, View view) {
		if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
			return bounds.getBounds();
		}
		try {
			return view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds).getBounds();
		} catch (BadLocationException e) {
			return null;
		}
	}
}
