package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Marks a span that carries more than one annotation.
 */
public class ManyAnnotationsHighLighter {

	/**
	 * Draws a double underline in the colour of the further annotation made opaque.
	 */
	public static class ManyAnnotationsHighLighterPainter extends DefaultHighlighter.DefaultHighlightPainter {

		public ManyAnnotationsHighLighterPainter(Color color) {
			super(color);
		}

		public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
			Rectangle r = SearchHighLighter.getSpan(offs0, offs1, bounds, view);
			if (r != null) {
				g.setColor(new Color(getColor().getRGB()));
				int y = r.y + r.height - 1;
				g.drawLine(r.x, y, r.x + r.width - 1, y);
				g.drawLine(r.x, y - 2, r.x + r.width - 1, y - 2);
			}
			return r;
		}
	}
}
