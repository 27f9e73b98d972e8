package de.dalnovo.cl.wikinger.walu.io;

import javax.swing.text.SimpleAttributeSet;

/**
 * @TODO use WaluRichParagraph instead of this class to avoid future confusion :)
 * This class represents a pair consisting of a paragraph's string representation and
 * the corresponding <code>SimpleAttributeSet</code> to obtain the captured string outside
 * any <code>StyledDocument</code> or <code>JTextPane</code>.
 */
public class AttributedParagraph {
	private String paragraph;
	private SimpleAttributeSet aSet;
	
	/**
	 * Constructs a new paragraph.
	 * 
	 * @param paragraph      The paragraph to hold
	 * @param aSet           The attributes of that paragraph
	 */
	public AttributedParagraph(String paragraph, SimpleAttributeSet aSet){
		this.paragraph=paragraph;
		this.aSet=aSet;
	}
	
	/**
	 * Returns the attributes of that paragraph.
	 * 
	 * @return               The paragraph's attributes
	 */
	public SimpleAttributeSet getASet(){
		return this.aSet;
	}
	
	/**
	 * Returns the paragraph with or without attributes.
	 * 
	 * @return               The paragraphs string representation
	 */
	public String getParagraph(){
		return this.paragraph;
	}
	
	/**
	 * Sets the attributes of that paragraph.
	 * 
	 * @param set            The paragraph's attributes
	 */
	public void setASet(SimpleAttributeSet set){
		this.aSet = set;
	}
	
	/**
	 * Sets the paragraph for that object.
	 * 
	 * @param paragraph      The paragraph to hold
	 */
	public void setParagraph(String paragraph){
		this.paragraph = paragraph;
	}
}
