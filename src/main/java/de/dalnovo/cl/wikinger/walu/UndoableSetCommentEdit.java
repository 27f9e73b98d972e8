/*
 * Undo-history entry for changing an annotation's comment. It keeps both texts, so redo writes
 * newText and undo writes oldText back. After each step the annotation list is rebuilt and the
 * annotation is selected and scrolled into view.
 */
package de.dalnovo.cl.wikinger.walu;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

public class UndoableSetCommentEdit extends AbstractUndoableEdit {

	private WALU walu;
	private SemanticAnnotation semA;
	private String oldText;
	private String newText;

	/**
	 *
	 * @param walu
	 * @param semA commented annotation
	 * @param oldText previous comment
	 * @param newText new comment
	 */
	public UndoableSetCommentEdit( WALU walu, SemanticAnnotation semA, String oldText, String newText) 
	{
		super();
		this.walu = walu;
		this.semA = semA;
		this.oldText = oldText;
		this.newText = newText; 
	}

	public String getPresentationName() {
		
		return "Commented";
	}

	public void redo() throws CannotRedoException {
		// super.redo() checks the AbstractUndoableEdit state first and throws CannotRedoException
		// before the comment changes if redo is not allowed.
		super.redo();
		semA.setComment( newText );
		walu.updateLeftList();
		walu.gui.annotationList.setSelectedIndex( semA.getLeftListPosIndex() );
		walu.gui.annotationList.ensureIndexIsVisible( semA.getLeftListPosIndex() );

	}
	

	   public void undo() throws CannotUndoException {
		super.undo();
		semA.setComment( oldText );
		walu.updateLeftList();

		walu.gui.annotationList.setSelectedIndex( semA.getLeftListPosIndex() );
		walu.gui.annotationList.ensureIndexIsVisible( semA.getLeftListPosIndex() );

	}

}
