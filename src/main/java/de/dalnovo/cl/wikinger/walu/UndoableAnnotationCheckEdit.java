/*
 * Undo-history entry for toggling an annotation's checked flag. Because a toggle is its own
 * inverse, undo and redo both flip the flag, then rebuild the annotation list, select the
 * annotation and scroll to it, and rehighlight the document.
 */
package de.dalnovo.cl.wikinger.walu;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableAnnotationCheckEdit extends AbstractUndoableEdit {

	private WALU walu;
	private SemanticAnnotation semA;

	/**
	 *
	 * @param walu
	 * @param semA annotation whose checked state is toggled
	 */
	public UndoableAnnotationCheckEdit( WALU walu, SemanticAnnotation semA) 
	{
		super();
		this.walu = walu;
		this.semA = semA;
	}

	public String getPresentationName() {
		
		return "Annotation Checked";
	}

	public void redo() throws CannotRedoException {
		// super.redo() comes first, so AbstractUndoableEdit throws CannotRedoException before the
		// flag is touched when redo is not allowed.
		super.redo();
		semA.setChecked( !semA.isChecked() );
		walu.updateLeftList();
		walu.gui.annotationList.setSelectedIndex( semA.getLeftListPosIndex() );
		walu.gui.annotationList.ensureIndexIsVisible( semA.getLeftListPosIndex() );
		walu.highlightDoc();
	}
	

	   public void undo() throws CannotUndoException {
		super.undo();
		semA.setChecked( !semA.isChecked() );
		walu.updateLeftList();

		walu.gui.annotationList.setSelectedIndex( semA.getLeftListPosIndex() );
		walu.gui.annotationList.ensureIndexIsVisible( semA.getLeftListPosIndex() );
		walu.highlightDoc();
	}

}
