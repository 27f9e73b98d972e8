/*
 * Pushes each undoable edit that a document reports into WALU's shared undo manager, then
 * refreshes the undo and redo actions to match.
 */
package de.dalnovo.cl.wikinger.walu;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

public class MyUndoableEditListener implements UndoableEditListener {

	WALU walu;

	MyUndoableEditListener(WALU walu)
	{
		super();
		this.walu = walu;
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		walu.undo.addEdit(e.getEdit());
		walu.undoAction.updateUndoState();
		walu.redoAction.updateRedoState();
	}
}
