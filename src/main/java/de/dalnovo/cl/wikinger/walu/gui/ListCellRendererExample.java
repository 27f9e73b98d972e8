/*
 * Renders a list entry as this label itself, showing a SemanticAnnotation's text in the list's
 * selection colors or in the label's own defaults.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class ListCellRendererExample extends JLabel implements ListCellRenderer {

    /**
     * These are read while the object is built, so they hold the JLabel default colors used for
     * unselected rows.
     */
    private final Color backgroundColor = getBackground();
    private final Color foregroundColor = getForeground();

    public ListCellRendererExample() {
        setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
    	// Every value is expected to be a SemanticAnnotation.
    	SemanticAnnotation sai = (SemanticAnnotation) value;
        setText(sai.getText());
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(backgroundColor);
            setForeground(foregroundColor);
        }
        return this;
    }
}
