/*
 * Paints a 10-pixel-high filled oval in a category color. The oval becomes a ring when the item is
 * not checked and is stretched wider when the item carries a comment.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class JListItemIconSemanticCategory implements Icon {

    private Color color;
    private boolean commented;
    private boolean checked;
    
    public JListItemIconSemanticCategory(Color c, boolean commented, boolean checked){
            this.color = c;
            this.commented = commented;
            this.checked = checked;
    }
    
    public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(this.color);
            g.fillOval(x, y, this.getIconWidth(), this.getIconHeight());
            
            if(!checked){
            	//show not checked by painting smaller circle in white
            	g.setColor(Color.white);
            	// The inner oval is inset by 2 on each side. A commented, unchecked item gets a
            	// 15x10 outer oval and an 11x6 white inner one, leaving a 2-pixel colored ring.
            	g.fillOval(x+2, y+2, this.getIconWidth()-4, this.getIconHeight()-4);
            }
    }

    public int getIconWidth() {
    	if(commented){
    		return 15;
    	}
            return 10;
    }

    public int getIconHeight() {
            return 10;
    }

}
