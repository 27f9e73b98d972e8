package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticCategory_Old;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JTable;

/**
 * Edits the "Set Color" cell: a click opens a colour chooser, and the chosen colour goes into the
 * row's category of listData; Cancel leaves it unchanged.
 */
public class TabButtonEditor extends DefaultCellEditor {

	private JButton button = new JButton();
	private ArrayList<SemanticCategory_Old> listData;
	private int row;

	public TabButtonEditor(JCheckBox checkBox, ArrayList<SemanticCategory_Old> listData) {
		super(checkBox);
		this.listData = listData;
		button.setOpaque(true);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SemanticCategory_Old sema = TabButtonEditor.this.listData.get(row);
				// showDialog returns null when the chooser is cancelled or closed.
				Color color = JColorChooser.showDialog(button, "Color of " + sema.getName(), sema.getColor());
				if (color != null) {
					sema.setColor(color);
				}
				fireEditingStopped();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		this.row = row;
		button.setBackground(listData.get(row).getColor());
		return button;
	}

	public Object getCellEditorValue() {
		return listData.get(row).getColor();
	}
}
