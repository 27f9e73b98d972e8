/*
 * Finds date expressions in a paragraph with one regular expression and turns each match into an
 * annotation of the DATUM_ZEIT category. Pattern strings built from a shared month alternation are
 * joined as alternatives into one compiled pattern, which regexDate scans the text with.
 */
package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultAnnotator

{
  
  static String month = "(Januar|Jänner|Februar|März|April|Mai|Juni|Juno|Juli|August|September|Oktober|November|Dezember)";
  
  /**
   * Day and month are optional before a four-digit year starting with 1 or 2, so "3.5.1945", "3.
   * Mai 1945" and "1945" all match.
   */
  static String normDate = "(([0123]?\\d[./]\\s?)?([01]?\\d[./]|"+month+")\\s*)?[12]\\d{3}";
  static String normDateRange = "("+normDate+"(\\s*(-|bis|bis zum)?\\s*"+normDate+")?)";

  static String shortDateMonth = "([0123]?\\d[.]\\s"+month+")";
  static String normDateRangeShort = "(([0123]?\\d[.])(\\s*(-|bis|bis zum)?\\s*("+normDate+"|"+shortDateMonth+")))";
  
  static String shortDateYear = "("+month+"\\s*\\d\\d)";
  static String twoMonthPlusYear = "("+month+"\\s*(/|-|und|oder|bis)\\s*"+month+"\\s+([12]\\d)?\\d\\d)";
    
  static String twoYearsShort = "([12]\\d{3}/([12]\\d)?\\d{2})";

  static String ohneDatum = "o\\.D\\."; 
  
  /**
   * Alternatives are tried left to right at each position, so "1945/46" matches whole through
   * twoYearsShort instead of stopping at "1945".
   */
  static Pattern RE = Pattern.compile("("+twoYearsShort+"|"+normDateRange+"|"+normDateRangeShort+"|"+shortDateYear+"|"+shortDateMonth+"|"+twoMonthPlusYear+"|"+ohneDatum +")");
  
  
  // 	just uses the predefined pattern and its regex
  public static ArrayList<SemanticAnnotation> regexDate(String s, String annotatorID)
  {
  	ArrayList<SemanticAnnotation> matches = new ArrayList<SemanticAnnotation>();
  	SemCatManagerDynamic.SemCat timeCat = SemCatManagerDynamic.getInstance().coreSet.get("DATUM_ZEIT");
	  
	  Matcher m = DefaultAnnotator.RE.matcher(s);  
	  // Group 1 spans the whole alternation, so its bounds are those of the full match.
	  while (m.find()) 
	  {
		  	//whitespace sequences (e.g. newlines) are replaced by a single space character
	    SemanticAnnotation semanticAnnotation = new SemanticAnnotation(s.substring(m.start(1),m.end(1)).replaceAll("\\s+"," "), 
	            		 timeCat, m.start(1),m.end(1), null, annotatorID, false);   // the offsets are relative to the paragraph start
	    matches.add(semanticAnnotation);
		}
  
	  return matches;
  }

  
}
