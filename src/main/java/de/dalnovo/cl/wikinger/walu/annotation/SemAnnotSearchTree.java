package de.dalnovo.cl.wikinger.walu.annotation;

import de.dalnovo.cl.wikinger.walu.WALU;

import java.util.ArrayList;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;

/**
 * The data structure (binary search tree) to store and retrieve the semantic annotations. Each node holds one
 * annotation; the comparison criterion alternates level by level between the attribute <i>offset</i> and the
 * attribute <i>end</i>, which allows interval searches on <i>[offset,end]</i>.<br/>
 * To save time consuming reorganizing of the search tree after annotation deletions, a deleted flag is set for a node
 * instead of a physical deletion. The <i>virtualSize</i> of the tree correspondingly counts only the non-deleted
 * annotations (for statistics and testing), whereas the <i>realSize</i> counts all nodes ever added to the tree,
 * including deleted ones (for testing).
 */
public class SemAnnotSearchTree {
	private WALU walu;
	private SemAnnotSearchTreeNode root;
	/**
	 * Counts only annotations not flagged as deleted; it drops on delete while realSize never
	 * does.
	 */
	int virtualSize;
	/**
	 * Counts every node ever added, including flagged ones, and is never decreased.
	 */
	int realSize;
	SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();
	
	/**
	 * Creates an empty search tree
	 * 
	 * @param walu pointer to class WALU (from WALU instance)
	 */
	public SemAnnotSearchTree(WALU walu){
		this.walu = walu;
		this.root = null;
		this.virtualSize = 0;
		this.realSize = 0;
	}
	
	/**
	 * Check if a search tree contains a certain annotation
	 * 
	 * @param sema SemanticAnnotation to be looked for
	 * @return boolean true if the annotation is found and false otherwise
	 */
	public boolean containsAnnotation(SemanticAnnotation sema) {
		return findAnnotation(this.root, sema, false, true);
	}
	
	/**
	 * Delete a certain annotation from the search tree
	 * 
	 * @param sema SemanticAnnotation to be deleted
	 * @return boolean true if the annotation is found and deleted and false otherwise
	 */
	public boolean deleteAnnotation(SemanticAnnotation sema) {
		return findAnnotation(this.root, sema, true, true);
	}
	
	/**
	 * Find if a search tree contains a certain annotation with flag for deletion
	 * 
	 * @param node root node of the search tree to be traversed
	 * @param sema the annotation to be looked for
	 * @param toDelete boolean flag if the found annotation should be deleted
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 * @return boolean true if the annotation is found and false otherwise
	 */
	private boolean findAnnotation(SemAnnotSearchTreeNode node, SemanticAnnotation sema, boolean toDelete,
			boolean sortLeft) {
		if (node == null) {
			return false;
		} else if (node.getSema() == sema && !node.isDeleted()) {
			if (toDelete) {
				// The node stays in the tree as a routing point; only the flag and virtualSize
				// change, while realSize keeps counting it.
				node.setDeleted(true);
				this.virtualSize--;
			}
			return true;
		} else {
			int nodePos, semaPos;
			if (sortLeft) {
				nodePos = node.getSema().getOffset();
				semaPos = sema.getOffset();
			} else {
				nodePos = node.getSema().getEnd();
				semaPos = sema.getEnd();
			}
			// Equal keys go left, matching addAnnotation, so a search follows the same path the
			// annotation took when it was inserted.
			if (semaPos <= nodePos) {
				return findAnnotation(node.getLeft(), sema, toDelete, !sortLeft);
			} else {
				return findAnnotation(node.getRight(), sema, toDelete, !sortLeft);
			}
		}
	}
	
	/**
	 * Adds a new semantic annotation to the tree
	 * 
	 * @param sema the semantic annotation to be added
	 */
	public void addAnnotation(SemanticAnnotation sema) {
		if (this.root == null) {
			this.root = new SemAnnotSearchTreeNode(sema);
			this.virtualSize++;
			this.realSize++;
		} else {
			addAnnotation(this.root, sema, true);
		}
	}
	
	/**
	 * Add a new semantic annotation to the tree
	 * 
	 * @param node root node of search tree to be traversed
	 * @param sema semantic annotation to be added to the search tree
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 */
	private void addAnnotation(SemAnnotSearchTreeNode node, SemanticAnnotation sema, boolean sortLeft) {
		int nodePos, semaPos;
		if (sortLeft) {
			// Uses the offset as search tree criterion
			nodePos = node.getSema().getOffset();
			semaPos = sema.getOffset();
		} else {
			// Uses the end as search tree criterion
			nodePos = node.getSema().getEnd();
			semaPos = sema.getEnd();
		}
		// Ties go to the left subtree on both the offset and the end levels, so several
		// annotations with the same span are chained along alternating levels.
		if (semaPos <= nodePos) {
			// new semantic annotation is before current semantic annotation
			if (node.getLeft() == null) {
				node.setLeft(new SemAnnotSearchTreeNode(sema));
				this.virtualSize++;
				this.realSize++;
			} else {
				addAnnotation(node.getLeft(), sema, !sortLeft);
			}
		} else {
			// new semantic annotation is after the current semantic annotation
			if (node.getRight() == null) {
				node.setRight(new SemAnnotSearchTreeNode(sema));
				this.virtualSize++;
				this.realSize++;
			} else {
				// An exception thrown deeper on the right path is printed and swallowed, so the
				// annotation may then be missing from the tree without the caller knowing.
				try {
					addAnnotation(node.getRight(), sema, !sortLeft);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Get all annotations that span the position pos
	 * 
	 * @param pos the position to get the annotations from
	 * @return the list of annotations at this position
	 */
	public ArrayList<SemanticAnnotation> getAnnotationsAtPos(int pos) {
		ArrayList<SemanticAnnotation> resultList = new ArrayList<SemanticAnnotation>();
		getAnnotationsAtPos_1(this.root, pos, resultList, true);
		return resultList;
	}
	
	/**
	 * Get all annotations that span the position pos
	 * 
	 * @param node the search tree (root) node to get the annotations from
	 * @param pos the position to get the annotations from
	 * @param resultList the result list of semantic annotations
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 */
	private void getAnnotationsAtPos_1(SemAnnotSearchTreeNode node, int pos,
			ArrayList<SemanticAnnotation> resultList, boolean sortLeft) {
		if (node != null) {
			SemanticAnnotation nodeSema = node.getSema();
			// Both ends are inclusive, so an annotation [5,10] is found at positions 5 through 10.
			if (nodeSema.getOffset() <= pos && nodeSema.getEnd() >= pos && !node.isDeleted()) {
				resultList.add(nodeSema);
			}
			if (sortLeft) {
				// This node splits by offset
				getAnnotationsAtPos_1(node.getLeft(), pos, resultList,!sortLeft);
				// The right subtree of an offset level holds only offsets above this one; if this
				// offset is already at or past pos, none of them can start at or before pos.
				if (nodeSema.getOffset() < pos) {
					getAnnotationsAtPos_1(node.getRight(), pos, resultList, !sortLeft);
				}
			} else {
				// This node splits by end
				if (nodeSema.getEnd() >= pos) {
					getAnnotationsAtPos_1(node.getLeft(), pos, resultList, !sortLeft);
				}
				getAnnotationsAtPos_1(node.getRight(), pos, resultList, !sortLeft);
			}
		}
	}
	
	/**
	 * Get the annotations that span any (sub)window between start and end
	 * 
	 * @param start the start of the window (inclusive)
	 * @param end the end of the window (exclusive)
	 * @return the list of annotations in this window
	 */
	public ArrayList<SemanticAnnotation> getAnnotationsInWindow(int start, int end) {
		ArrayList<SemanticAnnotation> resultList = new ArrayList<SemanticAnnotation>();
		getAnnotationsInWindow_1(this.root, start, end, resultList, true);
		return resultList;
	}

	/**
	 * Get all annotations that span any (sub)window between start and end
	 * 
	 * @param node the search tree root node to get the annotations from
	 * @param start the start of the window (inclusive)
	 * @param end the end of the window (exclusive)
	 * @param resultList the result list of annotations at the window
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 */
	private void getAnnotationsInWindow_1(SemAnnotSearchTreeNode node, int start, int end,
			ArrayList<SemanticAnnotation> resultList, boolean sortLeft) {
		if (node != null) {
			SemanticAnnotation nodeSema = node.getSema();
			
			// A node counts if its offset falls in [start,end) or its end falls in (start,end]; an
			// annotation that fully encloses the window satisfies neither test and is not
			// returned.
			if (((start <= nodeSema.getOffset() && end > nodeSema.getOffset()) ||
					(start < nodeSema.getEnd() && end >= nodeSema.getEnd())) &&
					!node.isDeleted()) {
				resultList.add(nodeSema);
			}
			if (sortLeft) {
				// This node splits by offset; the left subtree may hold ends in the window
				getAnnotationsInWindow_1(node.getLeft(), start, end, resultList, !sortLeft);
				if (nodeSema.getOffset() < end) {
					getAnnotationsInWindow_1(node.getRight(), start, end, resultList, !sortLeft);
				}
			} else {
				// This node splits by end
				if (nodeSema.getEnd() > start) {
					getAnnotationsInWindow_1(node.getLeft(), start, end, resultList, !sortLeft);
				}
				// the right subtree may hold offsets in the window
				getAnnotationsInWindow_1(node.getRight(), start, end, resultList, !sortLeft);
			}
		}
	}
	
	/**
	 * Get all overlapping annotations of the same semantic category (from the search tree)
	 * 
	 * @param sema the semantic annotation to start the partial search of overlapping annotations
	 * @return the list of overlapping annotations of the same semantic category
	 */
	public ArrayList<SemanticAnnotation> getOverlappingAnnotationsOfSameCategory(SemanticAnnotation sema) {
		ArrayList<SemanticAnnotation> resultList = new ArrayList<SemanticAnnotation>();
		getOverlappingAnnotations(this.root, sema, resultList, true, false, true);
		return resultList;
	}

	/**
	 * Get all annotations (from the search tree) at exactly the same offset/end position
	 * 
	 * @param sema the semantic annotation to start the partial search of annotations located at the same position
	 * @return the list of annotations at exactly the same offset/end position
	 */
	public ArrayList<SemanticAnnotation> getAnnotationsAtSamePosition(SemanticAnnotation sema) {
		ArrayList<SemanticAnnotation> resultList = new ArrayList<SemanticAnnotation>();
		getOverlappingAnnotations(this.root, sema, resultList, false, true, true);
		return resultList;
	}
	
	/**
	 * Get all annotations from the search tree that overlap with
	 * the input annotation sema. Optionally, one can specify
	 * whether the overlaps should be for annotations of the same
	 * category only, and whether the overlaps should match the exact
	 * offset/end positions of annotations only.
	 * 
	 * @param node the search tree root node to get the overlapping annotations from.
	 * @param sema the annotation which is looked for overlapping.
	 * @param resultList the result list of overlapping annotations.
	 * @param sameCategory is true if only annotations of the same category
	 * as sema should count as overlaps and false otherwise.
	 * @param exactPositionMatch is true if only annotations that have exactly the same
	 * offset/end position as sema should count as overlaps, and false otherwise.
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 */
	private void getOverlappingAnnotations(SemAnnotSearchTreeNode node,
			SemanticAnnotation sema, ArrayList<SemanticAnnotation> resultList,
			boolean sameCategory, boolean exactPositionMatch, boolean sortLeft) {
		if (node != null) {
			SemanticAnnotation nodeSema = node.getSema();
			boolean spanMatch = false;
			// The annotation itself and deleted nodes are never reported, even when sema is stored
			// in the tree.
			if (nodeSema != sema && !node.isDeleted()) {
				// check for exact position overlap instead of nonempty position intersect
				if (exactPositionMatch) {
					// Check annotation offset and end
					if (sema.getOffset() == nodeSema.getOffset() &&
							sema.getEnd() == nodeSema.getEnd()) {
						spanMatch = true;
					}
				} else {
					// Check whether the node annotation's offset or end falls within sema
					if ((sema.getOffset() <= nodeSema.getOffset() &&
							nodeSema.getOffset() <= sema.getEnd()) ||
							(sema.getOffset() <= nodeSema.getEnd() &&
									nodeSema.getEnd() <= sema.getEnd())) {
						spanMatch = true;
					}
				}
				// Categories are compared by name, so two distinct category objects with the same
				// name count as the same category.
				if(spanMatch && (!sameCategory || nodeSema.getSemanticCategory().getName().equals(sema.getSemanticCategory().getName()))) {
					resultList.add(nodeSema);
				}
			}
			if (sortLeft) {
				// This node splits by offset
				getOverlappingAnnotations(node.getLeft(), sema, resultList,
						sameCategory, exactPositionMatch, !sortLeft);
				// Right entries have larger offsets and can only overlap if sema ends at or after
				// this offset.
				if (sema.getEnd() >= nodeSema.getOffset()) {
					getOverlappingAnnotations(node.getRight(), sema, resultList,
							sameCategory, exactPositionMatch, !sortLeft);
				}
			} else {
				// This node splits by end
				if (sema.getOffset() <= nodeSema.getEnd()) {
					getOverlappingAnnotations(node.getLeft(), sema, 
							resultList, sameCategory, exactPositionMatch, !sortLeft);
				}
				getOverlappingAnnotations(node.getRight(), sema, resultList,
						sameCategory, exactPositionMatch, !sortLeft);
			}
		}
	}
	
	/**
	 * Update the search tree after an edit of the document which causes
	 * a deletion of text. Updates the annotations in the search tree such
	 * that they have scopes that are adjusted to the new document length.
	 * Annotations that partly overlap the edit location are replaced by
	 * trimmed ones, and are removed if they completely lie in the edit window.
	 * 
	 * @param offset is the offset of the first deleted character
	 * @param length is the number of deleted characters
	 * @param jTextPane is the graphical cell where the text is visualised.
	 */
	protected void updateAfterEditDelete(int offset, int length, JTextPane jTextPane) {
		updateAfterEdit(offset, length, jTextPane, true);
	}

	/**
	 * Update the search tree after an edit of the document which causes
	 * an insertion of text. Updates the annotations in the search tree such
	 * that they have scopes that are adjusted to the new document length.
	 * 
	 * @param offset is the offset of the first inserted character
	 * @param length is the number of inserted characters
	 * @param jTextPane is the graphical text area where the text is visualised.
	 */
	protected void updateAfterEditInsert(int offset, int length, JTextPane jTextPane) {
		updateAfterEdit(offset, length, jTextPane, false);
	}
	
	/**
	 * This private method is invoked in updateAfterEditDelete
	 * and updateAfterEditInsert to update the search tree
	 * corresponding to a document edit.
	 * 
	 * @param editOffset is the offset of the first inserted or deleted character
	 * @param editLength is the number of inserted or deleted characters
	 * @param jTextPane is the graphical text area where the text is visualised.
	 * @param deleteEdit is true if the edit was a deletion and false if it was insertion.
	 */
	private void updateAfterEdit(int editOffset, int editLength, JTextPane jTextPane, boolean deleteEdit) {
		// Save annotations to be inserted
		ArrayList<SemanticAnnotation> insertList = new ArrayList<>();
		// The traversal rewrites offsets and ends in place and removes annotations; collected
		// replacements are added only afterwards, through the same undoable action as a user
		// addition.
		updateAfterEdit_1(this.root, editOffset, editLength, insertList, jTextPane, deleteEdit, true);
		// Insert saved annotations
		for (int i = 0; i < insertList.size(); i++) {
			SemanticAnnotation sema = insertList.get(i);
			this.walu.undoableAddAnnotationAction(sema.getSemanticCategory(), sema.getOffset(),
					sema.getEnd(), sema.getText(), sema.getComment(), sema.getAnnotator(),
					sema.isChecked(), false);
		}
	}
	
	/**
	 * This private method is invoked by updateAfterEdit
	 * to adjust the search tree to an edit.
	 * 
	 * @param node root node of search tree to be traversed
	 * @param editOffset is the offset of the first inserted or deleted character
	 * @param editLength is the number of inserted or deleted characters
	 * @param insertList the list of replacement annotations to be inserted into the search tree
	 * @param jTextPane the text pane to retrieve the text of replacement annotations from
	 * @param deleteEdit the flag whether it's a deletion (true) or insertion (false)
	 * @param sortLeft boolean flag to compare at this node based on the offset (true) or the end (false)
	 */
	private void updateAfterEdit_1(SemAnnotSearchTreeNode node, int editOffset, int editLength,
			ArrayList<SemanticAnnotation> insertList, JTextPane jTextPane, boolean deleteEdit,
			boolean sortLeft) {
		if (node != null) {
			SemanticAnnotation nodeSema = node.getSema();
			// The left subtree is always visited on offset levels; on end levels it is skipped
			// when this end is before the edit, since every left entry then ends at or before it
			// and needs no change.
			if (nodeSema.getEnd() >= editOffset || sortLeft) {
				updateAfterEdit_1(node.getLeft(), editOffset, editLength, insertList, jTextPane, deleteEdit, !sortLeft);
			}
			// Children are handled before this node, so the node's offset and end are still
			// unchanged while the subtrees are routed by them.
			updateAfterEdit_1(node.getRight(), editOffset, editLength, insertList, jTextPane, deleteEdit, !sortLeft);
			// Remember annotation offset and end
			int nodeOffset = nodeSema.getOffset();
			int nodeEnd = nodeSema.getEnd();
			// End of the edited range before the edit
			int beforeEditEnd = (deleteEdit) ? editOffset + editLength : editOffset;
			// Either negative value for delete/remove event or positive value for insert event
			int editDelta = (deleteEdit) ? -editLength : editLength;
			// Annotations ending at or before the edit offset are untouched by the edit, and
			// deleted nodes are never adjusted.
			if (!node.isDeleted() && nodeEnd > editOffset) {
				// The annotation starts at or after the end of the edited range, so it moves by
				// editDelta as a whole; after deleting 3 characters at 10, an annotation at
				// [20,25] becomes [17,22].
				if (nodeOffset >= beforeEditEnd) {
					// Shift whole annotation
					nodeSema.setOffset(nodeSema.getOffset() + editDelta);
					nodeSema.setEnd(nodeSema.getEnd() + editDelta);
				} else if (nodeOffset < editOffset && beforeEditEnd < nodeEnd) {
					// Adjust end of annotation
					int newNodeEnd = nodeEnd + editDelta;
					// A remaining span of zero or negative length cannot stay as an annotation.
					if (newNodeEnd <= nodeOffset) {
						// edit closes up annotation
						this.walu.undoableRemoveAnnotationAction(nodeSema);
					} else {
						// Nonempty remaining annotation
						nodeSema.setEnd(newNodeEnd);
						try {
							// The text is read from the pane after the edit, so the new offset and
							// end must already be set; a read failure only prints the trace and
							// keeps the old text.
							nodeSema.setText(jTextPane.getText(nodeSema.getOffset(),
									nodeSema.getEnd() - nodeSema.getOffset())
									);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					}
				} else { // partial overlap with the edit
					// delete annotation
					this.walu.undoableRemoveAnnotationAction(nodeSema);
					int newNodeOffset = Math.min(nodeOffset, editOffset);
					// If the annotation extends past the edited range, its end shifts by
					// editDelta, otherwise it is cut at the edit offset; deleting [10,15) from
					// [12,20] gives [10,15], and from [5,12] gives [5,10].
					int newNodeEnd = (beforeEditEnd < nodeEnd) ? nodeEnd + editDelta : editOffset;
					// Trimmed copy with the original category, comment, annotator and checked flag
					if (newNodeEnd > newNodeOffset) {
						SemanticAnnotation newNodeSema = new SemanticAnnotation(
								nodeSema.getText(), nodeSema.getSemanticCategory(), newNodeOffset, newNodeEnd,
								nodeSema.getComment(), nodeSema.getAnnotator(), nodeSema.isChecked());
						try {
							newNodeSema.setText(jTextPane.getText(newNodeSema.getOffset(),
									newNodeSema.getEnd() - newNodeSema.getOffset())
									);
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
						// Replacements are only collected here and added after the traversal, so
						// the tree is never extended while it is being walked.
						insertList.add(newNodeSema);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the number of annotations in the search tree
	 * (without deleted annotations).
	 * 
	 * @return the number of non-deleted annotations in the search tree.
	 */
	public int getVirtualSize() {
		return this.virtualSize;
	}
	
	/**
	 * Returns the number of total annotations in the
	 * search tree (including deleted annotations).
	 *
	 * @return the number of total annotations in the search tree.
	 * (including deleted nodes).
	 */
	public int getRealSize() {
		return this.realSize;
	}

	/**
	 * Inner class to represent a node in the SemAnnotSearchTree.
	 * Each node contains a semantic annotation, a deletion flag
	 * and optionally pointers to a left and right search tree node.
	 * Deleted nodes stay in the tree and only carry the deletion flag.
	 */
	private class SemAnnotSearchTreeNode {
		SemanticAnnotation sema; // Stores a semantic annotation
		SemAnnotSearchTreeNode left; // left search tree
		SemAnnotSearchTreeNode right; // right search tree
		boolean deleted; // flag that annotation is deleted
		
		/**
		 * SemAnnotSearchTreeNode constructor
		 * 
		 * Will have no left or right search tree
		 * 
		 * @param sema the annotation stored in the search tree node
		 */
		SemAnnotSearchTreeNode(SemanticAnnotation sema) {
			this.sema = sema;
			this.left = null;
			this.right = null;
			this.deleted = false;
		}
		
		/**
		 * Returns the deletion status of this node
		 * 
		 * @return boolean deletion status of this node
		 */
		boolean isDeleted() {
			return this.deleted;
		}
		
		/**
		 * Sets the deletion status of this node
		 * 
		 * @param deleted deletion status of this node
		 */
		void setDeleted(boolean deleted) {
			this.deleted = deleted;
		}
		
		/**
		 * Returns the left (search tree) node of this node
		 * 
		 * @return the left (search tree) node of this node
		 */
		SemAnnotSearchTreeNode getLeft() {
			return this.left;
		}
		
		/**
		 * Sets the left (search tree) node of this node
		 * 
		 * @param left the left (search tree) node of this node
		 */
		void setLeft(SemAnnotSearchTreeNode left) {
			this.left = left;
		}
		
		/**
		 * Returns the right (search tree) node of this node
		 * 
		 * @return the right (search tree) node of this node
		 */
		SemAnnotSearchTreeNode getRight() {
			return this.right;
		}
		
		/**
		 * Sets the right (search tree) node of this node
		 * 
		 * @param right the right (search tree) node of this node
		 */
		void setRight(SemAnnotSearchTreeNode right) {
			this.right = right;
		}
		
		/**
		 * Returns the annotation stored in the search tree node
		 * 
		 * @return the sema annotation stored in the search tree node
		 */
		SemanticAnnotation getSema() {
			return this.sema;
		}
		
		/**
		 * Sets the annotation in the search tree node
		 * 
		 * @param sema the annotation stored in the search tree node
		 */
		void setSema(SemanticAnnotation sema) {
			this.sema = sema;
		}
	}
}
