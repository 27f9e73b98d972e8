/*
 * Builds and wires the main Swing window of the annotation tool. On the left is a tab pane with an
 * annotation list, a search tab and a "SortAnnot" tab. On the right are a text pane and the
 * annotation buttons, with menus above and a status and tool strip at the bottom. User actions go
 * to the shared WALU object, which owns the document, the annotation manager and the ListMatcher,
 * and the window reads its flags such as documentChanged, saveEnabled and annotSupport. The
 * SortAnnot tab swaps the text pane's document for a generated sortAnnotDoc that lists the
 * occurrences of one annotated text with context, and getPosForSortAnnot maps positions in it back
 * to the source document. Tab indices 0, 1 and 2 follow the order in which initGUI adds the tabs,
 * many listeners branch on them, and listeners are often detached around bulk model changes so a
 * refill does not retrigger selection handlers.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.annotators.TestMaxentAnnotator;
import de.dalnovo.cl.wikinger.annotators.TestSVMAnnotator;
import de.dalnovo.cl.wikinger.walu.Logger;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SameAnnotBlock;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.annotation.SortSemanticAnnotations;
import de.dalnovo.cl.wikinger.walu.annotation.TextSection;
import de.dalnovo.cl.wikinger.walu.search.SearchResult;
import de.dalnovo.cl.wikinger.walu.search.TextSearcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/*******************************************************************************
 * This is the GUI class, which builds the GUI of WALU
 * 
 */
public class GUI extends JFrame {

	/**
	 * Shared category registry from SemCatManagerDynamic.getInstance(); its coreSet keys fill the
	 * category combo box and the "Annotate All as" menu, and its "NONE" entry is made visible only
	 * on the SortAnnot tab when walu.negativeAnnots is set.
	 */
	SemCatManagerDynamic						dynaSemMgr;

	/**
	 * Generated document shown in textPane while the SortAnnot tab is active; each
	 * makeSortAnnotView call replaces it with a fresh DefaultStyledDocument, and makeSortAnnotDoc
	 * fills it with one element per text section, each carrying a "Number" attribute.
	 */
	private StyledDocument						sortAnnotDoc;

	/**
	 * Tabs are added in the order Annotations (0), Search (1), SortAnnot (2); the tab change
	 * listener and several handlers test these indices, so reordering the tabs changes their
	 * behaviour.
	 */
	public JTabbedPane							leftTabbedPane;
	private JScrollPane							sortAnnotListScrollPane;
	public JList								sortAnnotList;
	private DefaultListModel					sortAnnotListModel;
	public JTextPane							textPane;
	public JScrollPane							textPaneScrollPane;
	public JPanel								rightPanel;
	private JSplitPane							globalSplitPane;
	private JMenuItem							exitMenuItem;
	private JMenu								editMenu;
	private JMenuItem							redoMenuItem;
	private JMenuItem							undoMenuItem;
	public JMenu								annotationMenu;
	public JMenu								annotatorMenu;
	private JMenuItem							saveMenuItem;
	public JList								annotationList;
	/**
	 * Row last used by the annotation list's selection handler, which compares it with the ends of
	 * each event's range to tell which row is new; starts at -1.
	 */
	private int									lastItemIndex;
	public DefaultListModel						annotationListModel;
	public JPopupMenu							contextMenu;
	public JScrollPane							annotationScrollPane;
	public JPanel								annotationButtonsPanel;
	public JToolBar								jToolBar1;
	private JMenuItem							importMenuItem;
	private JMenuItem							openFileMenuItem;
	private JMenuItem							searchMenuItem;
	private JMenu								fileMenu;
	public JCheckBoxMenuItem					editableCBMenuItem;
	private JMenuBar							mainMenuBar;
	public WALU									walu;
	private JPanel								leftPane;

	public CommentPanel							annotationCommentPanel;

	public JLabel								statusBar;
	private JPanel								contextPanel;
	public JCheckBoxMenuItem					coupleTimeRegexWithListMatcher;

	public JMenuItem							jMenuItemApplyLM;

	private JMenuItem							leftContextRemoveLM;
	private JMenuItem							leftContextForceAddLM;

	public JCheckBoxMenuItem					annotationSupportCBMenuItem;

	public JMenuItem							reloadListMatcher;
	private JMenuItem							storeLMMenuItem;
	private JMenuItem							removeLMMenuItem;

	public JCheckBoxMenuItem					autoFootnotesOnlyCBMenuItem;

	/**
	 * Top-of-view document position at which visible ListMatcher annotations were last refreshed;
	 * starts at -1, so the first refresh waits until the view top is more than 1500 characters
	 * from it.
	 */
	private int									lastSupportPos;
	
	public JButton								supportModeLMButton;
	public JButton								executeLMButton;
	JButton										removeLMButton;

	/**
	 * Viewport listener that refreshes ListMatcher annotations near the visible text; it is
	 * attached only while annotation support is on.
	 */
	ChangeListener								supportLMChangeListener;

	private JPanel								searchPanel;
	public JTextField							searchTextField;
	private JButton								searchButton;
	private JButton								searchResetButton;
	private JScrollPane							searchResultScrollPane;
	public JList								searchResultList;

	public SearchHighLighter					searchHighLighter;
	/**
	 * Black, fully opaque painter used to mark the single selected search match.
	 */
	private SearchHighLighter.SearchHighlightPainter	painter;

	public FileChooser							fc;
	public JViewport							jViewPort;

	/**
	 * When false, selection changes in the annotation list do not scroll the text to the
	 * annotation; it is cleared while a "checked as" menu action rewrites the list.
	 */
	private boolean								annotationJump;

	public SortSemanticAnnotations				sortSemanticAnnotation;
	private JPanel								annotationsPanel;
	private JPanel								kPanelSurrounder;
	private JPanel								sortAnnotPanel;
	private JPanel								sortAnnotLeftListControlPanel;
	private JRadioButton						sortByFrequencyButton;
	private JRadioButton						sortAlphabeticButton;
	private ButtonGroup							sortButtonGroup;
	public JComboBox							chooseCategory;
	private DefaultComboBoxModel				chooseCategoryModel;

	private JMenuItem							openDocBrMenuItem;

	private JPopupMenu							sortAnnotContextMenu	= new JPopupMenu();
	/**
	 * These fields hold the SortAnnot view state: sort order, category filter ("All" or a coreSet
	 * key), the selected block key in the form "text as category" or "SEARCH", and the caret
	 * position to restore.
	 */
	public boolean								sortAnnotSortByFreq;
	public String								sortAnnotSemCat			= "All";
	public String								sortAnnotListPos;
	public int									sortAnnotCaretPos;
	public SortAnnotControlPanel				sortAnnotControlPanel;

	/**
	 * Radius passed to SortSemanticAnnotations when building and extending blocks, and shown in
	 * the control panel's radius field.
	 */
	public int									sortSemAnnotRadar		= 30;
	/**
	 * Current caret listener of textPane; makeSortAnnotDoc detaches it while rebuilding and
	 * installs a new one from createCaretListener.
	 */
	private CaretListener						caret;
	private JMenuItem							saveAsMenuItem;

	static int									listenerAurufe			= 0;

	Action										changeSupportModeAction;
	private JLabel								chooseCategoryLabel;
	private JLabel								sortAnnotListSortLabel;
	private JComboBox							sortAnnotListSortComboBox;
	private DefaultComboBoxModel				sortAnnotListSortComboBoxModel;
	private JPanel								sortAnnotSearchPanel;
	private JTextField							sortAnnotSearchTextField;
	private JButton								sortAnnotSearchButton;
	public JTextField							textSearchTextField;
	private JButton								searchForwardButton;
	private JButton								searchBackwardButton;
	/**
	 * Drives the text search in the bottom strip; it is created here with a reference to this
	 * window.
	 */
	private TextSearcher						textSearcher;
	private JLabel								searchResultLabel;
	private JButton								searchTextButton;
	
	
	
		
	/***************************************************************************
	 * Constructor of the GUI class: Build the Java-GUI of WALU.
	 * 
	 * @param walu
	 *            The WALU object.
	 */
	public GUI(WALU walu) {
		// On Windows the native look and feel is installed before any component is created, so
		// every component picks it up; a failure only prints the stack trace and keeps the default
		// look.
		String os_name = java.lang.System.getProperty("os.name");
		String nativeLF = "";
		if (os_name.startsWith("Windows")) {
			nativeLF = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
			try {
				UIManager.setLookAndFeel(nativeLF);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		this.dynaSemMgr = SemCatManagerDynamic.getInstance();
		this.lastItemIndex = -1;
		this.contextMenu = new JPopupMenu();
		this.lastSupportPos = -1;

		this.supportModeLMButton = new JButton();
		this.executeLMButton = new JButton();
		this.removeLMButton = new JButton();

		// Runs only on the Annotations tab while the text pane has focus: it takes the model
		// position at the top of the visible area and asks walu to refresh visible ListMatcher
		// annotations once the view has moved more than 1500 characters. Example: with
		// lastSupportPos -1, scrolling to 2000 gives a distance of 2001, so the refresh runs and
		// 2000 is stored; a later scroll to 3000 (distance 1000) does nothing.
		this.supportLMChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (leftTabbedPane.getSelectedIndex() == 0 && textPane.isFocusOwner()) {
					int pos = (textPane.viewToModel(new Point(0, textPane.getVisibleRect().y)));
					// The square root of the squared difference is simply the absolute distance
					// between the two positions.
					if (Math.sqrt(Math.pow(pos - lastSupportPos, 2)) > 1500) {
						GUI.this.walu.updateVisibleListMatchAnnotation(pos);
						lastSupportPos = pos;
					}

				}
			}
		};
		// The highlighter, painter and text searcher are created before initGUI because the text
		// pane and the search buttons use them while they are being built.
		this.searchHighLighter = new SearchHighLighter();
		this.painter = new SearchHighLighter.SearchHighlightPainter(new Color(0, 0, 0, 255));

		this.annotationJump = true;

		this.textSearcher = new TextSearcher(this);

		// walu must be set before initGUI, which reads walu.undoAction and walu.redoAction and
		// passes walu to the comment panel and the dialogs.
		this.walu = walu;
		this.fc = new FileChooser(walu);
		
		initGUI();
		// The window is shown only after initGUI has built every component.
		this.setVisible(true);
	}

	/***************************************************************************
	 * Builds the GUI.
	 */
	private void initGUI() {
		try {
			setDefaultLookAndFeelDecorated(true);
			// Closing goes through the window listener so that unsaved changes can be offered for
			// saving; the window closes only when fileClosingCheck returns true, and then the
			// Logger is stopped and the JVM exits with status 1.
			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					boolean exitNow = fileClosingCheck();
					if (exitNow) {
						getMe().dispose();
						Logger.stop();
						System.exit(1);
					}
				}
			});

			// Keeps the bottom strip as wide as the window; the null checks cover resize events
			// that arrive before those components exist.
			this.addComponentListener(new ComponentAdapter() {

				public void componentResized(ComponentEvent e) {
					if (contextPanel != null)
						contextPanel.setPreferredSize(new java.awt.Dimension(getMe().getWidth(), 25));
					if (statusBar != null)
						statusBar.setBounds(10, 4, getMe().getWidth() - 20, 21);

				}

			});

			globalSplitPane = new JSplitPane();
			this.getContentPane().add(globalSplitPane, "Center");
			globalSplitPane.setSize(205, 24);
			globalSplitPane.setBackground(new java.awt.Color(64, 0, 64));
			globalSplitPane.setOpaque(false);
			{
				rightPanel = new JPanel();
				GridBagLayout jPanel1Layout = new GridBagLayout();
				// Row weights of 10 against 0.1 give almost all extra height to the text pane row
				// and leave the annotation buttons row near its preferred size.
				jPanel1Layout.rowWeights = new double[] { 10, 0.1 };
				jPanel1Layout.rowHeights = new int[] { 7, 20 };
				jPanel1Layout.columnWeights = new double[] { 0.1 };
				jPanel1Layout.columnWidths = new int[] { 7 };
				globalSplitPane.add(rightPanel, JSplitPane.RIGHT);
				rightPanel.setLayout(jPanel1Layout);
				rightPanel.setPreferredSize(new java.awt.Dimension(0, 0));
				rightPanel.setBackground(new java.awt.Color(255, 128, 0));
				rightPanel.setOpaque(false);
				{
					textPaneScrollPane = new JScrollPane();
					rightPanel.add(textPaneScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						textPane = new JTextPane();
						textPane.setEditable(false);
						Caret myCaret = textPane.getCaret();
						myCaret.setVisible(true);
						textPane.setHighlighter(this.searchHighLighter);
						textPaneScrollPane.setViewportView(textPane);
						caret = this.createCaretListener();
						// The pane's first registered caret listener is replaced by the one from
						// createCaretListener, which maps the caret position to annotations and
						// selects them in the left list.
						textPane.removeCaretListener(textPane.getCaretListeners()[0]);
						textPane.addCaretListener(caret);
					}
					{
						// Kept so that annotation support mode can attach supportLMChangeListener
						// to scroll changes of the text view.
						jViewPort = textPaneScrollPane.getViewport();

					}
				}
				{
					annotationButtonsPanel = new JPanel();
					annotationButtonsPanel.setLayout(new GridBagLayout());
					rightPanel.add(annotationButtonsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					annotationButtonsPanel.setBackground(new java.awt.Color(255, 128, 192));
					annotationButtonsPanel.setOpaque(false);
					annotationButtonsPanel.setBorder(BorderFactory.createTitledBorder("Annotation Buttons"));
				}
			}
			{
				leftTabbedPane = new JTabbedPane();
				this.leftPane = new JPanel();
				leftPane.setLayout(new BorderLayout());
				leftPane.add(leftTabbedPane, BorderLayout.CENTER);
				// The comment panel sits below the annotation list and shows the details of a
				// single selected annotation.
				this.annotationCommentPanel = new CommentPanel(this.walu);
				this.annotationCommentPanel.setPreferredSize(new Dimension(205, 177));
				this.annotationCommentPanel.setSize(205, 177);
				this.kPanelSurrounder = new JPanel();
				kPanelSurrounder.setLayout(new BorderLayout());
				kPanelSurrounder.add(this.annotationCommentPanel, BorderLayout.CENTER);

				globalSplitPane.add(leftPane, JSplitPane.LEFT);
				leftTabbedPane.setBackground(new java.awt.Color(255, 255, 255));
				leftTabbedPane.setPreferredSize(new java.awt.Dimension(255, 100));
				leftTabbedPane.setSize(255, 100);
				{
					annotationsPanel = new JPanel();
					annotationsPanel.setLayout(new BorderLayout());
					annotationScrollPane = new JScrollPane();
					annotationsPanel.add(annotationScrollPane, BorderLayout.CENTER);
					annotationsPanel.add(this.kPanelSurrounder, BorderLayout.SOUTH);
					leftTabbedPane.addTab("Annotations", new ImageIcon(
							getClass().getResource("/Icons/edit-page-purple.gif")), annotationsPanel, null);
					leftTabbedPane.setBorder(BorderFactory
							.createCompoundBorder(null, null));
					{
						this.annotationListModel = new DefaultListModel();
						annotationList = new JList();
						annotationScrollPane.setViewportView(annotationList);
						annotationList.setModel(annotationListModel);
						annotationList
								.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

						// A Ctrl-press adds the clicked row to the selection. A popup trigger on a
						// row selects that row unless several rows are already selected, so
						// right-clicking a multi-selection keeps it for the menu.
						annotationList.addMouseListener(new MouseAdapter() {
							public void mousePressed(MouseEvent e) {
								int indexLoc = annotationList.locationToIndex(e.getPoint());

								if (e.isControlDown())
									annotationList.addSelectionInterval(indexLoc, indexLoc);
								if (contextMenu.isPopupTrigger(e)
										&& annotationList.getSelectedIndices().length < 2)
									annotationList.setSelectedIndex(indexLoc);

								int selectedIndex = annotationList.getSelectedIndex();

								if (contextMenu.isPopupTrigger(e) && selectedIndex > -1) {

									buildContextMenu(true);
									contextMenu.show(e.getComponent(), e.getX(), e.getY());
								}
							}

							// Forwarding releases to mousePressed lets the popup open on platforms
							// whose popup trigger arrives with the release rather than the press.
							public void mouseReleased(MouseEvent e) {
								mousePressed(e);
							}

						});
						annotationList.addListSelectionListener(new ListSelectionListener() {
							public void valueChanged(ListSelectionEvent e) {
								// Ignores intermediate drag events and an empty selection.
								if (e.getValueIsAdjusting()
										|| annotationList.getSelectedIndex() == -1)
									return;
								// A list whose only entry has the text "schmutzdummy" gets no
								// reaction.
								if (annotationListModel.getSize() == 1) {
									SemanticAnnotation t = (SemanticAnnotation) annotationListModel
											.get(0);
									if (t.getText().equals("schmutzdummy")) { 
										return;
									}
								}
								// The event's first and last indices span the changed rows, and
								// the end that differs from the previous target is taken as the
								// newly chosen row. Example: with lastItemIndex 3, a click on row
								// 7 gives first 3 and last 7, so 7 is used; a later click on row 1
								// gives first 1 and last 7, and since 7 was the last target, row 1
								// is used.
								int itemIndex;
								if (e.getLastIndex() != lastItemIndex)
									itemIndex = e.getLastIndex();
								else
									itemIndex = e.getFirstIndex();

								// The comment panel shows an annotation only when exactly one row
								// is selected; any other count resets it.
								if (annotationList.getSelectedIndices().length != 1)
									annotationCommentPanel.reset();
								else if (annotationListModel.getSize() > 0
										&& annotationList.getSelectedIndex() < annotationListModel.getSize()) {
									annotationCommentPanel
											.init(
													(SemanticAnnotation) annotationList.getSelectedValue(),
													annotationList.getSelectedIndex());

								}

								// Scrolls the text to the annotation only when the text pane does
								// not have focus (there its caret listener drives the selection),
								// when jumps are enabled, and when the SortAnnot tab is not
								// showing, because then the pane holds the generated document.
								if (!textPane.isFocusOwner()&&annotationJump) {
									if (annotationListModel.getSize() > 0
											&& itemIndex < annotationListModel.getSize()&&leftTabbedPane.getSelectedIndex()!=2) { 
										walu
												.annotationJump(((SemanticAnnotation) annotationListModel
														.get(itemIndex)).getOffset());

									}

								}
								
								lastItemIndex = itemIndex;
							}
						});
					}
				}
			}
			this.setSize(1000, 700);
			mainMenuBar = new JMenuBar();
			this.setJMenuBar(mainMenuBar);
			{
				fileMenu = new JMenu();
				mainMenuBar.add(fileMenu);
				fileMenu.setText("File");
				{

					openFileMenuItem = new JMenuItem();
					fileMenu.add(openFileMenuItem);
					openFileMenuItem.setText("Open...");
					openFileMenuItem.setAccelerator(KeyStroke.getKeyStroke("control O"));
					// Open: when the document has changed, fileClosingCheck first runs its save
					// prompt. A chosen file is then loaded by walu and shown in the text pane, and
					// walu attaches its document listener to the new document.
					openFileMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							if (walu.documentChanged){
								fileClosingCheck();}
								String file = fc.getAbsolutePath("Open XML");
							if (file != null) {
								textPane.setDocument(walu.openXMLDoc(file));
								walu.setDocumentListener();
							}
						}
					});
				}
				{
					openDocBrMenuItem = new JMenuItem();
					fileMenu.add(openDocBrMenuItem);
					openDocBrMenuItem.setText("Open Document Browser...");
					openDocBrMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The document browser follows the same save prompt, and
							// walu.importRepositoryDoc then takes over the loading.
							if (walu.documentChanged){
								fileClosingCheck();}
								walu.importRepositoryDoc();
						}
					});
				}
				{
					importMenuItem = new JMenuItem();
					fileMenu.add(importMenuItem);
					importMenuItem.setText("Import...");
					importMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Same flow as Open, using walu.importDoc for the chosen file.
							if (walu.documentChanged){
								fileClosingCheck();}
							String file = fc.getAbsolutePath("Import");
							if (file != null) {
								textPane.setDocument(walu.importDoc(file));
								walu.setDocumentListener();
							}
						}
					});
				}
				{
					saveMenuItem = new JMenuItem();
					fileMenu.add(saveMenuItem);
					saveMenuItem.setText("Save");
					saveMenuItem.setAccelerator(KeyStroke.getKeyStroke("control S"));
					saveMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							saveFileRequest();
						}
					});
				}
				{
					saveAsMenuItem = new JMenuItem();
					fileMenu.add(saveAsMenuItem);
					saveAsMenuItem.setText("Save as...");
					saveAsMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// Save as always asks for a path and writes through
							// walu.exportXMLFile, whatever the value of saveEnabled.
							String file = fc.getAbsolutePath("Save XML");
							if (file != null) {
								walu.exportXMLFile(file);
							}
						}
					});
				}
				fileMenu.add(new JSeparator());
				{
					JMenuItem optionsMenuItem = new JMenuItem();
					fileMenu.add(optionsMenuItem);
					optionsMenuItem.setText("Options...");
					optionsMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							// The dialog is modal, so the call blocks until the dialog is closed.
							OptionsDialog dialog = new OptionsDialog(walu);
							dialog.setModal(true);
							dialog.setVisible(true);

						}
					});
				}
				fileMenu.add(new JSeparator());
				{
					exitMenuItem = new JMenuItem();
					fileMenu.add(exitMenuItem);
					exitMenuItem.setText("Exit");
					exitMenuItem.addActionListener(new ActionListener() {
						// Exit disposes the window and stops the Logger only when the save prompt
						// allows it; unlike the window-close path, it does not call System.exit.
						public void actionPerformed(ActionEvent evt) {
							boolean exitNow = fileClosingCheck();
							if (exitNow) {
								getMe().dispose();
								Logger.stop();
							}
						}
					});
				}
			}
			{
				editMenu = new JMenu();
				editMenu.setText("Edit");
				mainMenuBar.add(editMenu);
				{
					editableCBMenuItem = new JCheckBoxMenuItem();
					editableCBMenuItem.setState(false);
					// Flips the pane's editable state and mirrors it in the check box. The item
					// starts disabled, and leaving the SortAnnot tab restores editability from
					// this check box's state.
					editableCBMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (textPane.isEditable()) {
								textPane.setEditable(false);
								getMe().editableCBMenuItem.setState(false);
							} else {
								textPane.setEditable(true);
								getMe().editableCBMenuItem.setState(true);
							}
						}
					});
					editableCBMenuItem.setText("EditableText");
					editableCBMenuItem.setEnabled(false);
					editMenu.add(editableCBMenuItem);
				}
				{
					searchMenuItem = new JMenuItem();

					searchMenuItem.setText("Search");
					searchMenuItem.setAccelerator(KeyStroke.getKeyStroke("control F"));
					// Ctrl+F only switches the left side to the Search tab.
					searchMenuItem.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent evt) {
							leftTabbedPane.setSelectedComponent(searchPanel);
						}
					});

					editMenu.add(searchMenuItem);

				}
				{
					editMenu.add(new JSeparator());
				}
				{
					// The Undo and Redo items are bound to walu's shared actions; setText only
					// replaces the label that is shown.
					undoMenuItem = new JMenuItem(walu.undoAction);
					undoMenuItem.setText("Undo");
					undoMenuItem.setAccelerator(KeyStroke.getKeyStroke("control Z"));
					editMenu.add(undoMenuItem);
				}
				{
					redoMenuItem = new JMenuItem(walu.redoAction);
					redoMenuItem.setAccelerator(KeyStroke.getKeyStroke("control Y"));
					redoMenuItem.setText("Redo");
					editMenu.add(redoMenuItem);
				}
			}
			{
				annotationMenu = new JMenu();
				mainMenuBar.add(annotationMenu);
				annotationMenu.setText("Annotation");

			}
			{
				this.annotatorMenu = new JMenu();
				
				
				// One action object is shared by the menu check box and the wand button in the
				// bottom strip, so both toggle the same walu.annotSupport flag.
				this.changeSupportModeAction = new ChangeSupportModeAction();
				
				annotatorMenu.setText("Annotators");
				this.mainMenuBar.add(this.annotatorMenu);
				
				this.autoFootnotesOnlyCBMenuItem = new JCheckBoxMenuItem();
				this.autoFootnotesOnlyCBMenuItem.setText("Automatic Markup for Footnotes Only");
				this.autoFootnotesOnlyCBMenuItem.setState(false);
				this.annotatorMenu.add(this.autoFootnotesOnlyCBMenuItem);

				
				this.annotatorMenu.add(new JSeparator());

				this.annotationSupportCBMenuItem = new JCheckBoxMenuItem(this.changeSupportModeAction);

				this.annotatorMenu.add(this.annotationSupportCBMenuItem);
				

				this.reloadListMatcher = new JMenuItem();
				this.reloadListMatcher.setText("Reload ListMatcher's List");
				// Reloads the ListMatcher lexicon and shows the number of loaded entries in the
				// status bar.
				this.reloadListMatcher.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						walu.listMatchAnnotator.reloadListMatcher();
						statusBar.setText(" ListMatcher: " + walu.listMatchAnnotator.getNbrOfLexiconEntries() + " items loaded");
					}
				});
				this.annotatorMenu.add(this.reloadListMatcher);
				
				//jMenuItemApplyLM
				this.jMenuItemApplyLM = new JMenuItem();
				this.jMenuItemApplyLM.setText("Apply ListMatcher To Whole Document...");
				this.jMenuItemApplyLM.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						walu.updateAllListMatchAnnotation();
					}
				});
				this.annotatorMenu.add(this.jMenuItemApplyLM);

				this.removeLMMenuItem = new JMenuItem();
				this.removeLMMenuItem.setEnabled(true);
				// Same steps as the remove button in the bottom strip: drop unchecked annotations,
				// then redraw the highlights and refresh the annotation list.
				this.removeLMMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						walu.semAnnotManager.removeAllUncheckedSemanticAnnotation();
						walu.highlightDoc();
						walu.updateLeftList();
					}
				});
				this.removeLMMenuItem.setText("Remove All Unchecked Annotations");
				this.annotatorMenu.add(this.removeLMMenuItem);
				
				
				this.storeLMMenuItem = new JMenuItem();
				this.storeLMMenuItem.setEnabled(true);
				// storeLists returns the message that is shown in the status bar.
				this.storeLMMenuItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						statusBar.setText(walu.listMatchAnnotator.storeLists());
					}
				});
				this.storeLMMenuItem.setText("Store ListMatcher's List");
				this.annotatorMenu.add(this.storeLMMenuItem);
				
				
				this.annotatorMenu.add(new JSeparator());

				this.coupleTimeRegexWithListMatcher = new JCheckBoxMenuItem();
				this.coupleTimeRegexWithListMatcher.setState(true);
				this.coupleTimeRegexWithListMatcher.setText("Time&DateMatcher coupled with ListMatcher");
				this.annotatorMenu.add(this.coupleTimeRegexWithListMatcher);

				// Both test-annotator items are wired to their actions but disabled right after
				// being added.
				JMenuItem jMenuItemMaxentTest = new JMenuItem();
				jMenuItemMaxentTest.setText("TestMLAnnotator Maxent");
				jMenuItemMaxentTest.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						TestMaxentAnnotator testAnnotator = new TestMaxentAnnotator(walu);
						testAnnotator.doTest();
					}
				});
				this.annotatorMenu.add(jMenuItemMaxentTest);
				jMenuItemMaxentTest.setEnabled(false);

				JMenuItem jMenuItemSVMHMMTest = new JMenuItem();
				jMenuItemSVMHMMTest.setText("TestMLAnnotator SVM-HMM");
				jMenuItemSVMHMMTest.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						TestSVMAnnotator testAnnotator = new TestSVMAnnotator();
						testAnnotator.trainAndTest(true, walu);

					}
				});
				this.annotatorMenu.add(jMenuItemSVMHMMTest);
				jMenuItemSVMHMMTest.setEnabled(false);

			}
			{
				searchPanel = new JPanel();
				leftTabbedPane.addTab("Search", new ImageIcon(getClass().getResource(
						"/Icons/search-purple.gif")), searchPanel, null);

				{
					GridBagLayout sl = new GridBagLayout();

					searchPanel.setLayout(sl);
					searchTextField = new JTextField();
					// Enter in the field and the Search button both replace searchResultList with
					// the list returned by walu.search; the mouse listener below clears whichever
					// list the field holds at click time.
					searchTextField.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							searchResultList = walu.search(searchTextField.getText());
						}
					});
					searchTextField.addMouseListener(new MouseAdapter() {
						public void mouseClicked(MouseEvent e) {
							searchResultList.clearSelection();
						}
					});

					GridBagConstraints gridBagConstraints = new GridBagConstraints();
					gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
					gridBagConstraints.gridy = 0;
					gridBagConstraints.weightx = 1.0D;
					gridBagConstraints.gridx = 0;
					searchPanel.add(searchTextField, gridBagConstraints);
				}
				{
					searchButton = new JButton();
					searchButton.setText("Search");
					searchButton.setHorizontalAlignment(SwingConstants.RIGHT);
					searchButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							searchResultList = walu.search(searchTextField.getText());
						}
					});

					GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
					gridBagConstraints1.gridx = 0;
					gridBagConstraints1.anchor = GridBagConstraints.WEST;
					gridBagConstraints1.gridy = 1;
					searchPanel.add(searchButton, gridBagConstraints1);
				}
				{
					searchResetButton = new JButton();
					searchResetButton.setText("Clear");
					searchResetButton.setHorizontalAlignment(SwingConstants.RIGHT);
					searchResetButton.addActionListener(new java.awt.event.ActionListener() {
						// Clear empties the field and runs a search for the empty string.
						public void actionPerformed(java.awt.event.ActionEvent e) {
							searchTextField.setText("");
							searchResultList = walu.search("");
						}
					});
					GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
					gridBagConstraints2.gridx = 0;
					gridBagConstraints2.anchor = GridBagConstraints.EAST;
					gridBagConstraints2.gridy = 1;

					searchPanel.add(searchResetButton, gridBagConstraints2);

				}
				{
					searchResultList = new JList();
					searchResultList.setCellRenderer(new SearchResultListRenderer());
					searchResultList.addListSelectionListener(new ListSelectionListener() {
						// Selecting a result removes all highlights and runs walu.highlightDoc
						// again, then adds the match alone with the search painter; the match is
						// taken to start one character after its stored offset. Example: offset 10
						// and length 4 highlight 11 to 15 and put the caret at 11.
						public void valueChanged(ListSelectionEvent e) {
							int i = searchResultList.getSelectedIndex();
							if (i >= 0) {
								searchHighLighter.removeAllHighlights();
								walu.highlightDoc();

								SearchResult sr = (SearchResult) searchResultList.getSelectedValue();
								int startOffset = sr.getOffset() + 1;
								int endOffset = startOffset + sr.getLength();

								try {
									searchHighLighter.addHighlight(startOffset, endOffset, painter);
								} catch (BadLocationException e1) {
									e1.printStackTrace();
								}
								textPane.setCaretPosition(sr.getOffset() + 1);
							}
						}
					});
					searchResultScrollPane = new JScrollPane();

					GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
					gridBagConstraints3.fill = GridBagConstraints.BOTH;
					gridBagConstraints3.gridy = 2;
					gridBagConstraints3.weightx = 1.0D;
					gridBagConstraints3.weighty = 1.0D;
					gridBagConstraints3.gridx = 0;
					searchResultScrollPane.setViewportView(searchResultList);
					searchResultScrollPane.setVisible(true);
					searchPanel.add(searchResultScrollPane, gridBagConstraints3);
				}
			}
			{

				sortAnnotPanel = new JPanel();
				BorderLayout leftListSortPanelBorderLayout;
				leftListSortPanelBorderLayout = new BorderLayout();
				sortAnnotPanel.setLayout(leftListSortPanelBorderLayout);

				sortAnnotListScrollPane = new JScrollPane();

				this.sortAnnotSearchPanel = new JPanel();

				this.sortAnnotSearchTextField = new JTextField();
				this.sortAnnotSearchTextField.setPreferredSize(new java.awt.Dimension(120, 20));
				this.sortAnnotSearchTextField.setMaximumSize(new java.awt.Dimension(600, 20));

				this.sortAnnotSearchButton = new JButton("Search");

				this.sortAnnotSearchPanel.add(this.sortAnnotSearchTextField);
				this.sortAnnotSearchPanel.add(this.sortAnnotSearchButton);
				this.sortAnnotSearchPanel.setBackground(Color.WHITE);

				sortAnnotPanel.add(this.sortAnnotSearchPanel, BorderLayout.NORTH);

				// Searches blocks by exact text, and queries shorter than two characters are
				// ignored. The category is reset to "All" (index 0) and sorting to "Alphabetic"
				// (index 1), then the model is scanned for a block whose text equals the query. A
				// hit is selected, scrolled into view and the view rebuilt around it; with no hit,
				// sortAnnotListPos becomes "SEARCH", so makeSortAnnotView builds a block from the
				// query text.
				this.sortAnnotSearchButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// category: all; sortedBy: Alpha; 
						if (sortAnnotSearchTextField.getText().length() < 2) return;
						chooseCategory.setSelectedIndex(0);
						sortAnnotListSortComboBox.setSelectedIndex(1);
						Object listArray[] = sortAnnotListModel.toArray();
						for (int i = 0; i < listArray.length; i++) {
							String name = ((SameAnnotBlock) listArray[i]).getAnnotText();
							if (name.equals(sortAnnotSearchTextField.getText())) {
								sortAnnotList.setSelectedIndex(i);
								sortAnnotList.ensureIndexIsVisible(i);
								makeSortAnnotView(sortAnnotSortByFreq, sortAnnotSemCat, sortAnnotListPos, false);
								return;
							}
						}

						sortAnnotListPos = "SEARCH";
						makeSortAnnotView(sortAnnotSortByFreq, sortAnnotSemCat, sortAnnotListPos, false);
					}
				});

				// Enter in the SortAnnot search field acts like pressing its Search button.
				sortAnnotSearchTextField.addKeyListener(new java.awt.event.KeyListener() {

					public void keyTyped(java.awt.event.KeyEvent e) {
					}

					public void keyPressed(java.awt.event.KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							sortAnnotSearchButton.doClick();
						}
					}

					public void keyReleased(java.awt.event.KeyEvent e) {
					}
				});

				sortAnnotPanel.add(sortAnnotListScrollPane, BorderLayout.CENTER);
				leftTabbedPane.addTab("SortAnnot", sortAnnotPanel);
				{
					sortAnnotListModel = new DefaultListModel();
					sortAnnotList = new JList();
					sortAnnotList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					sortAnnotListScrollPane.setViewportView(sortAnnotList);
					sortAnnotList.setModel(sortAnnotListModel);
					sortAnnotList.setCellRenderer(new SortAnnotListRenderer());

					sortAnnotLeftListControlPanel = new JPanel();
					sortAnnotLeftListControlPanel.setLayout(new GridBagLayout());
					GridBagConstraints c = new GridBagConstraints();
					c.fill = GridBagConstraints.HORIZONTAL;
					sortAnnotPanel.add(sortAnnotLeftListControlPanel, BorderLayout.SOUTH);
					{
						this.sortAnnotListSortLabel = new JLabel("Sort:");
						this.sortAnnotListSortComboBox = new JComboBox();
						this.sortAnnotListSortComboBoxModel = new DefaultComboBoxModel();
						this.sortAnnotListSortComboBoxModel.addElement("By Frequency");
						this.sortAnnotListSortComboBoxModel.addElement("Alphabetic");

						sortAnnotListSortComboBox.setModel(this.sortAnnotListSortComboBoxModel);
						this.sortAnnotListSortLabel.setLabelFor(this.sortAnnotListSortComboBox);

						// Index 0 means "By Frequency" and any other index means "Alphabetic".
						// After re-sorting, the model is refilled while its ListDataListeners are
						// detached, so no per-item events fire, and updateUI redraws the list
						// once. Blocks are inserted at index 0, which reverses getOrderListLabel:
						// [A, B, C] is shown as C, B, A.
						this.sortAnnotListSortComboBox.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								boolean byFreq = true; // by frequency
								if (((JComboBox) e.getSource()).getSelectedIndex() != 0)
									byFreq = false;
								sortAnnotList.clearSelection();
								sortSemanticAnnotation.sortByFrequency(byFreq);
								sortAnnotSortByFreq = byFreq;

								LinkedList<SameAnnotBlock> list = sortSemanticAnnotation.getOrderListLabel();
								ListDataListener[] listDataListeners = sortAnnotListModel.getListDataListeners();
								for (ListDataListener listData : listDataListeners) {
									sortAnnotListModel.removeListDataListener(listData);
								}
								sortAnnotListModel.removeAllElements();
								for (SameAnnotBlock block : list) {
									sortAnnotListModel.add(0, block);
								}
								// The generated document is emptied because the selection was
								// cleared above.
								try {
									sortAnnotDoc.remove(0, sortAnnotDoc.getLength());
								} catch (BadLocationException e1) {
									e1.printStackTrace();
								}
								for (ListDataListener listData : listDataListeners) {
									sortAnnotListModel.addListDataListener(listData);
								}
								sortAnnotList.updateUI();
								sortAnnotList.ensureIndexIsVisible(0);
							}

						});
						c.insets = new Insets(2, 2, 2, 2);
						c.gridx = 0;
						c.gridy = 0;
						c.fill = GridBagConstraints.HORIZONTAL;
						c.anchor = GridBagConstraints.FIRST_LINE_START;
						sortAnnotLeftListControlPanel.add(this.sortAnnotListSortLabel, c);
						c.gridx = 1;
						c.gridy = 0;
						c.fill = GridBagConstraints.HORIZONTAL;
						c.anchor = GridBagConstraints.FIRST_LINE_END;
						sortAnnotLeftListControlPanel.add(this.sortAnnotListSortComboBox);
						
					}
					c.gridx = 0;
					c.gridy = 1;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.anchor = GridBagConstraints.FIRST_LINE_START;
					this.chooseCategory = new JComboBox();
					this.chooseCategoryLabel = new JLabel("Semantic Category:");
					this.chooseCategoryLabel.setLabelFor(this.chooseCategory);
					sortAnnotLeftListControlPanel.add(this.chooseCategoryLabel, c);

					c.gridx = 1;
					c.fill = GridBagConstraints.HORIZONTAL;
					c.anchor = GridBagConstraints.FIRST_LINE_END;
					sortAnnotLeftListControlPanel.add(this.chooseCategory, c);

					this.chooseCategoryModel = new DefaultComboBoxModel();
					this.chooseCategory.setModel(this.chooseCategoryModel);

					this.chooseCategory.setMinimumSize(new Dimension(50, 20));
					// A category change stores the chosen name in sortAnnotSemCat and sets it as
					// the order filter. It then re-sorts with the current frequency setting and
					// refills the list the same way the sort combo box does.
					this.chooseCategory.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							if (((JComboBox) e.getSource()).getSelectedIndex() > -1) {
								sortAnnotSemCat = ((JComboBox) e.getSource()).getSelectedItem().toString();
								sortSemanticAnnotation.setOrder(((JComboBox) e.getSource()).getSelectedItem()
										.toString());

								sortAnnotList.clearSelection();
								sortSemanticAnnotation.sortByFrequency(sortAnnotSortByFreq);
								LinkedList<SameAnnotBlock> list = sortSemanticAnnotation.getOrderListLabel();
								ListDataListener[] listDataListeners = sortAnnotListModel.getListDataListeners();
								for (ListDataListener listData : listDataListeners) {
									sortAnnotListModel.removeListDataListener(listData);
								}
								sortAnnotListModel.removeAllElements();
								for (SameAnnotBlock block : list) {
									sortAnnotListModel.add(0, block);
								}
								try {
									sortAnnotDoc.remove(0, sortAnnotDoc.getLength());
								} catch (BadLocationException e1) {
									e1.printStackTrace();
								}

								for (ListDataListener listData : listDataListeners) {
									sortAnnotListModel.addListDataListener(listData);
								}
								sortAnnotList.updateUI();
							}

						}

					});

					// Prints a marker for each model event; it is detached with the other
					// listeners during bulk refills, so those refills print nothing.
					sortAnnotListModel.addListDataListener(new ListDataListener() {
						public void intervalAdded(ListDataEvent e) {
							System.out.println("modelListDatalistener1");
						}

						public void intervalRemoved(ListDataEvent e) {
							System.out.println("modelListDatalistener2");
						}

						public void contentsChanged(ListDataEvent e) {
							System.out.println("modelListDatalistener3");
						}
					});

					// Each settled selection change rebuilds the generated document for the chosen
					// block and enables the control panel only while a row is selected. When the
					// list has focus, the text caret returns to 0 and the list takes focus back,
					// so keyboard navigation keeps working. The block key "text as category" is
					// stored for later reselection.
					sortAnnotList.addListSelectionListener(new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							if (e.getValueIsAdjusting())
								return;
							makeSortAnnotDoc();
							if (sortAnnotList.getSelectedIndex() > -1)
								sortAnnotControlPanel.enableAll(true);
							else
								sortAnnotControlPanel.enableAll(false);
							if (sortAnnotList.isFocusOwner()) {
								textPane.setCaretPosition(0);
								sortAnnotList.requestFocusInWindow();
							}

							SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
							if(block!=null)
								sortAnnotListPos = block.getAnnotText() + " as " + block.getSCatName();

						}
					});

					// Any press selects the row under the pointer and records its key, and a press
					// outside the rows stops there. A popup trigger opens the SortAnnot context
					// menu, and the text caret goes back to the start of the generated document.
					sortAnnotList.addMouseListener(new MouseAdapter() {
						public void mousePressed(MouseEvent e) {
							sortAnnotList.requestFocusInWindow();
							int indexLoc = sortAnnotList.locationToIndex(e.getPoint());
							sortAnnotList.setSelectedIndex(indexLoc);
							if(indexLoc==-1) return;
							SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
							sortAnnotListPos = block.getAnnotText() + " as " + block.getSCatName();

							int Pos = sortAnnotList.getSelectedIndex();
							if (sortAnnotContextMenu.isPopupTrigger(e) && Pos > -1) {
								buildSortAnnotContextMenu();
								sortAnnotContextMenu.show(e.getComponent(), e.getX(), e.getY());
							}
							textPane.setCaretPosition(0);
						}

						public void mouseReleased(MouseEvent e) {
							mousePressed(e);
						}

					});
				}
			}
			leftTabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Entering SortAnnot (index 2) switches off the automatic annotators and
					// editing and makes the "NONE" category visible when walu.negativeAnnots is
					// set. The view is then rebuilt for "All" sorted by frequency, with nothing
					// selected.
					if (leftTabbedPane.getSelectedIndex() == 2) {
						automaticAnnotatorsSetEnabled(false);
						editableCBMenuItem.setEnabled(false);
						textPane.setEditable(false);

						if (walu.negativeAnnots) {
							dynaSemMgr.coreSet.get("NONE").getGuiAttribs().setVisible(true);
						}
						sortAnnotSemCat = "All";
						makeSortAnnotView(true, "All", "", false); 
						clearSortAnnotDoc();
						sortAnnotList.clearSelection();
						sortAnnotList.ensureIndexIsVisible(0);

						// The category box is refilled with "All" plus each coreSet key while its
						// action and data listeners are detached, so neither the refill nor
						// setSelectedIndex(0) runs the category handler; the listeners are
						// restored afterwards.
						ActionListener[] acList = chooseCategory.getActionListeners();
						for (ActionListener ac : acList) {
							chooseCategory.removeActionListener(ac);
						}

						ListDataListener[] chooseCatLs = chooseCategoryModel.getListDataListeners();
						for (ListDataListener listData : chooseCatLs) {
							chooseCategoryModel.removeListDataListener(listData);
						}
						chooseCategoryModel.removeAllElements();
						chooseCategoryModel.addElement("All");
						for (String semCat : dynaSemMgr.coreSet.keySet()) {
							chooseCategoryModel.addElement(semCat);
						}
						for (ListDataListener listData : chooseCatLs) {
							chooseCategoryModel.addListDataListener(listData);
						}
						chooseCategory.setSelectedIndex(0);
						chooseCategory.updateUI();
						for (ActionListener ac : acList) {
							chooseCategory.addActionListener(ac);
						}
						
						// The control panel is created on the first visit and reused after that.
						// Removing and re-adding the panels puts the control panel in row 1 and
						// moves the annotation buttons to row 2.
						if (sortAnnotControlPanel == null) {
							sortAnnotControlPanel = new SortAnnotControlPanel(walu);
							sortAnnotControlPanel.setBackground(new java.awt.Color(255, 128, 192));
							sortAnnotControlPanel.setOpaque(false);
						}
						
						if (rightPanel.getComponentZOrder(sortAnnotControlPanel) > -1)
							rightPanel.remove(sortAnnotControlPanel);
						rightPanel.remove(annotationButtonsPanel);

						rightPanel.add(sortAnnotControlPanel, 
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
						rightPanel.add(annotationButtonsPanel, 
									new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
						rightPanel.repaint();
						sortAnnotControlPanel.enableAll(false);
						// Shows the current radius, 30 unless it was changed, in the control
						// panel.
						sortAnnotControlPanel.setRadiusText(new Integer(sortSemAnnotRadar).toString());


					} else if (leftTabbedPane.getSelectedIndex() < 2) {
						// Leaving SortAnnot for tab 0 or 1 re-enables the annotators and hides
						// "NONE" again. Editability then follows the Edit check box, and the
						// buttons panel returns to row 1.
						automaticAnnotatorsSetEnabled(true);

						if (walu.negativeAnnots) {
							dynaSemMgr.coreSet.get("NONE").getGuiAttribs().setVisible(false);
						}

						textPane.setEditable(editableCBMenuItem.getState());

						if (rightPanel.getComponentZOrder(sortAnnotControlPanel) > -1)
							rightPanel.remove(sortAnnotControlPanel);
						rightPanel.remove(annotationButtonsPanel);
						rightPanel.add(
								annotationButtonsPanel,new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
						rightPanel.repaint();

						// If the pane still shows the generated document, walu.doc is put back and
						// highlighted again. On the Annotations tab, the old caret is then mapped
						// through getPosForSortAnnot so it lands on the same text in the source; a
						// position outside any numbered section gives -1, and the caret stays
						// where setDocument left it.
						int cPos = textPane.getCaretPosition();
						boolean setCaret = false;
						if (!textPane.getDocument().equals(walu.doc)) { 
							textPane.setDocument(walu.doc);
							walu.highlightDoc();
							setCaret = true;
						}
						if (leftTabbedPane.getSelectedIndex() == 0 && setCaret) {
							int tPos = getPosForSortAnnot(cPos);
							if (tPos > -1)
								textPane.setCaretPosition(tPos);
						}

					}

				}
			});

			// Bottom strip: status text on the west, an empty centre panel, and on the east the
			// text search controls followed by the ListMatcher and options buttons.
			this.contextPanel = new JPanel();
			this.contextPanel.setPreferredSize(new java.awt.Dimension(this.getWidth(), 25));
			this.statusBar = new JLabel();
			this.statusBar.setBounds(10, 4, this.getWidth() - 20, 21);
			this.statusBar.setText(" WALU");
			this.contextPanel.setLayout(new BorderLayout());
			this.contextPanel.add(this.statusBar, BorderLayout.WEST);

			JPanel contextPaneEAST = new JPanel();
			FlowLayout contextPaneEASTLayout = new FlowLayout();
			contextPaneEASTLayout.setVgap(1);
			contextPaneEASTLayout.setHgap(1);
			contextPaneEAST.setLayout(contextPaneEASTLayout);
			contextPanel.add(contextPaneEAST, BorderLayout.EAST);

			{
				JPanel contextPaneCENTER = new JPanel();
				FlowLayout contextPaneCENTERLayout = new FlowLayout();
				contextPaneCENTERLayout.setVgap(1);
				contextPaneCENTERLayout.setHgap(1);
				contextPaneCENTER.setLayout(contextPaneCENTERLayout);
				contextPanel.add(contextPaneCENTER, BorderLayout.CENTER);
			}
			

			//////////////////////////// Search-Stuff //////////////////////////
			{
				
				textSearchTextField = new JTextField();
				textSearchTextField.setPreferredSize (new java.awt.Dimension(100, 20));
				contextPaneEAST.add(textSearchTextField);
				textSearchTextField.addKeyListener(new java.awt.event.KeyListener() {

					public void keyTyped(java.awt.event.KeyEvent e) {
					}

					public void keyPressed(java.awt.event.KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							searchTextButton.doClick();
						}
					}

					public void keyReleased(java.awt.event.KeyEvent e) {
					}
				});
				
				searchTextButton = new JButton("Search");
				searchTextButton.setIcon(new ImageIcon(getClass().getResource("/Icons/search-purple.gif")));
				contextPaneEAST.add(searchTextButton);
				// The Search button restarts from match 0 and goes forward; the arrow buttons
				// continue from the current match in either direction.
				searchTextButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						textSearcher.currentMatch=0;
						textSearcher.search(true);
					}
				});
				
				contextPaneEAST.add(new MySeparator());
						
				searchBackwardButton =new JButton();
				searchBackwardButton.setContentAreaFilled(false);
				searchBackwardButton.setPreferredSize(new java.awt.Dimension(20, 20));
				searchBackwardButton.setIcon(new ImageIcon(getClass().getResource("/Icons/left-red.gif")));
				searchBackwardButton.setToolTipText("Search Backward");
				contextPaneEAST.add(searchBackwardButton);
				searchBackwardButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						textSearcher.search(false);
					}
				});

				
				// Updated through setSearchResultLabelText.
				searchResultLabel = new JLabel("  No Matches  ");
				contextPaneEAST.add(searchResultLabel);
				
				searchForwardButton =new JButton();
				searchForwardButton.setContentAreaFilled(false);
				searchForwardButton.setPreferredSize(new java.awt.Dimension(20, 20));
				searchForwardButton.setIcon(new ImageIcon(getClass().getResource("/Icons/right-red.gif")));
				searchForwardButton.setToolTipText("Search Forward");
				contextPaneEAST.add(searchForwardButton);
				searchForwardButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						textSearcher.search(true);
					}
				});
				
				contextPaneEAST.add(new MySeparator());
			
			}
			////////////////////////////////////////////////////////////////////

			supportModeLMButton = new JButton(changeSupportModeAction);
			contextPaneEAST.add(supportModeLMButton,BorderLayout.EAST);

			executeLMButton = new JButton();
			executeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/colouredDoc.PNG")));
			executeLMButton.setToolTipText("Apply ListMatcher");

			// Applies the ListMatcher to the whole document and then puts the caret back where it
			// was.
			executeLMButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int pos = textPane.getCaretPosition();
					walu.updateAllListMatchAnnotation();
					textPane.setCaretPosition(pos);
				}
			});
			executeLMButton.setEnabled(true);

			contextPaneEAST.add(executeLMButton, BorderLayout.EAST);

			// Remove unchecked SemAs
			this.removeLMButton = new JButton();
			this.removeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/Delete.png")));
			removeLMButton.setToolTipText("Remove All Unchecked Annotations");
			removeLMButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					walu.semAnnotManager.removeAllUncheckedSemanticAnnotation();
					walu.highlightDoc();
					walu.updateLeftList();
				}
			});
			contextPaneEAST.add(removeLMButton, BorderLayout.EAST);
			removeLMButton.setEnabled(true);

			JButton optionButton = new JButton();
			optionButton.setIcon(new ImageIcon(getClass().getResource("/Icons/application_form_edit.png")));
			optionButton.setToolTipText("Options...");

			optionButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					OptionsDialog dialog = new OptionsDialog(walu);
					dialog.setModal(true);
					dialog.setVisible(true);

				}
			});
			contextPaneEAST.add(optionButton, BorderLayout.EAST);
			getContentPane().add(this.contextPanel, BorderLayout.SOUTH);
			// Running the toggle action twice leaves walu.annotSupport as it was, while the second
			// run applies the UI state that matches it. Example: starting from false, the first
			// run sets true and attaches the viewport listener; the second sets false and runs
			// supportModeIsOff, leaving the check box cleared, the wandOff icon shown and no
			// listener attached.
			this.changeSupportModeAction.actionPerformed(new ActionEvent(this.annotationSupportCBMenuItem,1,null));
			this.changeSupportModeAction.actionPerformed(new ActionEvent(this.annotationSupportCBMenuItem,1,null));
		} catch (Exception e) {
			// Any exception during building is printed, and the constructor still shows the partly
			// built window.
			e.printStackTrace();
		}
	}

	/**
	 * This method builds the popup menu for right mouse click on the annotation list.
	 * 
	 * @param leftlist
	 *            true: the menu entries are built for the selected items of the JList annotationList, which fired
	 *            the right-click event.
	 */
	public void buildContextMenu(boolean leftlist) {
		// Called on each popup trigger: the menu is cleared and rebuilt from the current
		// selection. The indices are captured in a final array, so every action works on the rows
		// that were selected when the menu opened.
		int indexLoc = this.annotationList.getSelectedIndex();
		final int[] selectedIndeces = this.annotationList.getSelectedIndices();
		this.contextMenu.removeAll();

		if (indexLoc > -1) {
			String rmLabel = "Remove Annotation";
			// The label is "Remove Selected Annotations" for a multi-selection in the left list,
			// "Remove Annotations" for a multi-selection otherwise, and "Remove Annotation" for
			// one row.
			if (selectedIndeces.length > 1){
				if(leftlist) rmLabel = "Remove Selected Annotations";
				else rmLabel = "Remove Annotations";
			}
			JMenuItem rmItem = new JMenuItem(rmLabel);
			rmItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Every index is read from the model before any removal runs, and each
					// collected annotation is then removed through walu's undoable action.
					LinkedList<SemanticAnnotation> semAs = new LinkedList<SemanticAnnotation>();
					for (int i = 0; i < selectedIndeces.length; i++) {
						semAs.add((SemanticAnnotation) annotationListModel.get(selectedIndeces[i]));
					}
					for (SemanticAnnotation semA : semAs) {
						walu.undoableRemoveAnnotationAction(semA);
					}
				}
			});
			this.contextMenu.add(rmItem);
			this.contextMenu.add(new JSeparator());
			// A multi-selection from the left list gets a single item that marks every selected
			// annotation as checked through the comment panel's undoable setter, then refreshes
			// the list.
			if(leftlist&&selectedIndeces.length > 1){
				JMenuItem cItem2 = new JMenuItem("Check All Annotations");
				cItem2.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						for (int i = 0; i < selectedIndeces.length; i++) {
							SemanticAnnotation semA = (SemanticAnnotation) annotationListModel.get(selectedIndeces[i]);
							annotationCommentPanel.setUndoableChecked(semA,true);
						}
						walu.updateLeftList();

					}
				});
				this.contextMenu.add(cItem2);
				
			}
			else{
				// Otherwise one item is added for each unchecked selected annotation, labelled and
				// coloured with that annotation's category.
				for (int i = 0; i < selectedIndeces.length; i++) {
					SemanticAnnotation semA = (SemanticAnnotation) annotationListModel.get(selectedIndeces[i]);
					if (semA.isChecked() == false) {
						String label = "Annotation checked as " + semA.getSemanticCategory().getName();
						JMenuItem cItemS = new JMenuItem(label);
						cItemS.setIcon(new JListItemIconSemanticCategory(dynaSemMgr.getColor(semA.getSemanticCategory()), false, true));
						cItemS.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
							
								// Checking one annotation also removes every other selected
								// annotation with exactly the same offset and end, so competing
								// categories for one span are settled on the chosen one. Example:
								// "x" selected as A and as B at 40..45, choosing B removes A.
								// annotationJump stays off meanwhile so list updates do not move
								// the text view.
								annotationJump = false;
								annotationCommentPanel.setUndoableChecked(semA,true);
								
								LinkedList<SemanticAnnotation> semAs = new LinkedList<SemanticAnnotation>();
								for (int i = 0; i < selectedIndeces.length; i++) {
									semAs.add((SemanticAnnotation) annotationListModel.get(selectedIndeces[i]));
								}
								for (SemanticAnnotation semA2Del : semAs) {
									System.out.println(semA2Del.getSemanticCategory().getName());
									if (semA != semA2Del && semA2Del.getOffset() == semA.getOffset()&& semA2Del.getEnd() == semA.getEnd()) {
										walu.removeAnnotationAction(semA2Del);
									}
								}
								annotationJump = true;
								walu.highlightDoc();
								walu.updateLeftList();
								
							}
						});
						this.contextMenu.add(cItemS);
						

					}

				}
				
			}
			// For a single selection, ListMatcher entries are offered unless the annotation's
			// category is regex-only, in which case the menu ends here.
			if (selectedIndeces.length == 1) {
				contextMenu.add(new JSeparator());
				final SemanticAnnotation semA = (SemanticAnnotation) annotationListModel.get(indexLoc);
				if (semA.getSemanticCategory().getMlAttribs().isRegexOnly()) {
					return;
				}
				this.leftContextRemoveLM = new JMenuItem("LISTMATCHER: Remove [" + semA.getSemanticCategory().getName() + "]-\""	+ semA.getText() + "\"");
				leftContextRemoveLM.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// addItem with -1 removes the text for that category from the ListMatcher,
						// and with 1 forces its insertion; the forced insert is offered only for
						// checked annotations. With support mode on and the Annotations tab
						// showing, annotations around the annotation's offset are refreshed at
						// once; otherwise the status bar asks the user to apply the ListMatcher
						// again.
						walu.listMatchAnnotator.addItem(semA.getText(), semA.getSemanticCategory().getName(), -1);
						if (walu.annotSupport) {
							statusBar.setText(" ListMatcher - removed " + semA.getText() + " as " + semA.getSemanticCategory().getName());
						} else
							statusBar.setText(" ListItem removed:" + semA.getText() + " as " + semA.getSemanticCategory().getName() + " ...apply ListMatcher to update annotations!");
						if (walu.annotSupport && leftTabbedPane.getSelectedIndex() == 0) {
							walu.updateVisibleListMatchAnnotation(semA.getOffset());
						}
					}
				});
				contextMenu.add(leftContextRemoveLM);
				
				if (semA.isChecked() == true) {
					this.leftContextForceAddLM = new JMenuItem("LISTMATCHER: Forced Insert [" + semA.getSemanticCategory().getName() + "]-\"" + semA.getText() + "\"");
					leftContextForceAddLM.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							walu.listMatchAnnotator.addItem(semA.getText(), semA.getSemanticCategory().getName(), 1);
							if (walu.annotSupport && leftTabbedPane.getSelectedIndex() == 0) {
								walu.updateVisibleListMatchAnnotation(semA.getOffset());
							}
						}
					});
					contextMenu.add(leftContextForceAddLM);
				}		
				
			}

		}

	}

	/**
	 * Builds the popup menu of the SortAnnot list for the selected block; each action reads the
	 * selection again when it is clicked.
	 */
	private void buildSortAnnotContextMenu() {
		this.sortAnnotContextMenu.removeAll();
		int indexLoc = this.sortAnnotList.getSelectedIndex();
		if (indexLoc > -1) {
			String text = "Remove All Annotations";
			JMenuItem rmItem = new JMenuItem(text);
			rmItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
					ArrayList<TextSection> annotList = block.getTextSections();
					for (TextSection textSection : annotList) {
						// Sections whose annotation has no category are skipped, and every other
						// annotation in the block is deleted; the left list and the sorted view
						// are then rebuilt.
						if (textSection.getSemA().getSemanticCategory() == null) continue;  
						walu.semAnnotManager.deleteSemanticAnnotation(textSection.getSemA());
					}
					walu.updateLeftList();
					makeSortAnnotView(sortAnnotSortByFreq,sortAnnotSemCat,sortAnnotListPos,false);
				}
			});
			sortAnnotContextMenu.add(rmItem);
			
			SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
			// The ListMatcher removal is offered only when the block has unchecked annotations and
			// uses the first section that has a category. A regex-only category ends the menu
			// here, leaving out the check and annotate items.
			if (block.getUncheckedNumber() > 0) {
				
				sortAnnotContextMenu.add(new JSeparator());
				SemanticAnnotation semAtemp=null;
				for (TextSection textSection : block.getTextSections()) {
					if (textSection.getSemA().getSemanticCategory() != null){ 
						semAtemp = textSection.getSemA();
						break;
					}					
				}
				final SemanticAnnotation semA = semAtemp;
				if (semA.getSemanticCategory().getMlAttribs().isRegexOnly()) {
					return;
				}
				this.leftContextRemoveLM = new JMenuItem("LISTMATCHER: Remove [" + semA.getSemanticCategory().getName() + "]-\""	+ semA.getText() + "\"");
				leftContextRemoveLM.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						walu.listMatchAnnotator.addItem(semA.getText(), semA.getSemanticCategory().getName(), -1);
						if (walu.annotSupport) {
							statusBar.setText(" ListMatcher - removed " + semA.getText() + " as " + semA.getSemanticCategory().getName());
						} else
							statusBar.setText(" ListItem removed:" + semA.getText() + " as " + semA.getSemanticCategory().getName() + " ...apply ListMatcher to update annotations!");
						if (walu.annotSupport && leftTabbedPane.getSelectedIndex() == 0) {
							walu.updateVisibleListMatchAnnotation(semA.getOffset());
						}
					}
				});
				sortAnnotContextMenu.add(leftContextRemoveLM);
			}
			
			
			
			sortAnnotContextMenu.add(new JSeparator());
			// Check All marks every categorised annotation in the block as checked and rebuilds
			// the view.
			text = "Check All Annotations";
			JMenuItem chItem = new JMenuItem(text);
			chItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
					ArrayList<TextSection> annotList = block.getTextSections();
					for (TextSection textSection : annotList) {
						if (textSection.getSemA().getSemanticCategory() == null) continue;  
						textSection.getSemA().setChecked(true);
					}
					makeSortAnnotView(sortAnnotSortByFreq,sortAnnotSemCat,sortAnnotListPos,false);
				}
			});
			sortAnnotContextMenu.add(chItem);

			sortAnnotContextMenu.add(new JSeparator());
			// One item per coreSet category: it relabels every section's annotation with that
			// category and checks it, and only the annotations that had no category beforehand are
			// passed to walu.addAnnotationAction.
			for (final String semCat : dynaSemMgr.coreSet.keySet()) {
				text = "Annotate All as " + semCat;
				JMenuItem aItem = new JMenuItem(text);
				aItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						SameAnnotBlock block = (SameAnnotBlock) sortAnnotList.getSelectedValue();
						for (TextSection textSection : block.getTextSections()) {
							boolean set=false;
							if (textSection.getSemA().getSemanticCategory() == null) set=true;  
							SemanticAnnotation semA=textSection.getSemA();
							semA.setSemanticCategory(dynaSemMgr.getAnnotationType(semCat));
							semA.setChecked(true);
							if(set) walu.addAnnotationAction(semA,false);
						}
						makeSortAnnotView(sortAnnotSortByFreq,sortAnnotSemCat,sortAnnotListPos,false);
					}
				});
				sortAnnotContextMenu.add(aItem);
			}

			sortAnnotContextMenu.add(new JSeparator());
		}
	}

	/**
	 * Gives the anonymous listeners a reference to this window.
	 */
	private GUI getMe() {
		return this;
	}

	/**
	 * Returns whether closing may proceed. The user is asked only when saving is enabled
	 * (saveEnabled not 0) and the document changed. Cancel or closing the dialog returns false;
	 * Yes saves and stores the ListMatcher lists, and returns false if the document stayed unsaved.
	 */
	private boolean fileClosingCheck() {
		int n;
		boolean exitNow = true;
		if (this.walu.saveEnabled != 0) if (this.walu.documentChanged == true) {
			n = JOptionPane.showConfirmDialog(this.getMe(), "Would you like to save your changes?", "WALU",
					JOptionPane.YES_NO_CANCEL_OPTION);

			if (n == JOptionPane.NO_OPTION) {
				exitNow = true;
			}
			if ((n == JOptionPane.CLOSED_OPTION) || (n == JOptionPane.CANCEL_OPTION)) {
				exitNow = false;
			}
			if (n == JOptionPane.YES_OPTION) {
				saveFileRequest();
				// Closing is allowed only if the save cleared walu.documentChanged; for example,
				// cancelling the file chooser saves nothing, so the flag stays set and false is
				// returned.
				exitNow = !this.walu.documentChanged;
				walu.listMatchAnnotator.storeListMatcherOnRequest();

			}
		}
		return exitNow;
	}

	/**
	 * Chooses where to save: walu.myPath when saveEnabled is 1 and the document changed, and the
	 * file chooser when saveEnabled is 2 or myPath is ".", which overrides the first choice.
	 * Nothing is written when neither case applies, such as saveEnabled 1 with no changes, or when
	 * the chooser is cancelled.
	 */
	private void saveFileRequest() {
		String file = null;
		if (this.walu.documentChanged == true && this.walu.saveEnabled == 1) {
			file = this.walu.myPath;
		}
		if (this.walu.saveEnabled == 2 || this.walu.myPath.equals(".")) {
			file = this.fc.getAbsolutePath("Save XML");
		}
		if (file != null) {
			this.walu.exportXMLFile(file);
			this.statusBar.setText(" " + file + "   was saved");
		}
	}

	/**
	 * The listener notifies the control panel of caret changes while a SortAnnot block is
	 * selected. When the pane has focus, it converts the caret to a source position (on the
	 * SortAnnot tab through getPosForSortAnnot) and selects in the annotation list every
	 * annotation the manager finds there, scrolling each one into view.
	 */
	public CaretListener createCaretListener() {
		CaretListener caret = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				Caret myCaret = textPane.getCaret();
				myCaret.setVisible(true);
				if (leftTabbedPane.getSelectedIndex() == 2 && sortAnnotList.getSelectedIndex() > -1)
					sortAnnotControlPanel.setChange();
				if (textPane.isFocusOwner() == true) {
					int carPos = myCaret.getDot();
					if (leftTabbedPane.getSelectedIndex() == 2)
						carPos = getPosForSortAnnot(carPos);

					// With no annotation at the position, the list selection is simply cleared.
					ArrayList<SemanticAnnotation> list = walu.semAnnotManager.searchSemanticAnnotation(carPos);
					if (list.size() == 0)
						annotationList.clearSelection();
					else {
						annotationList.clearSelection();
						for (int i = 0; i < list.size(); i++) {
							int pos = list.get(i).getLeftListPosIndex();
							annotationList.addSelectionInterval(pos, pos);
							annotationList.ensureIndexIsVisible(pos);
						}
					}
				}
			}
		};
		return caret;
	}

	/**
	 * With the support check box on and the SortAnnot tab not showing, it shows the active wand
	 * icon and attaches supportLMChangeListener unless it is already attached. Otherwise it shows
	 * the inactive icon and detaches the listener, ignoring any error.
	 */
	private void switchAnnotationSupportMode() {
		if (this.annotationSupportCBMenuItem.getState() && this.leftTabbedPane.getSelectedIndex() != 2) {
			this.supportModeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/wand.PNG")));
			int pos = this.textPane.getCaretPosition();
			this.textPane.setCaretPosition(pos);

			boolean addChL = true;
			for (ChangeListener chL : this.jViewPort.getChangeListeners()) {
				if (chL.equals(this.supportLMChangeListener)) {
					addChL = false;
				}
			}
			if (addChL) {
				this.jViewPort.addChangeListener(this.supportLMChangeListener);
			} else {
				System.out.println("weird situation at switchAnnotationSupportMode - please check!");
			}
		} else {
			this.supportModeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/wandOff.PNG")));
			this.supportModeLMButton.setToolTipText("Click to Activate Automatic Annotation Support Mode [ListMatcher will be configured first]");
			try {
				this.jViewPort.removeChangeListener(this.supportLMChangeListener);
			} catch (Exception x) {
			}
		}
	}

	public StyledDocument getSortAnnotDoc() {
		return this.sortAnnotDoc;
	}

	/**
	 * Maps a position in the generated document to the source document. The element at cPos
	 * carries a "Number" attribute naming its TextSection in the selected block; the section's
	 * source offset minus its left context gives the source position of the element start, and the
	 * offset within the element is added. Example: sourceOffset 500, ignoreLeft 30, element start
	 * 120 and cPos 135 give 470 + 15 = 485. Returns -1 without a selection or outside a numbered
	 * element.
	 */
	public int getPosForSortAnnot(int cPos) {
		int tPos = -1;
		Element elem = this.sortAnnotDoc.getCharacterElement(cPos);
		DefaultStyledDocument doc = (DefaultStyledDocument) this.sortAnnotDoc;
		Integer index = -1;
		if (elem.getAttributes().isDefined("Number")) {
			index = new Integer(elem.getAttributes().getAttribute("Number").toString());
		}
		if (!this.sortAnnotList.isSelectionEmpty()) {
			SameAnnotBlock block = (SameAnnotBlock) this.sortAnnotList.getSelectedValue();
			ArrayList<TextSection> annotList = block.getTextSections();
			if (index > -1) {
				tPos = annotList.get(index).getSourceOffset() - annotList.get(index).getIgnoreLeft();
				tPos += cPos - elem.getStartOffset();
			}
		}
		return tPos;
	}

	/**
	 * Maps a range the same way and returns [start, end] as source positions, or both -1. An end
	 * in another element is cut to the end of the start's element, then to that end minus the
	 * right context; a start inside the left context is moved right by ignoreLeft. Example:
	 * element 120..200, ignoreLeft and ignoreRight 30, sourceOffset 500 and range 125..190 give
	 * end 170, start 155 and the result [505, 520].
	 */
	public int[] getPosForSortAnnot(int start, int end) {
		int[] tPos = new int[2];
		tPos[1] = -1;
		tPos[0] = -1;
		Element startElem = this.sortAnnotDoc.getCharacterElement(start);
		if (!startElem.equals(this.sortAnnotDoc.getCharacterElement(end))) {
			end = startElem.getEndOffset();
		}
		Integer index = -1;
		if (startElem.getAttributes().isDefined("Number")) {
			index = new Integer(startElem.getAttributes().getAttribute("Number").toString());
		}
		if (!this.sortAnnotList.isSelectionEmpty()) {
			SameAnnotBlock block = (SameAnnotBlock) this.sortAnnotList.getSelectedValue();
			ArrayList<TextSection> annotList = block.getTextSections();
			if (index > -1) {
				if (end > startElem.getEndOffset() - annotList.get(index).getIgnoreRight()) {
					end = startElem.getEndOffset() - annotList.get(index).getIgnoreRight();
				}
				if(start<startElem.getStartOffset() + annotList.get(index).getIgnoreLeft()) {
					start+=annotList.get(index).getIgnoreLeft();
				}

				tPos[0] = tPos[1] = annotList.get(index).getSourceOffset() - annotList.get(index).getIgnoreLeft();
				tPos[0] += start - startElem.getStartOffset();
				tPos[1] += end - startElem.getStartOffset();
			}
		}
		return tPos;
	}

	/**
	 * Rebuilds the sorted document from the selected block, one section per element. The caret
	 * listener stays detached during the rebuild so inserts and caret moves do not select
	 * annotations. With no selection it returns with highlights removed and the listener attached.
	 */
	public void makeSortAnnotDoc() {
		this.textPane.getHighlighter().removeAllHighlights();
		this.textPane.removeCaretListener(this.caret);
		if (this.sortAnnotList.getSelectedIndex() < 0) { this.textPane.addCaretListener(this.caret); return; }
		SameAnnotBlock block = (SameAnnotBlock) this.sortAnnotList.getSelectedValue();

		// Passes sortSemAnnotRadar to extend the block's sections, then orders them as the control
		// panel's sortByOffset flag says.
		this.sortSemanticAnnotation.extendSameAnnotBlock(block, this.sortSemAnnotRadar);
		block.sortTextSectionsByOffset(this.sortAnnotControlPanel.sortByOffset);
		ArrayList<TextSection> annotList = block.getTextSections();
		try {
			this.sortAnnotDoc.remove(0, this.sortAnnotDoc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// Each section becomes one element whose "Number" attribute is its index in the block,
		// which getPosForSortAnnot reads back; setTargetOffset records where the section starts in
		// the generated document.
		Integer i = 0;
		for (TextSection tS : annotList) {
			SimpleAttributeSet sa = new SimpleAttributeSet();
			StyleConstants.setFontFamily(sa, "Monospaced");
			sa.addAttribute("Number", i.toString());
			try {
				tS.setTargetOffset(this.sortAnnotDoc.getLength());
				this.sortAnnotDoc.insertString(this.sortAnnotDoc.getLength(), tS.getText(), sa);
				// highlightTextSection gets the shift from generated to source positions and the
				// range inside the left and right context. Example: targetOffset 120, ignoreLeft
				// 30, length 80, ignoreRight 30 and sourceOffset 500 give a shift of 500 - 30 -
				// 120 = 350 and the range 150..170.
				this.walu.highlightTextSection(tS.getSourceSemAs(),(tS.getSourceOffset() - tS.getIgnoreLeft() - tS.getTargetOffset()),tS.getTargetOffset()+tS.getIgnoreLeft(),tS.getTargetOffset() + tS.getLength()-tS.getIgnoreRight());
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
			i++;
		}
		// The saved caret is clamped to the document length because the rebuilt document can be
		// shorter.
		if (this.sortAnnotCaretPos>this.sortAnnotDoc.getLength()) this.textPane.setCaretPosition(this.sortAnnotDoc.getLength());
		else this.textPane.setCaretPosition(this.sortAnnotCaretPos);
		// A fresh listener is attached only after the caret has been placed, so placing it does
		// not select annotations.
		this.caret = this.createCaretListener();
		this.textPane.addCaretListener(this.caret);
	}

	/**
	 * A new generated document replaces the pane's document, and a new SortSemanticAnnotations is
	 * built from the manager, sortAnnotSemCat and the radius; the list is then refilled in reverse
	 * order with its listeners detached. With savePos the current caret is kept for
	 * makeSortAnnotDoc, otherwise it returns to 0. A listPos of "SEARCH" builds a block from the
	 * SortAnnot search text, another non-empty listPos reselects the block with that key, and an
	 * empty one selects nothing.
	 */
	public void makeSortAnnotView(boolean sortByFreq, String semCat, String listPos, boolean savePos) { 
		SameAnnotBlock sBlock = null;
		if (savePos) {
			this.sortAnnotCaretPos = this.textPane.getCaretPosition();
		} else
			this.sortAnnotCaretPos = 0;
		this.sortAnnotDoc = new DefaultStyledDocument();

		this.textPane.getHighlighter().removeAllHighlights();
		this.textPane.setDocument(this.sortAnnotDoc);

		this.sortAnnotSortByFreq = sortByFreq;
		this.sortAnnotListPos = listPos;
		this.sortSemanticAnnotation = new SortSemanticAnnotations(this.walu.getSemAnnotManager(), this.sortAnnotSemCat, this.sortSemAnnotRadar);
		LinkedList<SameAnnotBlock> list = this.sortSemanticAnnotation.getOrderListLabel();

		if (listPos.equals("SEARCH")) {
			sBlock = this.sortSemanticAnnotation.makeAnnotBlock(this.sortAnnotSearchTextField.getText(),this.sortSemAnnotRadar);
		}

		list = this.sortSemanticAnnotation.getOrderListLabel();

		ListDataListener[] listDataListeners = this.sortAnnotListModel.getListDataListeners();
		for (ListDataListener listData : listDataListeners) {
			this.sortAnnotListModel.removeListDataListener(listData);
		}
		this.sortAnnotListModel.clear();
		for (SameAnnotBlock block : list) {
			this.sortAnnotListModel.add(0, block);
		}
		// Keeps the sort combo box showing the order that is in use.
		if (sortByFreq) {
			this.sortAnnotListSortComboBox.setSelectedIndex(0);
		} else {
			this.sortAnnotListSortComboBox.setSelectedIndex(1);
		}
		for (ListDataListener listData : listDataListeners) {
			this.sortAnnotListModel.addListDataListener(listData);
		}
		this.sortAnnotList.updateUI(); 
		if (listPos.length() > 0) {
			if(sBlock==null) sBlock = this.sortSemanticAnnotation.getValueFromIndex(listPos);
			this.sortAnnotList.setSelectedValue(sBlock, true);
		}
		this.makeSortAnnotDoc();
	}

	/**
	 * Empties the generated document; sortAnnotDoc must already have been created by
	 * makeSortAnnotView.
	 */
	public void clearSortAnnotDoc() {
		try {
			this.sortAnnotDoc.remove(0, this.sortAnnotDoc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the category combo box with "All" plus the current coreSet keys, but only once the
	 * control panel exists, which is after the SortAnnot tab was first opened.
	 */
	public void semCatChange() {
		if (this.sortAnnotControlPanel != null) {// semCategory management
			this.chooseCategoryModel = new DefaultComboBoxModel();
			this.chooseCategoryModel.addElement("All");
			for (String semCat : this.dynaSemMgr.coreSet.keySet()) {
				this.chooseCategoryModel.addElement(semCat);
			}
			this.chooseCategory.setModel(this.chooseCategoryModel);
		}
	}

	/**
	 * Each run flips walu.annotSupport and applies the matching on or off state to the check box,
	 * the wand icon and the viewport listener.
	 */
	public class ChangeSupportModeAction extends AbstractAction {
		public ChangeSupportModeAction() {
			this.putValue(AbstractAction.SHORT_DESCRIPTION, "ListMatcher - Switch Annotation Support On/Off");
		}

		public void actionPerformed(ActionEvent e) {
			walu.annotSupport = !walu.annotSupport;
			if (walu.annotSupport) supportModeIsOn();
			else supportModeIsOff();
		}

		
		private void supportModeIsOff() {
			annotationSupportCBMenuItem.setState(false);
			annotationSupportCBMenuItem.setText("Annotation Support"); 
			supportModeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/wandOff.PNG")));
			try {
				jViewPort.removeChangeListener(supportLMChangeListener);
			} catch (Exception x) {
				System.err.println("weird situation removing supportLMChangeListener  - please check!");
			}
		}

		private void supportModeIsOn() {
			annotationSupportCBMenuItem.setState(true);
			annotationSupportCBMenuItem.setText("Annotation Support");
			supportModeLMButton.setIcon(new ImageIcon(getClass().getResource("/Icons/wand.PNG")));
			
			if (leftTabbedPane.getSelectedIndex() == 0) textPane.setCaretPosition(textPane.getCaretPosition());
			
			// The listener is added only if it is not already present, so repeated runs do not
			// register it twice.
			boolean addChL = true;
			for (ChangeListener chL : jViewPort.getChangeListeners()) {
				if (chL.equals(supportLMChangeListener)) {
					addChL = false;
				}
			}
			if (addChL) {
				jViewPort.addChangeListener(supportLMChangeListener);
			} else {
				System.err.println("weird situation removing supportLMChangeListener  - please check!");
			}
		}
	}

	/**
	 * Enables or disables the six ListMatcher controls together; the SortAnnot tab disables them
	 * and the other tabs enable them.
	 */
	private void automaticAnnotatorsSetEnabled(boolean b) {
		annotationSupportCBMenuItem.setEnabled(b);
		jMenuItemApplyLM.setEnabled(b);
		removeLMMenuItem.setEnabled(b);
		supportModeLMButton.setEnabled(b);
		removeLMButton.setEnabled(b);
		executeLMButton.setEnabled(b);
	}
	
	/**
	 * Pads the text with two spaces on each side, as in the initial "  No Matches  " label.
	 */
	public void setSearchResultLabelText(String searchResultLabel){
		this.searchResultLabel.setText("  "+searchResultLabel+"  ");
	}
	
}
