/*
 * Modal AWT dialog that shows text in a text area and asks, through two or four buttons, whether
 * columns found during import should be verticalized. The constructor builds, positions and shows
 * the dialog. Because the dialog is modal, setVisible(true) returns only after a button or the
 * window close hides it, so the caller reads clicked once construction finishes.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

public class MsgBoxForImport 
extends Dialog
implements ActionListener {

    /**
     * 1 means yes, 2 means no, 3 means stop detecting and never ask, and 4 means always
     * verticalize and never ask. It stays -1 when the window is closed without pressing a button.
     */
    public int clicked = -1;
    JButton ok;
    JButton can;
    JButton never;
    JButton always;

    public MsgBoxForImport( Frame frame, String question,
                    String textToDisplay, int nbrOfLines, int maxNbrChar, boolean fourbuttons ) {

super( frame, question, true );

            setLayout( new BorderLayout() );
            // Caps the text area at 30 visible rows; longer text scrolls inside it.
            if (nbrOfLines > 30) nbrOfLines = 30;

            add( "Center",new TextArea( textToDisplay, nbrOfLines, maxNbrChar) );
            addPanels(fourbuttons);
            addWindowListener( new WindowAdapter() {
                    public void windowClosing( WindowEvent e ) { setVisible( false ); }
            } );
            // Positioning and pack must come before setVisible, which blocks until the dialog is
            // hidden.
            createFrame();
            pack();
setVisible( true );
    }

    void addPanels(boolean fourbuttons) {
            Panel p = new Panel();
            p.setLayout( new FlowLayout() );
            createOKButton( p );
            createCancelButton( p );  
            add( "South", p );
            // The two extra buttons join the panel after it has been added, and they still show
            // because pack runs later.
            if(fourbuttons){
            	createNeverButton( p ); 
            	createAlwaysButton( p ); 
            }
    }

    void createOKButton( Panel p ) {
        p.add( ok = new JButton("<html><p align=\"center\">YES!<BR>Verticalize columns</p></html>" ) );
            ok.addActionListener( this );
    }

    void createCancelButton( Panel p ) {
            p.add( can = new JButton("<html><p align=\"center\">NO!<BR>Leave text unchanged</p></html>" ) );
            can.addActionListener( this );
    }

    void createNeverButton( Panel p ) {
        p.add( never = new JButton("<html><p align=\"center\">Stop detecting columns!<BR>(Never Ask Again)</p></html>" ) );
            never.addActionListener( this );
    }
    
    void createAlwaysButton( Panel p ) {
        p.add( always = new JButton("<html><p align=\"center\">Verticalize all following columns!<BR>(Never Ask Again)</p></html>" ) );
            always.addActionListener( this );
    }

    void createFrame() {
Dimension d = getToolkit().getScreenSize();
            // Puts the dialog's top-left corner a third of the way across and down the screen.
            setLocation( d.width/3, d.height/3 );

    }

    public void actionPerformed( ActionEvent ae ) {
            if ( ae.getSource() == ok ) {
                    clicked = 1;
            setVisible( false );
            }
            else
            if ( ae.getSource() == can ) {
                    clicked = 2;
                    setVisible( false );
            }
            else
            if ( ae.getSource() == never ) {
                    clicked = 3;
                    setVisible( false );
            }
            else
            if ( ae.getSource() == always ) {
                    clicked = 4;
                    setVisible( false );
            }
    }
}
