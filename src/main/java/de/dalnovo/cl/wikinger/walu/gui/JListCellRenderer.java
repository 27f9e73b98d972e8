/*
 * Draws each list entry as one shared JLabel that shows an annotation's text plus a colored dot
 * from JListItemIconSemanticCategory. The dot's color is looked up per semantic category in the
 * SemCatManagerDynamic singleton.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class JListCellRenderer implements ListCellRenderer{

	    private boolean isSelected = false;
	    
	    /**
	     * One label is reused for every cell, so its text, icon and border carry over from the
	     * previous call unless overwritten.
	     */
	    private JLabel renderedLabel;
	    SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();
	    
	    public JListCellRenderer(){         
	            renderedLabel = new JLabel();
	    }
	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
	            if(value == null){
	                //If there's no value to render, no label shall be shown.
	                renderedLabel.setText("");
	                renderedLabel.setIcon(null);
	            }
	            else if(value instanceof SemanticAnnotation){
	                SemanticAnnotation sAna = (SemanticAnnotation)value;
	                String labelText = sAna.getText();
	                renderedLabel.setText(labelText);
	                boolean commented = false;
	                // A comment of one character counts as none, while "ok" (length 2) marks the
	                // entry as commented and makes the icon wider.
	                if(sAna.getComment() != null && sAna.getComment().length()>1){
	                	commented = true;
	                }
	                renderedLabel.setIcon(new JListItemIconSemanticCategory(dynaSemMgr.getColor(sAna.getSemanticCategory()), commented, sAna.isChecked()));
	                // Both branches use a 2-pixel border, so selecting a row does not shift its
	                // text. Unselected rows get a border in the list's background color, which
	                // hides it.
	                if(isSelected){
	                        renderedLabel.setBorder(BorderFactory.createLineBorder(Color.darkGray, 2));
	                }
	                else{
	                        renderedLabel.setBorder(BorderFactory.createLineBorder(list.getBackground(), 2));
	                }
	            }
	            return renderedLabel;
	    }
	}
