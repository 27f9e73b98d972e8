/*
 * Lightweight AWT component that draws a vertical line down its center in the system shadow color.
 * Its preferred size is 10 pixels wide and as high as its thickness.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

public class MySeparator extends Component
{
    int _thickness = 20;

    @Override
    public void paint(Graphics g) {
        Dimension size = getSize();
        g.setColor(SystemColor.controlShadow);
        g.drawLine(size.width / 2 , 0, size.width / 2, size.height);
    }

    @Override
    public Dimension getPreferredSize() {
        // getSize hands back a copy, so changing it leaves the component's actual size untouched.
        Dimension prefsz = getSize();
        prefsz.height = _thickness;
        prefsz.width = 10;
        
        return prefsz;
    }

    public void setThickness(int thickness) {
        _thickness = thickness;
        invalidate();
    }

    public int getThickness() {
        return _thickness;
    }
}
