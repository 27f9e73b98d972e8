package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.util.ArrayList;

/**
 * Hierbei handelt es sich im Prinzip um ein Tokens, welches Annotationen besitzen kann.
 *
 */
public class Classifiable {

	/**
	 * Token text as it appears in the paragraph; the list matcher adds its length to advance its
	 * character offset.
	 */
	private String text;
	private int offset;
	private ArrayList<SemanticAnnotation> annotList;
	
	
	/**
	 * Constructor
	 * @param text
	 * @param offset
	 * @param aList
	 */
	public Classifiable(String text, int offset, ArrayList<SemanticAnnotation> aList) {
		this.text = text;
		this.offset = offset;
		this.annotList = aList;
	}

	/**
	 * Constructor.
	 * @param text String
	 * @param aList ArrayList<SemanticAnnotation>
	 */	
	public Classifiable(String text, ArrayList<SemanticAnnotation> aList) {
		// The offset is left at 0 with this constructor.
		this.text = text;
		this.annotList = aList;
	}
		
	
	public ArrayList<SemanticAnnotation> getAnnotList() {
		return annotList;
	}

	public void setAnnotList(ArrayList<SemanticAnnotation> annotList) {
		this.annotList = annotList;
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

	public void setText(String text) {
		this.text = text;
	}

}
