/*
 * Toolbar that steps through and edits the occurrences of one annotation block shown in the main
 * text pane, where each occurrence is a fixed-length line: context, annotated text, context again
 * and a newline. The caret position is turned into a line index and an in-line offset. Next and
 * Prev use these to select the annotated span of a neighbouring line. Check and Del act on the
 * caret line's annotation and then move on by clicking those buttons. The sort-by combo and the
 * context field rebuild the view through the shared GUI object, and setChange loads the block and
 * text length that the other handlers read.
 */
package de.dalnovo.cl.wikinger.walu.gui;

import de.dalnovo.cl.wikinger.walu.UndoableAnnotationCheckEdit;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SameAnnotBlock;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditEvent;

public class SortAnnotControlPanel extends JPanel implements ActionListener, ListDataListener, FocusListener {
	private JButton	prevButton	= null;
	private JButton	nextButton	= null;
	private JButton	checkButton	= null;
	private JButton	delButton	= null;
	private JLabel	annotLabel	= null;

	private DefaultComboBoxModel		annotComboModel;
	private DefaultComboBoxModel		sortByComboModel;
	private WALU						walu;
	/**
	 * Length of the selected block's annotated text; set by setChange and used for both the line
	 * length and the selection width.
	 */
	private int							textLength;
	/**
	 * Block selected in the list; refreshed by setChange, Check and Del, while Next and Prev read
	 * it as last stored.
	 */
	private SameAnnotBlock				block;
	SemCatManagerDynamic				dynaSemMgr	= SemCatManagerDynamic.getInstance();
	private JLabel						sortByLabel		= null;
	private JComboBox			sortByComboBox	= null;
	/**
	 * True while the first combo entry (Offset) is selected; updated in contentsChanged.
	 */
	public boolean						sortByOffset	= true;
	private JLabel						radiusLabel		= null;
	private JTextField					radiusTextField	= null;

	public SortAnnotControlPanel(WALU walu) {
		super();
		this.walu = walu;
		initialize();
	}

	private void initialize() {
		radiusLabel = new JLabel();
		radiusLabel.setText("Context:");
		sortByLabel = new JLabel();
		sortByLabel.setText("Sort by:");
		this.setSize(569, 35);
		this.add(getPrevButton(), null);
		this.add(getNextButton(), null);
		this.add(getCheckButton(), null);
		this.add(getDelButton(), null);
		this.add(new MySeparator());
		this.add(sortByLabel, null);
		this.add(getSortByComboBox(),null);
		this.add(new MySeparator());
		this.add(radiusLabel, null);
		this.add(getRadiusTextField(),null);
	}

	private JButton getPrevButton() {
		if (prevButton == null) {
			prevButton = new JButton();
			prevButton.setIcon(new ImageIcon(getClass().getResource("/Icons/action_back.gif")));
			prevButton.setToolTipText("Previous Annotation");
			prevButton.addActionListener(this);
			prevButton.setActionCommand("Prev");
		}
		return prevButton;
	}

	private JButton getNextButton() {
		if (nextButton == null) {
			nextButton = new JButton();
			nextButton.setIcon(new ImageIcon(getClass().getResource("/Icons/action_forward.gif")));
			nextButton.setToolTipText("Next Annotation");
			nextButton.addActionListener(this);
			nextButton.setActionCommand("Next");
		}
		return nextButton;
	}

	private JButton getCheckButton() {
		if (checkButton == null) {
			checkButton = new JButton();
			checkButton.setText("");
			checkButton.setToolTipText("Check Annotation");
			checkButton.setIcon(new ImageIcon(getClass().getResource("/Icons/icon_accept.gif")));
			checkButton.addActionListener(this);
			checkButton.setActionCommand("Check");
		}
		return checkButton;
	}

	private JButton getDelButton() {
		if (delButton == null) {
			delButton = new JButton();
			delButton.setIcon(new ImageIcon(getClass().getResource("/Icons/action_stop.gif")));
			delButton.setToolTipText("Delete Annotation");
			delButton.addActionListener(this);
			delButton.setActionCommand("Del");
		}
		return delButton;
	}

	/**
	 * Enabling everything and then calling setChange lets it switch Check and Delete back off when
	 * the caret is not on an annotation.
	 */
	public void enableAll(boolean wert) {
		for(Component c: this.getComponents())
			c.setEnabled(wert);
		if (wert)
			setChange();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "Next") {
			int lineLength = getLineLength();
			int pos = walu.gui.textPane.getCaretPosition();
			int textSectionNumber = pos / lineLength;
			if (pos % lineLength >= walu.gui.sortSemAnnotRadar && textSectionNumber < block.getTextSections().size() - 1)
				textSectionNumber++;
			int caretPos = textSectionNumber * lineLength + walu.gui.sortSemAnnotRadar;
			walu.gui.textPane.requestFocus();
			walu.gui.textPane.setSelectionStart(caretPos);
			walu.gui.textPane.setSelectionEnd(caretPos + textLength);
		}
		if (e.getActionCommand() == "Prev") {
			int lineLength = getLineLength();
			int pos = walu.gui.textPane.getCaretPosition();
			int textSectionNumber = pos / lineLength;
			// At or before the end of the word, the caret counts as already on this line's
			// occurrence, so it steps back one line; from the first line this gives a negative
			// start, which the check below skips.
			if (pos % lineLength <= walu.gui.sortSemAnnotRadar + textLength)
				textSectionNumber--;
			int caretPos = textSectionNumber * lineLength + walu.gui.sortSemAnnotRadar;
			if (caretPos > 0) {
				walu.gui.textPane.requestFocus();
				walu.gui.textPane.setSelectionStart(caretPos);
				walu.gui.textPane.setSelectionEnd(caretPos + textLength);
			}
		}
		if (e.getActionCommand() == "Check") {
			block = (SameAnnotBlock) walu.gui.sortAnnotList.getSelectedValue();
			SemanticAnnotation semA = block.getTextSections().get(walu.gui.textPane.getCaretPosition()
					/ getLineLength()).getSemA();
			// An annotation that is already checked is not recorded again; the button only
			// advances.
			if (semA.isChecked()) {
				nextButton.doClick();
				return;
			}
			semA.setChecked(true);
			// The edit goes to the shared undo listener before the list view is rebuilt with its
			// current sort, category and position settings.
			walu.editListener.undoableEditHappened(new UndoableEditEvent(this, new UndoableAnnotationCheckEdit(walu,
					semA)));
			walu.gui.makeSortAnnotView(walu.gui.sortAnnotSortByFreq, walu.gui.sortAnnotSemCat, walu.gui.sortAnnotListPos,
					true);
			nextButton.doClick();
		}
		if (e.getActionCommand() == "Del") {
			block = (SameAnnotBlock) walu.gui.sortAnnotList.getSelectedValue();
			SemanticAnnotation semA = block.getTextSections().get(walu.gui.textPane.getCaretPosition()
					/ getLineLength()).getSemA();
			walu.undoableRemoveAnnotationAction(semA);
			int lineLength = getLineLength();
			int pos = walu.gui.textPane.getCaretPosition();
			// If a full line follows the caret, step forward, and in the second sort mode step
			// back again; on the last line, Prev then Next reselects a neighbouring occurrence.
			if (pos + lineLength < walu.gui.textPane.getText().length()) {
				nextButton.doClick();
				if (sortByComboBox.getSelectedIndex()==1)
					prevButton.doClick();
				}
			else {
				prevButton.doClick();
				nextButton.doClick();
			}
		}
		if (e.getActionCommand()=="Combo")
			System.out.println("combo");
	}

	/**
	 * Each line holds context, text, context and a newline, e.g. 5 + 2*10 + 1 = 26. Returns 0 with
	 * no list selection, and callers divide by the result, so a list entry must be selected.
	 */
	private int getLineLength() {
		if (walu.gui.sortAnnotList.getSelectedIndex() > -1) {
			int l = textLength + walu.gui.sortSemAnnotRadar * 2 + 1;
			return l;
		} else
			return 0;
	}

	/**
	 * Enables Check and Delete only when the caret's offset lies in the annotated span, from the
	 * context length up to context plus text length inclusive, and the annotation has a semantic
	 * category. A caret past the last section leaves both buttons as they were.
	 */
	public void setChange() {
		block = (SameAnnotBlock) walu.gui.sortAnnotList.getSelectedValue();
		textLength = block.getAnnotText().length();
		int index = walu.gui.textPane.getCaretPosition() / getLineLength();
		if (index >= block.getTextSections().size())
			return;
		SemanticAnnotation semA = block.getTextSections().get(index).getSemA();
		int relCarPos = walu.gui.textPane.getCaretPosition() % getLineLength();
		if (relCarPos >= walu.gui.sortSemAnnotRadar && relCarPos <= walu.gui.sortSemAnnotRadar + textLength
				&& semA.getSemanticCategory() != null) {
			delButton.setEnabled(true);
			checkButton.setEnabled(true);
		} else {
			delButton.setEnabled(false);
			checkButton.setEnabled(false);
			walu.gui.textPane.requestFocus();
		}
	}

	public void intervalAdded(ListDataEvent e) {

	}

	public void intervalRemoved(ListDataEvent e) {

	}

	/**
	 * Choosing an entry in a DefaultComboBoxModel fires contentsChanged, so this runs on each
	 * sort-by choice: it records the mode, rebuilds the document and moves the caret to its start.
	 */
	public void contentsChanged(ListDataEvent e) {
		if (e.getSource().equals(sortByComboBox.getModel())) {
			if (sortByComboBox.getSelectedIndex()==0)
				sortByOffset = true;
			else 
				sortByOffset = false;
			walu.gui.makeSortAnnotDoc();
			walu.gui.textPane.setCaretPosition(0);
		}
	}

	public void focusGained(FocusEvent e) {
		
	}

	public void focusLost(FocusEvent e) {
		
	}
	/**
	 * Creates the combo once, but installs a fresh model and resets the mode to Offset on every
	 * call.
	 */
	private JComboBox getSortByComboBox() {
		if (sortByComboBox==null) 
			sortByComboBox = new JComboBox();
		setModelForSortByCombo();
		sortByOffset= true;
		return sortByComboBox;
	}
	
	/**
	 * The combo must already exist. The listener is added after the entries, so the automatic
	 * selection of the first added element does not trigger a rebuild.
	 */
	public void setModelForSortByCombo() {
		sortByComboModel = new DefaultComboBoxModel();
		sortByComboModel.addElement("Offset");
		sortByComboModel.addElement("Selected SematicClass first");
		sortByComboBox.setModel(sortByComboModel);
		sortByComboModel.addListDataListener(this);
	}
	
	public void goNext() {
		nextButton.doClick();
	}

	private JTextField getRadiusTextField() {
		if (radiusTextField==null) {
			radiusTextField =new JTextField();
			radiusTextField.setText(new Integer(walu.gui.sortSemAnnotRadar).toString());
			radiusTextField.setPreferredSize(new Dimension(30,20));
			radiusTextField.addKeyListener(new KeyListener(){

				public void keyPressed(KeyEvent e) {
					// Enter applies the field only if it is all digits after trimming, then
					// rebuilds the view with the new context width; a digit string beyond int
					// range makes the Integer constructor throw.
					if (e.getKeyCode()==KeyEvent.VK_ENTER)
						if (radiusTextField.getText().trim().matches("^\\d+$")) {
							walu.gui.sortSemAnnotRadar = new Integer(radiusTextField.getText().trim());
				        	walu.gui.makeSortAnnotView(walu.gui.sortAnnotSortByFreq, walu.gui.sortAnnotSemCat, walu.gui.sortAnnotListPos,false);	
						}
				}

				public void keyReleased(KeyEvent e) {
					
				}

				public void keyTyped(KeyEvent e) {
					
				}});
		}
		return radiusTextField;
	}

	/**
	 * Only valid after initialize has created the field.
	 */
	public void setRadiusText(String t) {
		radiusTextField.setText(t);
	}
}
