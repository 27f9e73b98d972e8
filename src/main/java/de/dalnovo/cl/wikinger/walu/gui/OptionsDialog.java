/*
 * Options dialog with one "Visibility" tab that holds a table of semantic categories and a
 * select/deselect toggle. Components are built lazily by getters and placed with absolute bounds
 * on a null layout. Save copies each table row's visibility, left-list flag, color and hot key
 * into the matching annotation type of the SemCatManagerDynamic singleton. It then has WALU redraw
 * its highlighting, list, buttons and comment box. Cancel closes the dialog without writing
 * anything to the manager.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticCategory_Old;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class OptionsDialog extends JDialog {

	private JPanel jContentPane = null;
	private JButton saveButton = null;
	private JButton jButton = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel annotationClassOptionsPanel = null;
	private JScrollPane jScrollPane = null;
	private JTable annotationTable = null;
	private WALU walu;
	private JButton jButtonDeselectAll = null;
	/**
	 * The value the next toggle click writes to every row. It starts false, so the first click
	 * deselects everything and the button starts as "Deselect All".
	 */
	private boolean setAllSelection = false;
	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();
	
	public OptionsDialog(WALU _walu) {
    	super();
    	walu = _walu;
		initialize();
	}

	private void initialize() {
		this.setSize(590, 415);
		this.setTitle("Options");
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getSaveButton(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJTabbedPane(), null);
		}
		return jContentPane;
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setBounds(new Rectangle(381, 343, 92, 29));
			saveButton.setText("Save");
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AnnotationTabModel tModel = (AnnotationTabModel)annotationTable.getModel();
					
					// Each row is matched to its annotation type through its name, and the four
					// attributes are written one by one.
					for(SemanticCategory_Old sema: tModel.listData){
				    	dynaSemMgr.getAnnotationType(sema.getName()).getGuiAttribs().setVisible(sema.isVisible());
				    	dynaSemMgr.getAnnotationType(sema.getName()).getGuiAttribs().setLeftList(sema.isLeftList());
				    	dynaSemMgr.getAnnotationType(sema.getName()).getGuiAttribs().setColor(sema.getColor());
				    	dynaSemMgr.getAnnotationType(sema.getName()).getGuiAttribs().setHotKey(sema.getHotKey());
					}

                    // The refreshes run only after every row's attributes are written, so the
                    // highlighting, the fresh renderer, the left list, the annotation buttons and
                    // the comment combo box all read the new settings.
                    walu.highlightDoc();
                    
                    walu.lr = new JListCellRenderer();
                    walu.updateLeftList();
                    walu.markupButtonManager.addAnnotationButtons();
                    walu.gui.annotationCommentPanel.setAnnotationComboBox();
                    
                    // OptionsDialog.this names the dialog, because inside the listener plain this
                    // is the listener itself.
                    OptionsDialog.this.dispose();
				}
			});
		}
		return saveButton;
	}

	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setBounds(new Rectangle(482, 343, 92, 29));
			jButton.setText("Cancel");
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
                    OptionsDialog.this.dispose();
				}
			});
		}
		return jButton;
	}

	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setBounds(new Rectangle(12, 7, 562, 328));
			jTabbedPane.addTab("Visibility", null, getAnntotationClassOptionsPanel(), null);
		}
		return jTabbedPane;
	}

	private JPanel getAnntotationClassOptionsPanel() {
		if (annotationClassOptionsPanel == null) {
			annotationClassOptionsPanel = new JPanel(new GridLayout(1, 0));
			// The null layout replaces the GridLayout passed to the constructor, so the children
			// depend on their setBounds values.
			annotationClassOptionsPanel.setLayout(null);
			annotationClassOptionsPanel.setBackground(Color.WHITE);
			annotationClassOptionsPanel.add(getJScrollPane(), null);
			annotationClassOptionsPanel.add(getJButtonDeselectAll(), null);
		}
		return annotationClassOptionsPanel;
	}
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBackground(Color.white);
			jScrollPane.setOpaque(true);
			jScrollPane.setBounds(new Rectangle(0, 0, 557, 272));
			jScrollPane.setViewportView(getAnnotationTable());
		}
		return jScrollPane;
	}
	private JTable getAnnotationTable() {
		if (annotationTable == null) {
			annotationTable = new JTable(new AnnotationTabModel(walu));
			annotationTable.setBackground(Color.white);
			// The "Set Color" column gets a button renderer and an editor that is handed the same
			// listData list that Save later reads row by row.
			annotationTable.getColumn("Set Color").setCellEditor(new TabButtonEditor(new JCheckBox(),
				((AnnotationTabModel)annotationTable.getModel()).listData));
			annotationTable.getColumn("Set Color").setCellRenderer(new TabButtonRenderer());
		}
		return annotationTable;
	}
	private JButton getJButtonDeselectAll() {
		if (jButtonDeselectAll == null) {
			jButtonDeselectAll = new JButton();
			jButtonDeselectAll.setBounds(new Rectangle(432, 277, 121, 18));
			jButtonDeselectAll.setText("Deselect All");
			jButtonDeselectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					for(int i =0; i<annotationTable.getRowCount(); i++){
						// Both flag columns are set together to the same flag for every row.
						annotationTable.setValueAt(setAllSelection, i, AnnotationTabModel.VISIBLE_COLUMN);
						annotationTable.setValueAt(setAllSelection, i, AnnotationTabModel.LEFT_PANEL_COLUMN);
					}
					// The label names the next action: after writing false it offers "Select All",
					// and after writing true it offers "Deselect All".
					if(!setAllSelection){
						jButtonDeselectAll.setText("Select All");
					} else {
						jButtonDeselectAll.setText("Deselect All");
					}
					
					setAllSelection = !setAllSelection;
				}
			});
		}
		return jButtonDeselectAll;
	}

}
