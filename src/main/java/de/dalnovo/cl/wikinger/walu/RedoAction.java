/*
 * Swing action that redoes the newest undone edit in WALU's shared undo manager and keeps its own
 * enabled state and label in step with that history.
 */
package de.dalnovo.cl.wikinger.walu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.undo.CannotRedoException;

public class RedoAction extends AbstractAction {
	WALU walu;

	public RedoAction(WALU walu) {
		super("Redo");
		this.walu = walu;
		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e) {
		try {
			walu.undo.redo();
			walu.gui.statusBar.setText( e.getActionCommand() );
		} catch (CannotRedoException ex) {
			System.out.println("Unable to redo: " + ex);
			ex.printStackTrace();
		}
		updateRedoState();
		// A redo makes an edit undoable again, so the undo action must be refreshed as well.
		walu.undoAction.updateUndoState();
	}

	protected void updateRedoState() {
		if (walu.undo.canRedo()) {
			setEnabled(true);
			putValue(Action.NAME, walu.undo.getRedoPresentationName());
		} else {
			setEnabled(false);
			putValue(Action.NAME, "Redo" );
		}

	}
}
