package de.dalnovo.cl.wikinger.walu.textentities;

/**
 *
 * Ein Wort mit seinem Annotationstyp, seinem Dokumentstil und der Angabe, ob ein Leerzeichen folgt.
 *
 */
public class Token {

	/**
	 * Public and mutable, so getText returns whatever was last assigned here.
	 */
	public String text; //text ist nur ein String!
	private boolean space;
	private String docStyle;
	private String annotationType;

	/**
	 * Arguments are stored unchecked and in a different order than the fields; nulls pass through.
	 */
	public Token(String annotationType, String docStyle, boolean space, String text ) {
		this.annotationType = annotationType;
		this.docStyle = docStyle;
		this.space = space;
		this.text = text;
	}

	public String getAnotationsTyp() {
		return annotationType;
	}
	public String getDocStyle() {
		return docStyle;
	}
	public boolean isSpace() {
		return space;
	}
	public String getText() {
		return text;
	}

}
