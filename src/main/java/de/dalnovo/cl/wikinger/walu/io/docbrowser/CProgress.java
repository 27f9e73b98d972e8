package de.dalnovo.cl.wikinger.walu.io.docbrowser;

import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Small window telling that the long load named by the title runs, shown until done is called.
 * It is painted at once, since the load keeps the event thread busy.
 */
public class CProgress extends JDialog{

	private static final long serialVersionUID = 1L;

	// Constructor
	public CProgress(Frame owner, String title){

		super(owner, title, false);

		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		contentPanel.add(new JLabel(title + " ..."));
		setContentPane(contentPanel);

		pack();
		setLocationRelativeTo(owner);
		setVisible(true);

		contentPanel.paintImmediately(contentPanel.getBounds());
	}

	// close the window when the load is done
	public void done(){
		setVisible(false);
		dispose();
	}
}
