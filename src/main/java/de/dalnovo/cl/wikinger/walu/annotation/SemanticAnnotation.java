/*
 * Holds one stand-off annotation: its text with whitespace collapsed, its SemCat, the offset and
 * end of the span, the annotator, a comment, a checked flag, and two list indexes that start at
 * -1. compareTo orders annotations by offset, then end, then category name. equals and hashCode
 * use offset, end and the SemCat object, and SemCat does not override equals.
 */
package de.dalnovo.cl.wikinger.walu.annotation;

import java.util.Objects;

import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic.SemCat;

/**
 * Bundles the representation of an WALU-specific stand-off annotation:
 * a word, phrase or sentence annotated with a label (@SemCat) at a specific position
 */
public class SemanticAnnotation implements Comparable<SemanticAnnotation> {

	private SemCat semanticCategory;
	private String text;
	private String comment;
	private String annotator;
	private boolean checked;
	private int offset;
	private int end;
	/** * index of the initial symbol of the corresponding item in the highlightingList */
	private int highlightPosIndex = -1;
	
	/* As above, but in the leftList */
	private int leftListPosIndex = -1;
	
	/**
	 * Creates a checked annotation by annotator "Human" with an empty comment
	 */
	public SemanticAnnotation(String annotatedExpression, SemCat semanticCategory, int offset, int end){
		this(annotatedExpression, semanticCategory, offset, end, "", "Human", true);
	}
	
	public SemanticAnnotation(String annotatedExpression, SemCat semanticCategory, int offset, int end, String comment, String annotator, boolean checked){
		// Goes through setText so the constructor also collapses whitespace. A null expression
		// therefore fails here with a NullPointerException.
		this.setText(annotatedExpression);
		this.semanticCategory = semanticCategory;
		this.offset = offset;
		this.end = end;
		this.comment = comment;
		this.annotator = annotator;
		this.checked = checked;
	}
	
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public String getText() {
		return text;
	}
	public void setText(String annotatedExpression) {
		// Each run of whitespace, including tabs and newlines, becomes one space. For example
		// "a\n\t b" becomes "a b". Leading or trailing runs are kept as a single space, not
		// trimmed.
		annotatedExpression = annotatedExpression.replaceAll("\\s+", " ");
		this.text = annotatedExpression;
	}
	public SemCat getSemanticCategory() {
		return semanticCategory;
	}
	public void setSemanticCategory(SemCat semanticCategory) {
		this.semanticCategory = semanticCategory;
	}
	public String getComment() {
		// comment may be null if it was passed to the seven-argument constructor or to setComment.
		// Callers still get "" in that case.
		if(this.comment == null){
			return "";
		}else{
			return comment;
		}
		
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getAnnotator() {
		return annotator;
	}
	public void setAnnotator(String annotator) {
		this.annotator = annotator;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public int getHighlightPosIndex() {
		return highlightPosIndex;
	}
	public void setHighlightPosIndex(int highlightPosIndex) {
		this.highlightPosIndex = highlightPosIndex;
	}
	public int getLeftListPosIndex() {
		return leftListPosIndex;
	}
	public void setLeftListPosIndex(int leftListPosIndex) {
		this.leftListPosIndex = leftListPosIndex;
	}


	/**
	 * Orders by offset first, then end, then category name. Example: (5,10,PER) sorts before
	 * (5,12,LOC) because 10 < 12, and only identical spans reach the name comparison. Both
	 * semanticCategory values must be non-null.
	 */
	public int compareTo(SemanticAnnotation sema) {
		if( this.offset < sema.getOffset() ) return -1;
		else if( this.offset > sema.getOffset() ) return 1;
		else if( this.end < sema.getEnd() ) return -1;
		else if( this.end > sema.getEnd() ) return 1;
		else  return this.semanticCategory.getName().compareTo(sema.getSemanticCategory().getName());

	}

	@Override
	public boolean equals(Object o) {
		// The cast is unchecked, so an argument of another type throws ClassCastException and null
		// throws NullPointerException.
		SemanticAnnotation sema = (SemanticAnnotation) o;
		if( (this.offset == sema.offset) && (this.end == sema.end)
			&& (this.semanticCategory.equals(sema.getSemanticCategory()))
		) return true;
		else return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal annotations get equal
		// hashes.
		return Objects.hash(offset, end, semanticCategory);
	}
	

}
