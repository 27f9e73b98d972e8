package de.dalnovo.cl.wikinger.walu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexCollection
{  

	static String uc = "A-ZÀÁÂÃÄÈÉÊËÌÍÎÏÒÓÔÕÖØÙÚÛÜ";
	static String lc = "a-zßàáâãäèéêëìíîïòóôõöøùúûü";

	String newline = System.getProperty("line.separator");

	/**	reduces whitespace-sequences to exactly one blank */
	public String reduceWhitespaceToOne(String s)
	{
		 Pattern RE  = Pattern.compile("^(.*?)(\\s\\s+)(.*?)$");
		 Matcher m = RE.matcher(s); 
		// Collapses one run per pass and rebuilds the matcher, so "a  b   c" takes two passes to
		// become "a b c"; the loop ends when no run of two or more whitespace characters remains.
		while (m.find())
		{
			s = m.group(1)+" "+m.group(3);
			m = RE.matcher(s);
		}
		return s;
	}
	/**	removes unix, windows or mac linebreaks */
	public String removeLineBreaks(String s)
	{
		 // Removes one run of line breaks per pass and restarts matching on the shortened string
		 // until none is left.
		 Pattern RE  = Pattern.compile("(.*)("+newline+"|\n|\r)+(.*)");
		 Matcher m = RE.matcher(s); 
		 while (m.find())
		 {
			 s = s.substring(0, m.start())+m.group(1)+m.group(3)+s.substring(m.end());
			 m = RE.matcher(s);
		 }
		 return s;
	}
	/** tests whether a String is a roman numeral from I to XII */
	public boolean testRomanNumeral(String s) {
		 // Accepts only I-XII in upper case; the match is anchored at both ends, so "XIII" or "ix"
		 // fail.
		 Pattern isRomanNumeralRE  = Pattern.compile("^((I{1,3})|(IV)|(VI{0,3})|(I?X)|(XI{1,2}))$");
		 Matcher m = isRomanNumeralRE.matcher(s); 
		 if (m.find())
			 return true;
		 return false;
	}
	
		
	/** extracts a number at the end of a line, -1 if there is none */
	public int extractRightNumber(String s) {
		 // The number must follow at least two whitespace characters, e.g. "Chapter  12 " gives
		 // 12; a single space gives -1.
		 Pattern rightNumberRE  = Pattern.compile(".+\\s\\s(\\d+)\\s*$");
		 Matcher m = rightNumberRE.matcher(s); 
		while (m.find()) {
			// Integer.parseInt throws for digit runs beyond int range.
			return Integer.parseInt( m.group(1) );
		}
		return -1;
	}
	
		
	/** extracts a number at the beginning of a line, -1 if there is none */
	public int extractLeftNumber(String s) {
		 // At most one leading whitespace character is allowed and the number must be followed by
		 // whitespace and more text, e.g. " 7 Intro" gives 7.
		 Pattern leftPageNumberRE  = Pattern.compile("^\\s?(\\d+)\\s.+");
		 Matcher m = leftPageNumberRE.matcher(s); 
		while (m.find()) {
			return Integer.parseInt( m.group(1) );
		}
		return -1;
	}
			
	/** returns the line without trailing whitespace */
	public String extractLineWithoutEndingWhitespace(String s)
	{
		 // A string of only whitespace does not match and is returned unchanged.
		 Pattern trailingWhitespaceRE  = Pattern.compile("^(.+\\S)\\s+$");
		 Matcher m = trailingWhitespaceRE.matcher(s); 
		while (m.find()) {
			return m.group(1);
		}
		return s;
	}
			

	/** checks if a String has at least four characters and no lower case letters */
	public boolean testCapitalizedTitle(String s)
	{
	    Pattern RE  = Pattern.compile("^[^a-z\u00e4\u00f6\u00fc]{4,}$");
	    Matcher m = RE.matcher(s); 
	    while (m.find())
	    	return true;
	    return false;
	}

	/** tests whether a String consists only of whitespace  */
	public boolean testWhitespace(String s)
	{
	    Pattern RE  = Pattern.compile("^\\s+$");
	    Matcher m = RE.matcher(s); 
	    while (m.find())
	    	return true;
	    return false;
	}
	
	/** tests whether a String consists only of letters  */
	public boolean testAlphabetic(String s)
	{
		Pattern isAlphaRE  = Pattern.compile("^([A-Z\u00c4\u00d6\u00dca-z\u00e4\u00f6\u00fc\u00df]+)$");
		Matcher m = isAlphaRE.matcher(s); 
		if (m.find())
	    	return true;
	    return false;
	}
	/** tests whether a String consists only of letters and digits  */
	public boolean testAlphabeticOrDigit(String s)
	{
		Pattern isAlphaRE  = Pattern.compile("^([A-Z\u00c4\u00d6\u00dca-z\u00e4\u00f6\u00fc\u00df\\d]+)$");
		Matcher m = isAlphaRE.matcher(s); 
		if (m.find())
	    	return true;
	    return false;
	}
	
	


	/** returns position of first Whitespace-Sequence */
	public int getPositionOfWhitespaceSequence(String s)
	{
		// Needs at least three characters of text and three or more whitespace characters before
		// the next non-space; the returned length reaches the first character after the gap.
		Pattern RE  = Pattern.compile("^(.{2,}\\S\\s{3,})\\S");
		Matcher m = RE.matcher(s); 
		while (m.find())
		{
			return m.group(1).length();
		}
		return -1;
	}

		
		
	/** gettet Whitespace Seq am Anfang */
	public int getLengthOfWhiteSpaceAtBeginning(String s)
	{
		// Returns -1 for an empty or all-whitespace string, since a non-space character is
		// required.
		Pattern RE  = Pattern.compile("^(\\s*)\\S");
		Matcher m = RE.matcher(s); 
		while (m.find())
		{
			return m.group(1).length();
		}
		return -1;
	}
		
	
	
	
	/** returns position of Whitespace-Sequence on average center of Line */
	public int getPositionOfCenteredWhitespaceSequence(String s, int maxLength)
	{
		// The gap must start between 46% and 59% of maxLength, e.g. maxLength 80 gives 36 to 47
		// leading characters, using integer division.
		int minLength = (maxLength*46/100);
		int maxLengthPercent = (maxLength*59/100);

		// The lazy quantifier picks the shortest prefix in range, so the leftmost qualifying gap
		// wins.
		Pattern RE  = Pattern.compile("^(.{"+minLength+","+maxLengthPercent+"}?\\s{2,})\\S");
		Matcher m = RE.matcher(s); 
		while (m.find())
		{
			return m.group(1).length();
		}
		return -1;
	}			

	
	
	/** tests if a String has more than one Blank at beginning */
	public boolean testIndentedLine(String s)
	{
	    // Needs two or more leading whitespace characters followed by a non-space.
	    Pattern RE  = Pattern.compile("^\\s{2,}\\S+");
	    Matcher m = RE.matcher(s); 
	    while (m.find())
	    	return true;
	    return false;
	}


	/** tests whether a line ends with a hyphen*/
	public boolean testEndsWithHyphen(String s) 
	{
		Pattern RE  = Pattern.compile("^.+\\-\\s*$");

		Matcher m = RE.matcher(s); 

		while (m.find())
			return true;
		return false;
	}		
	
	
	/** tests whether a line ends with a punctuation mark*/
	public boolean testEndsWithPunctuationMark(String s) 
	{
		Pattern RE  = Pattern.compile("^.+[.!?:]\\s*$");
		Matcher m = RE.matcher(s); 
		while (m.find())
			return true;
		return false;
	}			
	
		

	/** returns the string up to and including a trailing hyphen if it ends with a hyphen */
	public String extractNonHyphenedPart(String s)
	{
		// Trailing whitespace after the hyphen is dropped; strings without a final hyphen come
		// back unchanged.
		Pattern RE  = Pattern.compile("^(.+\\-)\\s*$");
		Matcher m = RE.matcher(s); 
		while (m.find())
		{
			return m.group(1);
		}
		return s;
	}

	
	/** tests whether a linevar ends with a hyphen*/
	public boolean testEndsWithHyphen(StringBuffer s) 
	{
		Pattern RE  = Pattern.compile("^.+\\-\\s*$");
		Matcher m = RE.matcher(s); 
		while (m.find())
			return true;
		return false;
	}
		
	
	
	/** tests whether a word is starting with a lower case letter */
	public boolean testLowerCaseWord(String s) 
	{
	    Pattern RE  = Pattern.compile("^\\s*[a-z\u00e4\u00f6\u00fc\u00df][a-z\u00e4\u00f6\u00fc\u00df]");
	    Matcher m = RE.matcher(s); 
	    while (m.find())
	    	return true;
	    return false;
	}		
	
}
