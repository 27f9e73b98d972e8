/*
 * Shows and edits one selected semantic annotation: its category in a combo box, its annotator, a
 * checked flag and a free-text comment, with buttons to save or clear the comment, delete the
 * annotation and step through the main annotation list. init loads an annotation and enables the
 * controls, while reset blanks them and sets pos to -1, which comment saving and the combo
 * listener treat as "no annotation loaded". Each change is reported to the application's edit
 * listener as an undoable edit before the views are refreshed. setAnnotationComboBox has to be
 * called to fill the category choices. Picking another category replaces the annotation with a new
 * human-annotated, checked one of that category over the same span.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.UndoableAnnotationCheckEdit;
import de.dalnovo.cl.wikinger.walu.UndoableSetCommentEdit;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditEvent;

public class CommentPanel extends JPanel
{

	private JLabel AnnotatorLabel = null;

	private JCheckBox CheckedCheckBox = null;

	private JScrollPane jScrollPane = null;

	private JTextArea jTextArea = null;

	private JButton sCommentButton = null;

	private WALU walu;

	private JButton delAnnotationButton = null;

	/**
	 * The annotation currently shown; set by init and used by every button and listener.
	 */
	private SemanticAnnotation semA;

	/**
	 * Set to the caller's value by init and to -1 by reset; comment saving and category switching
	 * only act while it is above -1.
	 */
	private int pos;

	private JButton dCommentButton = null;

	private JButton nAnnotButton1 = null;

	private JButton pAnnotButton2 = null;

	private JComboBox annotationComboBox = null;

	private DefaultComboBoxModel comboModel = null;

	/**
	 * Singleton category manager whose core set supplies the combo box entries and the category
	 * objects used when the category is switched.
	 */
	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();

	public CommentPanel(WALU walu){
		super();
		this.walu = walu;
		initialize();

	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize(){
		AnnotatorLabel = new JLabel();
		AnnotatorLabel.setBounds(new Rectangle(9, 40, 184, 16));
		AnnotatorLabel.setText("");
		// Null layout, so each component is placed by the absolute bounds set in its getter.
		this.setLayout(null);
		this.setSize(206, 177);
		this.setMinimumSize(new Dimension(206, 177));
		this.setEnabled(true);
		this.setName("Current Annotation");
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.LOWERED), "Current Annotation:", TitledBorder.LEFT,
				TitledBorder.TOP, null, null));
		// Every getter runs here before makeEnabled, which dereferences all of these controls and
		// would fail on any that had not been created yet.
		this.add(AnnotatorLabel, null);
		this.add(getCheckedCheckBox(), null);
		this.add(getJScrollPane(), null);
		this.add(getSCommentButton(), null);
		this.add(getDelAnnotationButton(), null);
		this.add(getDCommentButton(), null);
		this.add(getNAnnotButton1(), null);
		this.add(getPAnnotButton2(), null);
		this.add(getAnnotationComboBox(), null);
		makeEnabled(false);
	}

	/**
	 * This method initializes CheckedCheckBox
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCheckedCheckBox(){
		if (CheckedCheckBox == null)
		{
			CheckedCheckBox = new JCheckBox();
			CheckedCheckBox.setBounds(new Rectangle(124, 14, 74, 19));
			CheckedCheckBox.setText("checked");
			CheckedCheckBox.setEnabled(false);
			CheckedCheckBox.setName("");
			CheckedCheckBox.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e){

					// After the flag is recorded, selection moves to the next list entry so
					// entries can be ticked off in a row. Example: with five entries and entry 2
					// selected, entry 3 becomes selected and is scrolled into view.
					setUndoableChecked(semA, CheckedCheckBox.isSelected());
					int p = 0;
					if ((p = walu.gui.annotationList.getSelectedIndex()) < walu.gui.annotationListModel.getSize())
					{
						walu.gui.annotationList.setSelectedIndex(++p);
					}
					walu.gui.annotationList.ensureIndexIsVisible(p);
					walu.gui.statusBar.setText(" Annotation Checked");
				}
			});
		}
		return CheckedCheckBox;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane(){
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(8, 63, 142, 61));
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextArea(){
		if (jTextArea == null)
		{
			jTextArea = new JTextArea();
			jTextArea.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setLineWrap(true);

		}
		return jTextArea;
	}

	/**
	 * This method initializes sCommentButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getSCommentButton(){
		if (sCommentButton == null)
		{
			sCommentButton = new JButton();
			sCommentButton.setBounds(new Rectangle(160, 63, 32, 24));
			sCommentButton.setIcon(new ImageIcon(getClass().getResource("/Icons/add-comment-red.gif")));
			sCommentButton.setToolTipText("Add Comment");
			sCommentButton.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e){
					InsertComment();
					walu.gui.statusBar.setText(" Comment Added");
				}
			});
		}
		return sCommentButton;
	}

	/**
	 * The old comment is read before it is overwritten so the undoable edit can restore it; the
	 * left list is then rebuilt to show the new text.
	 */
	protected void InsertComment(){
		if (pos > -1)
		{
			String oldText = semA.getComment();
			String newText = jTextArea.getText();
			semA.setComment(newText);
			walu.editListener.undoableEditHappened(new UndoableEditEvent(this, new UndoableSetCommentEdit(
					walu, semA, oldText, newText)));
			walu.updateLeftList();
		}

	}

	private void setAnnotation(String txt){
		annotationComboBox.setSelectedItem(txt);
		annotationComboBox.setToolTipText(txt);
	}

	/**
	 * An annotator text containing "Human" or "manuell" forces the box to checked and locks it;
	 * any other annotator shows the annotation's own flag and lets the user change it.
	 */
	private void setAnnotator(String txt){

		if (txt.contains("Human") || txt.contains("manuell"))
		{
			CheckedCheckBox.setSelected(true);
			CheckedCheckBox.setEnabled(false);
		}
		else
		{
			if (semA != null)
			{
				CheckedCheckBox.setSelected(semA.isChecked());
			}
			CheckedCheckBox.setEnabled(true);
		}
		AnnotatorLabel.setText("Annotator: " + txt);
	}

	private void setComment(String txt){
		jTextArea.setText(txt);
	}

	/**
	 * Returns early when the flag already has the requested value, so no empty undo step is
	 * recorded. Afterwards the sorted annotation view is rebuilt when the third tab of the left
	 * pane is selected; otherwise the document highlighting is redone.
	 */
	public void setUndoableChecked(SemanticAnnotation semA, boolean checked){
		if (semA.isChecked() == checked) return;
		semA.setChecked(checked);
		CheckedCheckBox.setSelected(checked);
		walu.editListener.undoableEditHappened(new UndoableEditEvent(this, new UndoableAnnotationCheckEdit(
				walu, semA)));
		if (walu.gui.leftTabbedPane.getSelectedIndex() == 2)
		{
			walu.gui.makeSortAnnotView(walu.gui.sortAnnotSortByFreq, walu.gui.sortAnnotSemCat,
					walu.gui.sortAnnotListPos,true);
		}
		else
		{
			walu.highlightDoc();
		}
	}

	/**
	 * This method initializes delAnnotationButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDelAnnotationButton(){
		if (delAnnotationButton == null)
		{
			delAnnotationButton = new JButton();
			delAnnotationButton.setBounds(new Rectangle(49, 139, 101, 24));
			delAnnotationButton.setFont(new Font("Dialog", Font.PLAIN, 10));
			delAnnotationButton.setToolTipText("Delete Annotation");
			delAnnotationButton.setIcon(new ImageIcon(getClass().getResource("/Icons/delete-page-red.gif")));
			delAnnotationButton.setText("Annot");
			delAnnotationButton.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e){
					// Removal is delegated to the application so that it is recorded as an
					// undoable action.
					walu.undoableRemoveAnnotationAction(semA);
				}
			});
		}
		return delAnnotationButton;
	}

	/**
	 * Controls are enabled before setAnnotator runs, so its locking of the check box for human
	 * annotations is not undone straight afterwards.
	 */
	public void init(SemanticAnnotation semA, int pos){

		this.semA = semA;
		this.pos = pos;
		makeEnabled(true);

		setAnnotation(semA.getSemanticCategory().getName());
		setAnnotator(semA.getAnnotator());
		setComment(semA.getComment());
	}

	/**
	 * setAnnotator("") enables the check box, so makeEnabled(false) has to come last to leave
	 * every control disabled.
	 */
	public void reset(){
		pos = -1;
		setAnnotation("None");
		setAnnotator("");
		setComment("");
		makeEnabled(false);
	}

	/**
	 * Toggles all eight interactive controls together; the annotator label is left as it is.
	 */
	private void makeEnabled(boolean state){
		annotationComboBox.setEnabled(state);
		jTextArea.setEnabled(state);
		CheckedCheckBox.setEnabled(state);
		sCommentButton.setEnabled(state);
		dCommentButton.setEnabled(state);
		pAnnotButton2.setEnabled(state);
		delAnnotationButton.setEnabled(state);
		nAnnotButton1.setEnabled(state);
	}

	/**
	 * This method initializes dCommentButton
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getDCommentButton(){
		if (dCommentButton == null)
		{
			dCommentButton = new JButton();
			dCommentButton.setBounds(new Rectangle(160, 99, 32, 24));
			dCommentButton.setIcon(new ImageIcon(getClass().getResource("/Icons/delete-comment-red.gif")));
			dCommentButton.setToolTipText("Delete Comment");
			dCommentButton.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e){
					// Clearing the text and clicking the save button sends the deletion through
					// the same undoable comment path and status message as a normal save.
					jTextArea.setText("");
					sCommentButton.doClick();
				}
			});
		}
		return dCommentButton;
	}

	/**
	 * This method initializes nAnnotButton1
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getNAnnotButton1(){
		if (nAnnotButton1 == null)
		{
			nAnnotButton1 = new JButton();
			nAnnotButton1.setBounds(new Rectangle(160, 139, 32, 24));
			nAnnotButton1.setIcon(new ImageIcon(getClass().getResource("/Icons/right-red.gif")));
			nAnnotButton1.setToolTipText("Next Annotation");
			nAnnotButton1.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e){
					// The selection moves one entry forward while the index is below the model's
					// capacity. The list only scrolls when the old index was at or past the
					// second-last visible row. Example: rows 10 to 19 visible and 19 selected: 20
					// is selected and scrolled into view. With 18 selected, 19 is already visible,
					// so there is no scroll.
					int index = walu.gui.annotationList.getSelectedIndex();
					int last, end = walu.gui.annotationListModel.capacity();
					if (index < end)
					{
						walu.gui.annotationList.setSelectedIndex(index + 1);
						last = walu.gui.annotationList.getLastVisibleIndex();
						if (index > last - 1)
						{
							walu.gui.annotationList.ensureIndexIsVisible(last + 1);
						}
					}
				}
			});
		}
		return nAnnotButton1;
	}

	/**
	 * This method initializes pAnnotButton2
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getPAnnotButton2(){
		if (pAnnotButton2 == null)
		{
			pAnnotButton2 = new JButton();
			pAnnotButton2.setBounds(new Rectangle(8, 139, 32, 24));
			pAnnotButton2.setIcon(new ImageIcon(getClass().getResource("/Icons/left-red.gif")));
			pAnnotButton2.setToolTipText("Prev. Annotation");
			pAnnotButton2.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e){
					// Moves one entry back when not already on the first entry, and scrolls only
					// when the old index was the first visible row. Example: rows 10 to 19 visible
					// and 10 selected: 9 is selected and scrolled into view.
					int index = walu.gui.annotationList.getSelectedIndex();
					int first;
					if (index > 0)
					{
						walu.gui.annotationList.setSelectedIndex(index - 1);
						first = walu.gui.annotationList.getFirstVisibleIndex();
						if (index < first + 1)
						{
							walu.gui.annotationList.ensureIndexIsVisible(first - 1);
						}
					}
				}
			});
		}
		return pAnnotButton2;
	}

	/**
	 * This method initializes annotationComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getAnnotationComboBox(){

		if (annotationComboBox == null)
		{
			annotationComboBox = new JComboBox();
			annotationComboBox.setBounds(new Rectangle(9, 16, 111, 16));
		}

		return annotationComboBox;
	}

	public void setAnnotationComboBox(){
		// A fresh model is built on each call from the core-set names whose GUI attributes place
		// them in the left list; a null core set leaves the combo box empty.
		comboModel = new DefaultComboBoxModel();

		if (dynaSemMgr.coreSet != null)
		{
			Iterator<String> it = dynaSemMgr.coreSet.keySet().iterator();
			while (it.hasNext())
			{
				String semCatName = it.next();
				if (dynaSemMgr.getAnnotationType(semCatName).getGuiAttribs().isLeftList())
				{
					comboModel.addElement(semCatName);
				}
			}
		}
		getAnnotationComboBox().setModel(comboModel);
		// The listener is attached only after the model is filled and installed, so filling it
		// raises nothing here. A selection change reaches contentsChanged, and the focus check
		// limits the reaction to a choice made in the combo box itself rather than through
		// setAnnotation.
		comboModel.addListDataListener(new ListDataListener()
		{

			public void contentsChanged(ListDataEvent e){
				if (getAnnotationComboBox().isFocusOwner() && pos > -1)
				{
					SemCatManagerDynamic.SemCat semCat = dynaSemMgr.getAnnotationType(annotationComboBox.getSelectedItem().toString());
					// Span, text, comment and left-list position are copied before the old
					// annotation is removed, because the replacement is built from these values.
					int start = semA.getOffset();
					int end = semA.getEnd();
					String text = semA.getText();
					String comment = semA.getComment();
					int leftPos = semA.getLeftListPosIndex();
					String annotator = "Human";
					boolean checked = true;
					// remove listener
					ListDataListener lstDataLst = comboModel.getListDataListeners()[0];
					comboModel.removeListDataListener(lstDataLst);

					walu.undoableRemoveAnnotationAction(semA);
					walu.undoableAddAnnotationAction(semCat, start, end, text, comment, annotator, checked, walu.semAnnotManager.mergeAnnotations);
					walu.gui.textPane.setCaretPosition(start);

					// The panel then points at whatever annotation now sits at the old left-list
					// position in the annotation list model.
					semA = (SemanticAnnotation) walu.gui.annotationListModel.get(leftPos);

					comboModel.addListDataListener(lstDataLst);

				}
			}

			public void intervalAdded(ListDataEvent e){

			}

			public void intervalRemoved(ListDataEvent e){

			}
		});

		walu.gui.annotationList.clearSelection();
	}

} // @jve:decl-index=0:visual-constraint="34,14"
