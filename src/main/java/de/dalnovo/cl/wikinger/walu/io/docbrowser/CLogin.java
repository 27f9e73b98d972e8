package de.dalnovo.cl.wikinger.walu.io.docbrowser;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog for entering the server address and database. The constructor blocks until the
 * dialog is closed, so the getters can be read right after it returns.
 */
public class CLogin extends JDialog implements ActionListener{
	
	private static final long serialVersionUID = 1L;

	private String m_szDatabase;
	private String m_szServerAddress;
	private boolean fChangeServer = false; 

	private JPanel contentPanel;
	
	private JTextField addressField, databaseField;

	// Constructor
	public CLogin(Frame parent, String szServerAddress, String szDatabase){	

		super(parent, "Configure Server Access", true);

		m_szServerAddress = szServerAddress;
		m_szDatabase = szDatabase;

		initialize();

		// show dialog in the center of the screen
		Toolkit toolkit = Toolkit.getDefaultToolkit();  
		Dimension screenDim = toolkit.getScreenSize(); 	

		pack();

		// Centers the dialog on the screen. pack must run first so that getWidth and getHeight
		// hold the real size.
		setLocation((screenDim.width - getWidth())/2, (screenDim.height - getHeight())/2);

		setVisible(true);

	}

	// initialize dialog GUI
	private void initialize(){

		contentPanel = new JPanel();
		contentPanel.setLayout(new GridLayout(3, 2));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		// create server address and database text fields and set default values
		addressField = new JTextField();		
		databaseField = new JTextField();	
		addressField.setText(m_szServerAddress);
		databaseField.setText(m_szDatabase);

		// create labels
		contentPanel.add(new JLabel("Server IP: "));	
		contentPanel.add(addressField);
		contentPanel.add(new JLabel("Database: "));	
		contentPanel.add(databaseField);

		
		// create buttons
		JButton connectButton = new JButton();
		connectButton.setText("Connect");
		connectButton.setActionCommand("connect");
		connectButton.addActionListener(this);
		connectButton.setMnemonic('c');

		JButton cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);
		cancelButton.setMnemonic('n');

		// add buttons to panel
		contentPanel.add(connectButton);
		contentPanel.add(cancelButton);

		setContentPane(contentPanel);

		// "click" connect button when hit ENTER
		this.getRootPane().setDefaultButton(connectButton);
	}
	
	// get method for database
	public String getDatabase(){	
		return m_szDatabase;
	}
	
	// get method for server address
	public String getServerAddress(){	
		return m_szServerAddress;
	}
		
	// flag tells if server is changed or not
	public boolean getChangeServer(){
		return fChangeServer ;
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		if ( ae.getActionCommand().equals("connect") ) {
			// connect to given address
			m_szServerAddress = addressField.getText();
			m_szDatabase = databaseField.getText();
			fChangeServer = true;
			
			setVisible(false);
			dispose();
			
		} else if ( ae.getActionCommand().equals("cancel") ) {
			fChangeServer = false;
			
			setVisible(false);
			dispose();

		}
	}
}
