package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Draws the "Set Color" cell of the options table as a button in the row's current colour.
 */
public class TabButtonRenderer extends JButton implements TableCellRenderer {

	public TabButtonRenderer() {
		super();
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The model gives only the colour's text for this column, so the colour is read from the row's category.
		setBackground(((AnnotationTabModel)table.getModel()).listData.get(row).getColor());
		return this;
	}
}
