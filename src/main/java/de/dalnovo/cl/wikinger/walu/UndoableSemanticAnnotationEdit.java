/*
 * Undo-history entry for adding or deleting one semantic annotation. The add flag decides whether
 * addAnnotationAction or removeAnnotationAction is the forward step, and undo calls the other one.
 * After either step the document is rehighlighted. While the left tabbed pane shows index 0 or 1,
 * the caret moves to the annotation's offset.
 */
package de.dalnovo.cl.wikinger.walu;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableSemanticAnnotationEdit extends AbstractUndoableEdit {

	private WALU walu;
	private boolean add;
	private SemanticAnnotation semA;

	/**
	 *
	 * @param walu
	 * @param semA the added or deleted annotation
	 * @param add true if the annotation was added, false if it was deleted
	 */
	public UndoableSemanticAnnotationEdit( WALU walu, SemanticAnnotation semA, boolean add) 
	{
		super();
		this.walu = walu;
		this.semA = semA;
		this.add = add;
	}

	public String getPresentationName() {
		if (add)
			return "Add Semantic Annotation";
		else
			return "Delete Semantic Annotation";
		
	}
	
	public void redo() throws CannotRedoException {
		super.redo();
		if (add) {
			walu.addAnnotationAction( semA, false);
		} else {
			walu.removeAnnotationAction( semA );
		}
		walu.highlightDoc();
		// Redoing a deletion leaves focus and caret alone, whereas undo always refocuses the text
		// pane, whichever direction it reverses.
		if (add) {
			walu.gui.textPane.requestFocus();
			if (walu.gui.leftTabbedPane.getSelectedIndex() <  2)
				walu.gui.textPane.setCaretPosition( semA.getOffset() );
		}

	}
	

	   public void undo() throws CannotUndoException {
		super.undo();
		if (add) {
			walu.removeAnnotationAction( semA );
		} else
			walu.addAnnotationAction( semA, false);

		walu.highlightDoc();
		walu.gui.textPane.requestFocus();
		if (walu.gui.leftTabbedPane.getSelectedIndex() <  2)
			walu.gui.textPane.setCaretPosition( semA.getOffset() );
	}

}
