/*
 * Keeps the document's semantic annotations in two structures that must stay in step: a list
 * sorted by start offset and a search tree used for position, window and same-coordinate queries.
 * Adding an annotation may first merge it with overlapping annotations of its category, or
 * overwrite annotations at the same coordinates, through WALU's undoable actions; then the same
 * object is inserted into both structures. Deletions remove from the tree first, then from the
 * list. The tree is rebuilt from the sorted list after each text edit and once it has grown by
 * twenty since the last rebuild.
 */
package de.dalnovo.cl.wikinger.walu.annotation;

import de.dalnovo.cl.wikinger.walu.WALU;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyleConstants;

public class SemAnnotManager {
	WALU walu;
	private ArrayList<SemanticAnnotation> listOfAnnotatedElements;
	private SemAnnotSearchTree searchTree;
	/**
	 * Tree size recorded at the last rebuild; addSemanticAnnotation compares the current size
	 * against it.
	 */
	private int searchTreeSizeLastUpdate;
	private final int SEARCHTREE_REBUILD_INTERVAL = 20;

	
	public boolean mergeAnnotations = true;
	/**
	 * When true, a checked annotation whose category is not NONE displaces the annotations found
	 * at its exact coordinates.
	 */
	public boolean overwriteAnnotationsAtSameLocation = true;

	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();


	public SemAnnotManager(WALU walu) {
		this.walu = walu;
		this.listOfAnnotatedElements = new ArrayList<SemanticAnnotation>();
		this.searchTree = new SemAnnotSearchTree(walu);
		this.searchTreeSizeLastUpdate = 0;
	}

	public ArrayList<SemanticAnnotation> getListOfAnnotatedElements() {
		return listOfAnnotatedElements;
	}

	public void removeAllSemanticAnnotation() {
		// Empties the list and swaps in a fresh tree instead of deleting entries one by one.
		this.listOfAnnotatedElements.removeAll(this.listOfAnnotatedElements);
		this.searchTree = new SemAnnotSearchTree(walu);
	}

	/**
	 * Removes unchecked annotations by the given annotator that lie entirely inside start..end.
	 */
	public void removeUncheckedSemanticAnnotation(String annotatorID, int start, int end) {
		for (int i = 0; i < listOfAnnotatedElements.size(); i++) {
			if (listOfAnnotatedElements.get(i).getOffset() >= start && listOfAnnotatedElements.get(i).getEnd() <= end && (!listOfAnnotatedElements.get(i).isChecked()) && listOfAnnotatedElements.get(i).getAnnotator().equals(annotatorID)) {
				this.deleteSemanticAnnotation(i);
				// Deletion shifts the next element into index i, so i is stepped back to test it
				// too.
				i--;
			}
		}
	}
	
	public void removeAllUncheckedSemanticAnnotation() {
		for (int i=0; i < listOfAnnotatedElements.size(); i++) {
			// Only unchecked annotations whose annotator is "list" are removed.
			if ((!listOfAnnotatedElements.get(i).isChecked()) && listOfAnnotatedElements.get(i).getAnnotator().equals("list") ){
				this.deleteSemanticAnnotation(i);
				i--;
			}
		}
	}


	public void deleteSemanticAnnotation(SemanticAnnotation sema) {
		// Unknown annotations are ignored; known ones leave the tree before the list.
		if (this.listOfAnnotatedElements.contains(sema)) {
			this.searchTree.deleteAnnotation(sema);
			this.listOfAnnotatedElements.remove(this.listOfAnnotatedElements.indexOf(sema));
		}
	}

	public void deleteSemanticAnnotation(int index) {
		try {
			SemanticAnnotation sema = this.listOfAnnotatedElements.get(index);
			this.searchTree.deleteAnnotation(sema);
			this.listOfAnnotatedElements.remove(index);
		} catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param sema
	 * @param mergeAnnotations should overlapping annotations of the same semantic category be merged?
	 * (avoiding merging at undo/redo)
	 * @return true, if also other annotations (overlapping) were removed
	 */
	public boolean addSemanticAnnotation(SemanticAnnotation sema, boolean mergeAnnotations) {
		// Negative positions are only reported; the annotation is still processed.
		if ((sema.getOffset() < 0) || (sema.getEnd() < 0)) {
			System.err.println("FAILURE|WARNING !!! - negative Positions in\n" + sema.getOffset() + ":" + sema.getEnd() + ":" + sema.getSemanticCategory().getName() + ":" + sema.getText());
		}
		// Auto-Footnote-Modus aktiviert?
		if ((!sema.isChecked()) && this.walu.gui.autoFootnotesOnlyCBMenuItem.getState()) {
			// In footnotes-only mode an unchecked annotation is dropped, returning false, unless
			// the paragraph element holding its start offset is named "fn".
			if (!this.walu.doc.getCharacterElement(sema.getOffset()).getParentElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString().equalsIgnoreCase("fn")) {
				return false;
			}
		}

		
		// Becomes true when the merge already added a combined annotation through the undoable
		// action, so this call must not insert sema itself.
		boolean undoableAddRecursiveCall = false;
		// neue Annotation mit ueberlappenden Annotationen gleicher Kategorie mergen
		if (mergeAnnotations) {
			undoableAddRecursiveCall = mergeSemanticAnnotation(sema);
		}
		if (!undoableAddRecursiveCall) {

			//alte Annotationen loeschen
			if(sema.isChecked() && !sema.getSemanticCategory().getName().equals("NONE") && overwriteAnnotationsAtSameLocation) {
				// Each annotation at the same coordinates is removed through the undoable action
				// before sema is inserted.
				ArrayList<SemanticAnnotation> sameCoordAnnotations = this.searchTree.getAnnotationsAtSamePosition(sema);
				for(int i=0; i < sameCoordAnnotations.size(); i++) {
					SemanticAnnotation otherSema = sameCoordAnnotations.get(i);
					walu.undoableRemoveAnnotationAction(otherSema);
				}

				// Manual Annotate over the "None" Annotation
				// remove the None Annotation because it will be "overwritten"
				if (walu.negativeAnnots) {
					// The tree is queried again after those removals, and any NONE annotation
					// still there is deleted directly.
					sameCoordAnnotations = this.searchTree.getAnnotationsAtSamePosition(sema);
					for (int i = 0; i < sameCoordAnnotations.size(); i++) {
						if(sameCoordAnnotations.get(i).getSemanticCategory().getName().equals("NONE")) {
							deleteSemanticAnnotation(sameCoordAnnotations.get(i));
						}
					}
				}

			}
			// 	Annotation hinzufuegen
			insertSemanticAnnotation(sema);
		}


		// For example, tree size 60 after a rebuild at 40 reaches the interval of 20 and triggers
		// a rebuild.
		if (((this.searchTree.getRealSize()) - this.searchTreeSizeLastUpdate) >= SEARCHTREE_REBUILD_INTERVAL) {
			this.rebuildSearchTree();
		}

		return undoableAddRecursiveCall;
	}



	/**
	 * Keeps the list ordered by offset; a new annotation goes after any existing ones with the
	 * same offset.
	 */
	private void insertSemanticAnnotation(SemanticAnnotation sema) {
		int insertIndex = -1;
		
		// addSemanticAnnotation am Ende des Dokuments: halbiere Laufzeit und erhalte sortierte listOfAnnotatedElements
		if (this.listOfAnnotatedElements.isEmpty() || (this.listOfAnnotatedElements.get(this.listOfAnnotatedElements.size() - 1).getOffset() <= sema.getOffset())) {
			// Offset at or past the last entry's appends, the common case while annotating
			// forward.
			insertIndex = this.listOfAnnotatedElements.size();
		} else if (this.listOfAnnotatedElements.get(0).getOffset() > sema.getOffset()) {
			// Offset below the first entry's goes to the front.
			insertIndex = 0;
		} else {
			// binary search insert Index
			int leftBoundary = 1;
			// Index 0 is already known to be at or below the new offset, so the search starts at
			// 1; the last entry is above it, so the loop always finds an index whose predecessor
			// is at or below and which itself is above. Offsets 2,5,5,9 with new offset 5: middle
			// 2 (5) moves left to 3, middle 3 (9) has predecessor 5, so insert at 3.
			int rightBoundary = this.listOfAnnotatedElements.size() - 1;
			while (leftBoundary <= rightBoundary) {
				int middle = (leftBoundary + rightBoundary) / 2;
				if(this.listOfAnnotatedElements.get(middle).getOffset() > sema.getOffset()) {
					if(this.listOfAnnotatedElements.get(middle - 1).getOffset() <= sema.getOffset()) {
						insertIndex = middle;
						break;
					} else {
						rightBoundary = middle - 1;
					}
				} else {
					leftBoundary = middle + 1;
				}
			}
		}

		this.listOfAnnotatedElements.add(insertIndex, sema);
		this.searchTree.addAnnotation(sema);
	}

	/**
	 * Merges overlapping annotations with the same semantic category
	 * @param sema
	 * @return true, if other annotations (overlapping) were removed
	 */
	public boolean mergeSemanticAnnotation(SemanticAnnotation sema) {
		// Returns whether a merged annotation replaced sema.
		boolean undoableAddRecursiveCall = false;

		// Extremes let the first min/max take real values, giving the union span: existing 3..8
		// and new 6..12 yield 3..12.
		int offset, end; offset = Integer.MAX_VALUE; end = Integer.MIN_VALUE;
		String comment = "", annotator = ""; boolean checked = false;
		// Saved so the caret can be restored at the end when one of the first two left tabs is
		// shown.
		int lastCaretPosition = this.walu.gui.textPane.getCaretPosition();

		ArrayList<SemanticAnnotation> overlappingAnnotations = this.searchTree.getOverlappingAnnotationsOfSameCategory(sema);
		// sema is appended to the candidates, so a size above one means at least one overlap
		// exists.
		overlappingAnnotations.add(sema);

		// Mergen, wenn ueberlappende Annotationen vorhanden
		if (overlappingAnnotations.size() > 1) {
			// check ueberlappende Annotationen
			for (int i = 0; i < overlappingAnnotations.size(); i++) {
				SemanticAnnotation overlappingSema = overlappingAnnotations.get(i);

				// Identity test: the existing overlaps are removed undoably, while sema was never
				// inserted.
				if (overlappingSema != sema) {
					// remove old overlapping Annotations
					walu.undoableRemoveAnnotationAction(overlappingSema);
				}

				offset = Math.min(offset, overlappingSema.getOffset());
				end = Math.max(end, overlappingSema.getEnd());

				// Non-empty comments are joined with "; ", so "a" and "b" give "a; b".
				if(!overlappingSema.getComment().equals("")) {
					if(comment != null && !comment.equals("")) {
						comment += "; " + overlappingSema.getComment();
					} else {
						comment = overlappingSema.getComment();
					}
				}

				// Annotator names are joined likewise, but "Human" or "manuell" replaces the
				// collected list and then blocks further names: "list", then "Human", then "crf"
				// gives "Human".
				if((!overlappingSema.getAnnotator().equals("")) && !annotator.equals("Human") && !annotator.equals("manuell")) {
					if(!annotator.equals("") && !overlappingSema.getAnnotator().equals("Human") && !overlappingSema.getAnnotator().equals("manuell")) {
						annotator += "; " + overlappingSema.getAnnotator();
					} else {
						annotator = overlappingSema.getAnnotator();
					}
				}

				// The merged annotation is checked if any of the merged ones is.
				checked = checked || overlappingSema.isChecked();
			}


			// Text is read from the document for the merged span; on a bad location it stays
			// empty.
			String text = "";
			try {
				text = this.walu.doc.getText(offset, (end - offset));
			} catch (BadLocationException e1) { e1.printStackTrace(); }
			// Add united Annotation
			this.walu.undoableAddAnnotationAction(sema.getSemanticCategory(), offset, end, text, comment, annotator, checked, false, true);
			
			// Selected index is clamped to the last list-model entry before the comment panel is
			// reinitialised with it.
			int selIndex = (this.walu.gui.annotationList.getSelectedIndex() > this.walu.gui.annotationListModel.getSize() - 1) ? this.walu.gui.annotationListModel.getSize() - 1 : this.walu.gui.annotationList.getSelectedIndex();
			this.walu.gui.annotationCommentPanel.init((SemanticAnnotation)this.walu.gui.annotationListModel.get(selIndex), selIndex);

			// The combined annotation went in through the undoable action, so the caller skips its
			// own insert.
			undoableAddRecursiveCall = true;
		}

		this.walu.gui.textPane.requestFocus();
		
		// Caret restored only when the left tabbed pane shows one of its first two tabs.
		if(this.walu.gui.leftTabbedPane.getSelectedIndex() < 2) {
			this.walu.gui.textPane.setCaretPosition(lastCaretPosition);
		}

		return undoableAddRecursiveCall;
	}

	public void rebuildSearchTree() {
		this.searchTree = new SemAnnotSearchTree(walu);
		// Inserting midpoints first keeps the tree balanced: indices 0..6 go in as 3, 1, 0, 2, 5,
		// 4, 6.
		fillSearchTree(0, this.listOfAnnotatedElements.size() - 1);
		// Resets the baseline that addSemanticAnnotation measures growth against.
		this.searchTreeSizeLastUpdate = this.searchTree.getRealSize();
	}

	private void fillSearchTree(int leftBoundary, int rightBoundary) {
		if (leftBoundary<= rightBoundary) {
			int middle = (leftBoundary + rightBoundary) / 2; 
			this.searchTree.addAnnotation(this.listOfAnnotatedElements.get(middle));
			fillSearchTree(leftBoundary, middle - 1);
			fillSearchTree(middle + 1, rightBoundary);
		}
	}

	public ArrayList<SemanticAnnotation> searchSemanticAnnotation(int cursorPos) {
		ArrayList<SemanticAnnotation> resultList = this.searchTree.getAnnotationsAtPos(cursorPos);
		return resultList;
	}
	
	public ArrayList<SemanticAnnotation> searchAnnotationsInWindow(int start, int end) {
		ArrayList<SemanticAnnotation> resultList = this.searchTree.getAnnotationsInWindow(start, end);
		return resultList;
	}
	
	/**
	 * Starting at list index pos, collects neighbours outward while they end after offset minus
	 * leftLimit or start before end plus rightLimit; each side stops at its first miss or the list
	 * boundary. Result order is pos, then leftward, then rightward entries.
	 */
	public ArrayList<SemanticAnnotation> radarSearch(int pos, int leftLimit, int rightLimit) {
		ArrayList<SemanticAnnotation> list = new ArrayList<SemanticAnnotation>();
		list.add(this.listOfAnnotatedElements.get(pos));
		
		int offset = this.listOfAnnotatedElements.get(pos).getOffset();
		int end = this.listOfAnnotatedElements.get(pos).getEnd();
		
		int leftpos, rightpos; leftpos = rightpos = pos;
		boolean leftOK, rightOK; leftOK = rightOK = true;
		
		if(leftpos == 0) {
			leftOK = false;
		}
		if(rightpos == this.listOfAnnotatedElements.size() - 1) {
			rightOK = false;
		}
		
		while(leftOK) {
			leftpos--;
			// Offset 100 and leftLimit 10: a neighbour ending at 95 is taken, one ending at 90
			// stops the scan.
			if(this.listOfAnnotatedElements.get(leftpos).getEnd() > offset - leftLimit) {
				list.add(this.listOfAnnotatedElements.get(leftpos));
			} else {
				leftOK = false;
			}
			if(leftpos == 0) {
				leftOK = false;
			}
		}
		
		while(rightOK) {
			rightpos++;
			if(this.listOfAnnotatedElements.get(rightpos).getOffset() < end + rightLimit) {
				list.add(this.listOfAnnotatedElements.get(rightpos));
			} else {
				rightOK = false;
			}
			if(rightpos == this.listOfAnnotatedElements.size() - 1) {
				rightOK = false;
			}
		}
		
		
		return list;
	}

	/**
	 * Binary search over the offset-sorted list for an annotation covering pos, ends inclusive;
	 * returns its list index or -1. An empty list skips the loop and every check, returning -1.
	 */
	public int searchSemanticAnnotation(int pos, int checkNumber) {
		SemanticAnnotation annot = null;
		int i = 0;
		int listSize = listOfAnnotatedElements.size();
		int leftEnd = 0;
		int rightEnd = listSize - 1;
		int pointer = (leftEnd + rightEnd) / 2;
		while (rightEnd >= leftEnd) {
			annot = listOfAnnotatedElements.get(pointer);
			if ((annot.getOffset() <= pos) && (annot.getEnd() >= pos)) {
				return pointer;
			}
			if (annot.getOffset() > pos) {
				rightEnd = pointer - 1;
				pointer = (leftEnd + rightEnd) / 2;
			}
			if (annot.getEnd() < pos) {
				leftEnd = pointer + 1;
				pointer = (leftEnd + rightEnd) / 2;
			}
		}

		// The search can stop one entry short of a covering annotation, so the next index is
		// tried.
		if ((pointer + 1) < listSize) {
			annot = listOfAnnotatedElements.get(pointer + 1);
			if ((annot.getOffset() <= pos) && (annot.getEnd() >= pos)) {
				return pointer + 1;
			}
		}

		// A long annotation starting earlier can cover pos without being hit, so up to
		// checkNumber+1 entries at and before pointer are scanned.
		for (i = 0; i <= checkNumber; i++) {
			if ((pointer - i) > -1 && (pointer - i) < listSize) {
				annot = listOfAnnotatedElements.get(pointer - i);
				if ((annot.getOffset() <= pos) && (annot.getEnd() >= pos)) {
					return pointer - i;
				}
			}
		}
		return -1;
	}


	/**
	 * The tree shifts positions for the removed text, then is rebuilt from the list to restore
	 * balance.
	 */
	public void updateAfterEditDelete(int offset, int length, JTextPane jTextPane) {
		this.searchTree.updateAfterEditDelete(offset, length, jTextPane);
		this.rebuildSearchTree();
	}

	/**
	 * Same as deletion, for inserted text.
	 */
	public void updateAfterEditInsert(int offset, int length, JTextPane jTextPane) {
		this.searchTree.updateAfterEditInsert(offset, length, jTextPane);
		this.rebuildSearchTree();
	}

	/**
	 * pos is a list index, not a document position.
	 */
	public SemanticAnnotation getSemanticAnnotation(int pos) {
		return this.listOfAnnotatedElements.get(pos);
	}

	/**
	 * Gives -1 when the annotation is not in the list.
	 */
	public int getPositionInTheList(SemanticAnnotation sAnnot) {
		return this.listOfAnnotatedElements.indexOf(sAnnot);
	}

}
