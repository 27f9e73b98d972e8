/*
 * Swing action that undoes the newest edit in WALU's shared undo manager, then refreshes itself
 * and the redo action.
 */
package de.dalnovo.cl.wikinger.walu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotUndoException;

public class UndoAction extends AbstractAction {
	WALU walu;

	public UndoAction(WALU walu) {
		super("Undo");
		this.walu = walu;
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			walu.undo.undo();
			walu.gui.statusBar.setText( e.getActionCommand() );
		} catch (CannotUndoException ex) {
			System.out.println("Unable to undo: " + ex);
			ex.printStackTrace();
		}
		updateUndoState();
		walu.redoAction.updateRedoState();
	}

	/**
	 * Besides the button state, this sets WALU's documentChanged flag from canUndo, so an empty
	 * undo history marks the document unchanged. MyUndoableEditListener and RedoAction call it
	 * after every change to the history.
	 */
	protected void updateUndoState() {
		if (walu.undo.canUndo()) {
			setEnabled(true);
			// important!! marks document as changed document
			walu.documentChanged = true;
			putValue(Action.NAME, walu.undo.getUndoPresentationName());
		} else {
			setEnabled(false);
			// important!! marks document as unchanged document
			walu.documentChanged = false;
			putValue(Action.NAME, "Undo");
		}
	}
}
