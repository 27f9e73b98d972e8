/*
 * Connects to a document repository server, lists its document pools as tree nodes with their
 * documents as children, and hands a chosen page document to WALU. After a connection succeeds,
 * initialize reads the pools, builds the window and then calls visualizeTree. visualizeTree needs
 * the tree and rootNode that createBaseLayout creates, so that order matters. Each pool first
 * shows at most m_nNodeSize documents plus a "more ..." node, and selecting that node reloads the
 * pool in full. Every exit path shown ends in cleanUp, which gives control back to the WALU
 * window.
 */
package de.dalnovo.cl.wikinger.walu.io.docbrowser;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.io.PageDocRepManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import wikinger.document.stub.mime.CMimeDocumentId;
import wikinger.document.stub.mime.CMimeDocumentInfo;
import wikinger.document.stub.mime.CMimeType;
import wikinger.document.stub.mime.IMimeDocumentRepository;
import wikinger.document.stub.mime.IMimeDocumentRepositoryServiceLocator;
import wikinger.document.stub.page.CPageDocumentId;
import wikinger.document.stub.page.IPageDocumentRepository;
import wikinger.document.stub.page.IPageDocumentRepositoryServiceLocator;
import wikinger.document.stub.pool.CDocumentId;
import wikinger.document.stub.pool.CDocumentInfo;
import wikinger.document.stub.pool.CDocumentPoolId;
import wikinger.document.stub.pool.IDocumentPoolRepository;
import wikinger.document.stub.pool.IDocumentPoolRepositoryServiceLocator;

/**
 * Frame that browses document pools on a repository server and opens a selected page document in
 * WALU. Construction connects at once, on failure to the server given in the login dialog; on
 * Cancel there the frame is disposed and the WALU window is shown again.
 */
public class CDocumentBrowser extends JFrame implements ActionListener, TreeSelectionListener{

	private static final long serialVersionUID = 1L;

	private WALU walu				= null;													// WALU
	
	private IDocumentPoolRepository m_docPoolService	= null;								// DocumentPool repository service
	private IMimeDocumentRepository m_mimeDocService	= null;								// MimeDocument repository service
	private IPageDocumentRepository m_pageDocService	= null;								// PageDocument repository service
	

	/**
	 * Read from the pool service right after it connects, then passed to the mime and page
	 * services so all three work on the same storage.
	 */
	private int nStgId = 0;																	// storage id
	
	private CPageDocumentPlugin pageDocPlugin 	= null;										// plugin for PageDocuments
	private CDocumentPoolPlugin docPoolPlugin 	= null;										// plugin for DocumentPools
	
	private String m_szDatabase 				= "ojb:///docrep_0_11";						// default database
	private String m_szServerAddress			= "http://docrepository.example";			// default server address
	
	/**
	 * Cap for the first load of each pool; a pool with 250 documents first shows at most 100
	 * document nodes and one "more ..." node.
	 */
	private final int m_nNodeSize 				= 100;										// maximum document number per document pool loaded
	
	/**
	 * True only after connect returned true; the constructor picks initialize or cleanUp from it.
	 */
	private boolean m_fConnected = false;													// flag tells if repository is connected or not
	
	/**
	 * Set once the login dialog has supplied a new server address and database.
	 */
	private boolean fChangedServer = false;													// flag signals if server is changed
	
	private JScrollPane treeScrollPane 			= null;										// Scroll panel
	
	private JTable table						= null;										// Table
	
	private JTree tree 							= null;										// Tree
	private DefaultMutableTreeNode rootNode		= null;										// Root node for tree
	
	private Point popupPoint 					= new Point();								// popup menu point
	
	private JButton selectButton, cancelButton;												// Buttons

	
	// Constructor
	public CDocumentBrowser(WALU w){
		walu = w;
		
		// connect to the server 
		m_fConnected = connect(m_szServerAddress, m_szDatabase);
		// On failure the login dialog asks for another server until connected or cancelled.
		while(!m_fConnected){
			// CLogin is modal and its constructor shows it, so this line blocks until the dialog
			// closes; closing it without pressing Connect leaves getChangeServer false and ends
			// the loop like Cancel.
			CLogin login = new CLogin(this, m_szServerAddress, m_szDatabase);
			if(!login.getChangeServer())
				break;
			m_szServerAddress = login.getServerAddress();
			m_szDatabase = login.getDatabase();
			fChangedServer = true;
			m_fConnected = connect(m_szServerAddress, m_szDatabase);
		}
		// Without a connection the window was never built, so cleanUp only disposes the frame and
		// re-enables and shows the WALU window.
		if(!m_fConnected)
			cleanUp();		
		else
			initialize();
		
	}

	// connect to server
	private boolean connect(String serverUrl, String database){		

		// Stays false unless every step below succeeds; any exception shows an error dialog, and
		// service fields assigned before the failure keep their new stubs.
		boolean fConnected = false;

		System.out.println("connect to " + serverUrl + ", database " + database);

		try {

			// get document pool repository stub
			IDocumentPoolRepositoryServiceLocator poolLocator = new IDocumentPoolRepositoryServiceLocator();
			poolLocator.setMaintainSession(true);
			// The path of the locator's default endpoint is appended to serverUrl, so scheme, host
			// and port come from the chosen server while the endpoint path stays the same; the
			// mime and page services are built the same way.
			m_docPoolService = poolLocator.getDocumentPoolRepository(new URL(serverUrl + new URL(poolLocator.getDocumentPoolRepositoryAddress()).getPath()));

			// connect to database
			m_docPoolService.connect(database);

			// get storage id
			nStgId = m_docPoolService.getStorageId();
			
			// get mime document repository stub
			IMimeDocumentRepositoryServiceLocator mimeDocumentLocator = new IMimeDocumentRepositoryServiceLocator();
			mimeDocumentLocator.setMaintainSession(true);
			m_mimeDocService = mimeDocumentLocator.getMimeDocumentRepository(new URL(serverUrl + new URL(mimeDocumentLocator.getMimeDocumentRepositoryAddress()).getPath()));
			// Needs nStgId, so the pool service must connect and report its storage id before this
			// line runs.
			m_mimeDocService.setStorageId(nStgId);
			
			// get page document repository stub
			IPageDocumentRepositoryServiceLocator pageDocumentLocator = new IPageDocumentRepositoryServiceLocator();
			pageDocumentLocator.setMaintainSession(true);
			m_pageDocService = pageDocumentLocator.getPageDocumentRepository(new URL(serverUrl + new URL(pageDocumentLocator.getPageDocumentRepositoryAddress()).getPath()));
			m_pageDocService.setStorageId(nStgId);
			
			// Opens a plain connection to the pool endpoint as a reachability check; if it throws,
			// connect returns false even though all three stubs were built.
			URL url = new URL(serverUrl+ new URL(poolLocator.getDocumentPoolRepositoryAddress()).getPath());
			URLConnection conn = url.openConnection(); 
			conn.connect(); 
			// Only HTTP connections are explicitly closed; any other URLConnection type is left
			// open.
			if (conn instanceof HttpURLConnection) ((HttpURLConnection) conn).disconnect();

			fConnected = true;

		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not connect to server \""
					+ serverUrl + "\", database \"" + database + "\"",
					"Connection Error", JOptionPane.ERROR_MESSAGE);
		}
		return fConnected;
	}

	// initialize document pool browser
	private void initialize(){	

		// The pool list is read before the window exists, so visualizeTree can use it as soon as
		// it runs.
		pageDocPlugin = new CPageDocumentPlugin(m_pageDocService, walu);
		docPoolPlugin = new CDocumentPoolPlugin();
		docPoolPlugin.readDocumentPools(m_docPoolService);

		// create base user interface
		setDefaultLookAndFeelDecorated(true);
		// The window button must also disconnect the pool service and restore WALU, so default
		// closing is turned off and the listener below does both.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				try {
					m_docPoolService.disconnect();
				} catch (Exception x) {
					System.err.println(x);
				}
				cleanUp();
			}
		});
		setName("mainWindow");
		setTitle("Wikinger - Repository Browser");
		setContentPane(createBaseLayout());
		pack();

		setVisible(true);

		// Runs after the frame is visible, so pool nodes appear in the open window while their
		// documents are still being read.
		visualizeTree();
	}	


	// create base container
	public JPanel createBaseLayout(){

		JPanel contentPane = new JPanel(new BorderLayout());
		contentPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

		// create tree panel
		tree = new JTree(createTree());
		// Single selection makes getLastSelectedPathComponent the one node that valueChanged and
		// the Select button act on.
		tree.getSelectionModel().setSelectionMode( TreeSelectionModel.SINGLE_TREE_SELECTION );
		tree.addTreeSelectionListener(this);

		treeScrollPane = new JScrollPane(tree);
		treeScrollPane.setMinimumSize(new Dimension(300,600));

		contentPane.add(treeScrollPane, BorderLayout.NORTH);

		table = new JTable();
		contentPane.add(new JScrollPane(table), BorderLayout.CENTER);

		// create select and cancel button
	
		selectButton = new JButton();
		selectButton.setText("Select");
		selectButton.setActionCommand("SelectDocument");
		selectButton.setToolTipText("Open Selected Document in WALU");
		selectButton.setMinimumSize(new Dimension(100,30));
		selectButton.addActionListener(this);
		contentPane.add(selectButton, BorderLayout.WEST);

		cancelButton = new JButton();
		cancelButton.setText("Cancel");
		cancelButton.setActionCommand("ExitBrowser");
		cancelButton.setMinimumSize(new Dimension(100,30));
		cancelButton.addActionListener(this);
		contentPane.add(cancelButton, BorderLayout.EAST);
		
		return contentPane;
	}

	// create tree
	public DefaultMutableTreeNode createTree(){	
		
		// set mouse cursor to wait cursor
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	

		String szRootNodeName = URI.create(m_szServerAddress).getHost();
		szRootNodeName += ": " + m_szDatabase.substring(m_szDatabase.indexOf("///") + 3);
		rootNode = new DefaultMutableTreeNode(szRootNodeName);
		
		// set mouse cursor to default cursor
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		return rootNode;
	}	

	// display document pools in tree
	private void visualizeTree(){
		
		// set mouse cursor to wait cursor
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// Pool name to id map filled by readDocumentPools; Hashtable iteration order is
		// unspecified, so pools are added in no fixed order.
		Hashtable<String, CDocumentPoolId> m_pools = docPoolPlugin.getDocumentPools();

		// add each document pool to the tree
		if(m_pools != null){						
			Enumeration<String> enumKeys = m_pools.keys();
			DefaultMutableTreeNode poolNode = null;
			
			while(enumKeys.hasMoreElements()){	
				// Each pool has its own try block, so a failure while reading one pool skips only
				// that pool's remaining steps.
				try{
					String name = enumKeys.nextElement();
		
					// Row 0 holds the pool id's type and id, row 1 the pool name; actionPerformed
					// and PopupListener read row 0 column 0 as the type of the selected item.
					String[][] attributes = new String[2][2];
					attributes[0][0] = m_pools.get(name).getType();
					attributes[0][1] = m_pools.get(name).getId();
					attributes[1][0] = "Name";
					attributes[1][1] = name;
					
					poolNode = new DefaultMutableTreeNode(new CNodeInfo(name, attributes, "CDocumentPool"));
					
					// add pool node to the tree
					DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
					// Inserting through the model notifies the tree, so the pool node appears at
					// once as the last child of the root.
					treeModel.insertNodeInto(poolNode, rootNode, rootNode.getChildCount());
				

					// make sure the new node is visible
					TreePath path = new TreePath(treeModel.getPathToRoot(rootNode));
					tree.expandPath(path);			
					tree.repaint();
	
					// add documents to node
					Vector docNodes = readDocuments(m_pools.get(name), m_nNodeSize);
					Enumeration docNodesEnum = docNodes.elements();
					while ( docNodesEnum.hasMoreElements() ){
						poolNode.add((DefaultMutableTreeNode)docNodesEnum.nextElement());
					}			
					
					tree.repaint();
				}catch (Exception x){ x.printStackTrace(); }
				
			}

		}
		// set mouse cursor to default cursor
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
	}

	// read documents out of storage
	public Vector readDocuments(CDocumentPoolId docPoolId){		
		// -1 removes the cap: every document of the pool is read and no "more ..." node is added.
		return readDocuments(docPoolId, -1);
	}
	
	// read documents out of storage
	// set nodeSize to -1 for loading all documents out of a document pool
	public Vector readDocuments(CDocumentPoolId docPoolId, int nodeSize){	
		
		Vector<DefaultMutableTreeNode> documentNodes = new Vector<DefaultMutableTreeNode>();

		try{
			String[] documentUris = m_docPoolService.getDocumentUris(docPoolId);

			for (int j = 0; j < documentUris.length; j++) {

				// The cap is checked before document j is fetched: with nodeSize 100 and 150 URIs,
				// indices 0 to 99 are processed, and at index 100 "more ..." is appended and the
				// list returned. Skipped null infos still count toward the cap.
				if(nodeSize != -1){
					if(j == nodeSize){
						// This node has no attributes and no class, so valueChanged and
						// actionPerformed recognise it only by its name.
						documentNodes.add(new DefaultMutableTreeNode(new CNodeInfo("more ...", (String[][]) null, null)));
						return documentNodes;
					}
				}


				CDocumentInfo docInfo = m_docPoolService.getDocumentInfo(docPoolId, documentUris[j], -1);
				if (docInfo != null) {										// check for successful retrieval of document info	

					CDocumentId docId = docInfo.getDocumentId();

					String[][] attributes = (String[][])null;

					// The type string picks the layout: mime documents get six attribute rows, all
					// others two.
					if(docId.getType().equals("wikinger.document.storage.mime.CMimeDocumentId"))										
						attributes = readMimeDocumentAttributes(docInfo);
					else
						attributes = readDocumentAttributes(docInfo);


					// The node is named by the document URI from the pool, not by the document id.
					DefaultMutableTreeNode docNode = new DefaultMutableTreeNode(new CNodeInfo(documentUris[j], attributes, "CDocumentInfo"));
					documentNodes.add(docNode);
				}
			}	
			return documentNodes;
		}catch(Exception x){x.printStackTrace();}

		// An exception ends the loop early and returns the nodes built so far, which may be none.
		return documentNodes;
	}

	// read out info out of a document
	public String[][] readDocumentAttributes(CDocumentInfo docInfo){
		
		CDocumentId docId = docInfo.getDocumentId();	
		
		// Two rows: the document id's type and id, then the creation date as the raw long value,
		// unformatted.
		String[][] attributes = new String[2][2];					

		long lCreationDate = docInfo.getCreationDate();

		attributes[0][0] = docId.getType();
		attributes[0][1] = docId.getId();

		attributes[1][0] = "Creation Date";
		attributes[1][1] = String.valueOf(lCreationDate);

		return attributes;
	}

	// read out info out of a mime document
	public String[][] readMimeDocumentAttributes(CDocumentInfo docInfo){

		CDocumentId docId = docInfo.getDocumentId();	

		String[][] attributes = (String[][])null;

		// Rows 2 to 5 stay null when no mime info comes back or a call below throws; only rows 0
		// and 1 are then filled.
		attributes = new String[6][2];

		long lCreationDate = docInfo.getCreationDate();
		
		attributes[0][0] = docId.getType();
		attributes[0][1] = docId.getId();
				
		attributes[1][0] = "Creation Date";
		attributes[1][1] = String.valueOf(lCreationDate);
		

		try {
			CMimeDocumentInfo mimeDocInfo = m_mimeDocService.getDocumentInfo(docId);

			if ( mimeDocInfo != null ){


				String szSourceUri 	= mimeDocInfo.getSourceURI();
				CMimeType mimeType 	= mimeDocInfo.getType();
				long lSize 			= mimeDocInfo.getSize();
				 
				// The whole content is fetched to build the abstract, and new String(data) decodes
				// it with the platform default charset.
				byte[] data = m_mimeDocService.getDocumentData(new CMimeDocumentId(mimeDocInfo.getDocumentId().getId(), mimeDocInfo.getDocumentId().getType()));
				String szData = new String(data);
				// abstract: first 100 characters, non-word characters replaced by dots
				int l = szData.length()>100?100:szData.length();	
				// Each character outside [a-zA-Z0-9_] becomes a dot, so "Hi, you!" turns into
				// "Hi..you."; text shorter than 100 characters is used whole.
				String szAbstract = szData.substring(0,l).replaceAll("[^\\w]", ".");

				attributes[2][0] = "Source Uri";
				attributes[2][1] = szSourceUri;

				attributes[3][0] = "Mime Type";
				attributes[3][1] = mimeType.getType();

				attributes[4][0] = "Size";
				attributes[4][1] = String.valueOf(lSize);
				
				attributes[5][0] = "Abstract";
				attributes[5][1] = szAbstract;
				
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		return attributes;
	}

	// fetch all docs out of DocumentPool
	private void loadAllDocumentsForPool(DefaultMutableTreeNode node)
	{
		// node is the pool node that held "more ..."; it is replaced by a newly filled node at the
		// same position, not extended.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		CProgress progress = new CProgress(null, "Loading all Documents for Pool");
		
		// The pool lookup below works only because CNodeInfo.toString returns the pool name the
		// node was created with.
		String szPoolName = node.toString();
		
		System.out.print("loading all documents for pool \"" + szPoolName + "\" ... ");
		
		DefaultTreeModel treeModel = (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
		 
		// The index must be taken before removal; once the node is removed, getIndexOfChild
		// returns -1 for it.
		int nPosition = treeModel.getIndexOfChild(parent, node);
		
		// The new node holds a plain String, not a CNodeInfo, so selecting it later takes the
		// table-clearing branch in valueChanged.
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(szPoolName);
		
		treeModel.removeNodeFromParent(node);	
		
		// Uncapped load, so the rebuilt pool has no "more ..." node.
		Vector docNodes = readDocuments(docPoolPlugin.getDocumentPools().get(szPoolName));
		Enumeration docNodesEnum = docNodes.elements();
		
		while ( docNodesEnum.hasMoreElements() )
			newNode.add((DefaultMutableTreeNode)docNodesEnum.nextElement());	
		
		treeModel.insertNodeInto(newNode, parent, nPosition);
		
		TreePath path = new TreePath(treeModel.getPathToRoot(newNode));
		tree.expandPath(path);			
		tree.repaint();
		
		progress.done();
		
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));	 
	}
	
	// react on tree selections
	public void valueChanged(TreeSelectionEvent e) {	

		JTree tree = null;
		Object source = e.getSource();

		if ( source instanceof JTree )
			tree = (JTree)source;

		// Last selected node, or null when the selection was cleared, which ends the method.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

		if (node == null)
			return;

		Object nodeInfo = node.getUserObject();

		// Selecting "more ..." reloads its parent pool in full; other CNodeInfo nodes change
		// nothing here, and nodes without CNodeInfo (the root or a reloaded pool) reset the table
		// to an empty model.
		if ( nodeInfo instanceof CNodeInfo ){
			if(nodeInfo.toString().equals("more ..."))
				loadAllDocumentsForPool((DefaultMutableTreeNode)(node.getParent()));			
		}
		else 
			table.setModel(new DefaultTableModel());

	}

	// react on UI interactions
	public void actionPerformed(ActionEvent e)
	{
		String szCommand = e.getActionCommand();

		// Cancel disconnects the pool service before cleanUp; a failing disconnect is only printed
		// and closing goes on.
		if ( szCommand.equals("ExitBrowser") ){

			try {
				m_docPoolService.disconnect();
			} catch (Exception x) {
				System.err.println(x);
			}

			cleanUp();

		}
		// select document on click to "Select" button
		else if ( szCommand.equals("SelectDocument") ){		
			// get selected node
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

			if (node == null) 
				return;

			Object nodeInfo = node.getUserObject();

			// Only a document node whose row 0 type equals the page service id type is opened;
			// pool nodes, mime documents and "more ..." do nothing on Select.
			if ( nodeInfo instanceof CNodeInfo ){ 
				if ( !nodeInfo.toString().equals("more ...") ){
					// open document in WALU
					if( ((CNodeInfo)nodeInfo).getAttributes()[0][0].equals("wikinger.document.service.page.CPageDocumentId")){	
						
						// The id from row 0 column 1 is wrapped with a storage type string, not
						// the service type string compared above.
						CPageDocumentId pageDocId = new CPageDocumentId(((CNodeInfo)nodeInfo).getAttributes()[0][1], "wikinger.document.storage.page.CPageDocumentId");
						PageDocRepManager.printMemUsage();
						// createWaRPs runs before disconnect and cleanUp, so the document reaches
						// WALU while the repository connection is still open.
						pageDocPlugin.createWaRPs(pageDocId);
						try {
							m_docPoolService.disconnect();
						} catch (Exception x) {
							System.err.println(x);
						}

						cleanUp();
					}					

				}
			}
		}

	}

	// Popup listener, which reacts on popup trigger mouse clicks
	class PopupListener extends MouseAdapter {
		JPopupMenu popup;

		PopupListener(JPopupMenu popupMenu) {
			popup = popupMenu;
		}

		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		/**
		 * The popup trigger fires on press on some platforms and on release on others, so both
		 * handlers call this; the menu opens only over a mime document node, and the click point
		 * is kept in popupPoint.
		 */
		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) { 

				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if ( path == null )
					return;

				DefaultMutableTreeNode clickedNode = (DefaultMutableTreeNode)path.getLastPathComponent();
				Object obj = clickedNode.getUserObject();

				if (obj instanceof CNodeInfo)
					if ( ((CNodeInfo)obj).getAttributes()[0][0].equals("wikinger.document.storage.mime.CMimeDocumentId") ) {
						popupPoint.x = e.getX();
						popupPoint.y = e.getY();
						popup.show(e.getComponent(), e.getX(), e.getY());
					}
			} 
		}
	}

	// cleanup resources
	private void cleanUp(){
		// Re-enables and shows the WALU window around disposing this frame; used on every exit,
		// including a failed connection before the frame was ever shown.
		walu.gui.setEnabled(true);		
		this.dispose(); 
		walu.gui.setVisible(true);
	}
}
