package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Marks unchecked annotations, which are outlined where checked ones are filled.
 */
public class UncheckedHighLighter {

	/**
	 * Draws a frame in the category colour made opaque, like the ring of an unchecked icon.
	 */
	public static class UncheckedHighLighterPainter extends DefaultHighlighter.DefaultHighlightPainter {

		public UncheckedHighLighterPainter(Color color) {
			super(color);
		}

		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			Rectangle r = SearchHighLighter.getSpan(offs0, offs1, bounds, view);
			if (r != null) {
				g.setColor(new Color(getColor().getRGB()));
				g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			}
			return r;
		}
	}
}
