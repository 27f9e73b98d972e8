/*
 * Builds every list cell on one reused label, showing a block's annotated text, its category and a
 * count, with a category-coloured icon and a border that marks selection.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.annotation.SameAnnotBlock;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/* Renders the annotation blocks of the sorted annotation list
 */

public class SortAnnotListRenderer implements ListCellRenderer {
	private boolean isSelected = false;
	private JLabel renderedLabel;
	
	public SortAnnotListRenderer() {
		renderedLabel = new JLabel();
	}
	
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value == null) {
			renderedLabel.setText("");
			renderedLabel.setIcon(null);
		} 
		else {
			if (value instanceof SameAnnotBlock) {
				SameAnnotBlock block = (SameAnnotBlock) value;
				String labelText = block.getAnnotText() + " as " 
								+ block.getSCatName()+" (#";
				// Ordinary categories show checked over total, e.g. 3 checked and 2 unchecked give
				// (#3/5). The category named search instead shows its not-annotated count, or NO
				// RESULT when that count is zero.
				if (! block.getSCatName().equalsIgnoreCase("search")) 
					labelText += block.getCheckedNumber()+"/"+
								(block.getUncheckedNumber()+block.getCheckedNumber())+")"; //number of checked / total number
				else
					if (block.getNotAnnotatedNumber()>0)
						labelText += block.getNotAnnotatedNumber()+")";
					else labelText += "NO RESULT)";
						
				renderedLabel.setText(labelText);
				boolean commented = false;
				renderedLabel.setIcon(new JListItemIconSemanticCategory(
									block.getSCatColor(),
									commented,
									block.isChecked()
									));
				// Unselected cells get a border of the same width in the list background colour,
				// so text does not shift when the selection changes.
				if (isSelected)
					renderedLabel.setBorder(BorderFactory.createLineBorder(Color.darkGray,2));
				else
					renderedLabel.setBorder(BorderFactory.createLineBorder(list.getBackground(),2));
			}
		}
		return renderedLabel;
	}	
}
