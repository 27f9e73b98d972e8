/*
 * Splits a text segment into tokens, keeping dots that belong to abbreviations, numbers, initials
 * and ellipses inside their tokens while separating other punctuation. tokenizeIt makes two
 * backward passes over a StringBuilder: the first replaces non-final dots with the marker "^^",
 * and the second pads punctuation and symbols with spaces; the markers then turn back into dots
 * and the text is split on whitespace. The single instance loads two abbreviation lists when
 * built, and addAbbrevs adds to the same set.
 */
package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.walu.WaluProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class Tokenizer {

	private static Tokenizer instance = null;
	private HashSet<String> abbrevs = new HashSet<String>();
	/**
	 * Set only for the duration of tokenizeListItems; while true, any dot after a word of two or
	 * more letters is kept.
	 */
	private boolean processListItems = false;

	public static synchronized Tokenizer getInstance() {
		if (instance == null) {
			instance = new Tokenizer();
		}
		return instance;
	}

	private Tokenizer() {
		String lDir = WaluProperties.getProps().getLocalDir();
		getAbbrevs(new File(lDir + "res/abkBasis.data"));
		getAbbrevs(new File(lDir + "res/abkBlaueReihe.data"));
	}
	
	public void addAbbrevs(File AbbrevPath){
		getAbbrevs(AbbrevPath);
	}
	public String[] tokenizeListItems(String sbToString) {
		processListItems = true;
		String[] t = tokenizeIt(sbToString);
		processListItems = false;
		return t;
	}

	public String[] tokenizeIt(String sbToString) {
		StringBuilder segment = new StringBuilder(sbToString.trim());
		
		// characters that get no spaces around them
		String protSign = "'´^";


		// protect dots that do not end a sentence - "^^" serves as marker
		for (int i = segment.length() - 1; i > 0; i--) {
			if (segment.charAt(i) == '.') {
				// Dot, space, lowercase letter means no sentence end, as in "ca. drei".
				if (i + 2 < segment.length()
						&& Character.getType(segment.charAt(i + 1)) == Character.SPACE_SEPARATOR
						&& Character.getType(segment.charAt(i + 2)) == Character.LOWERCASE_LETTER) {
					segment.replace(i, i + 1, "^^");
				}
				else if (i + 1 < segment.length()
						&& ((Character.getType(segment.charAt(i + 1)) != Character.SPACE_SEPARATOR)
								&& (Character.getType(segment.charAt(i + 1)) != Character.CONTROL))) {
					segment.replace(i, i + 1, "^^");
				}
				// dot next to a digit
				else if ((i - 1 >= 0 && (Character.getType(segment
						.charAt(i - 1)) == Character.DECIMAL_DIGIT_NUMBER))
						|| (i + 1 < segment.length() && (Character
								.getType(segment.charAt(i + 1)) == Character.DECIMAL_DIGIT_NUMBER))) {
					segment.replace(i, i + 1, "^^");
				}
				// ellipsis with white- or letter-space
				else if (i - 3 >= 0
						&& (segment.charAt(i - 1) == '.' && (segment
								.charAt(i - 2) == '.'))
						&& (Character.isWhitespace(segment.charAt(i - 3)) || Character
								.isLetter(segment.charAt(i - 3)))) {
					// "so..." becomes "so ^^^^^^", later "so ...", so the ellipsis is its own
					// token; i skips the two dots already handled.
					segment.replace(i - 2, i + 1, " ^^^^^^");
					i = i - 2;
				}
				// single letters after a space or dash, dots followed by letters or digits,
				// repeated dots and a dot at the second position
				else if (((i - 2 >= 0
						&& (Character.getType(segment.charAt(i - 1)) < Character.TITLECASE_LETTER) && ((Character
						.getType(segment.charAt(i - 2)) == Character.SPACE_SEPARATOR) || (Character
						.getType(segment.charAt(i - 2)) == Character.DASH_PUNCTUATION))) || ((i + 1 < segment
						.length() && (Character.getType(segment.charAt(i + 1)) < Character.LETTER_NUMBER))))
						|| (i - 1 >= 0 && (segment.charAt(i - 1) == '.'))
						|| (i == 1)) {
					segment.replace(i, i + 1, "^^");
				}
				// look back to the start of the word
				else {
					int c = i;
					// Walks back over letters and marks, whose type codes lie below
					// DECIMAL_DIGIT_NUMBER, to find the word before the dot.
					while (i - 1 >= 0
							&& Character.getType(segment.charAt(i - 1)) < Character.DECIMAL_DIGIT_NUMBER) {
						i--;
					}
					// pre flight for any str. abbrev
					if(segment.subSequence(i, c).toString().endsWith("str")){
						segment.replace(c, c + 1, "^^");
					}
					else if (c - i > 1
							&& (processListItems || abbrevs.contains(segment
									.subSequence(i, c)))) {
						segment.replace(c, c + 1, "^^");
					}

					// roman numerals
					else if (c - i > 1
							&& (segment.subSequence(i, c).toString().matches("^[IVX]+$"))) {
						segment.replace(c, c + 1, "^^");
					}
				}
			}

		}
		// finally add spaces around specialChars
		for (int i = segment.length() - 1; i > -1; i--) {
			// Types above SURROGATE are punctuation and symbols; "(Haus)" becomes "( Haus )". '^'
			// is listed in protSign, so markers stay intact.
			if (Character.getType(segment.charAt(i)) > Character.SURROGATE && protSign.indexOf(segment.charAt(i)) < 0) {
				if (i < segment.length() - 1
						&& Character.getType(segment.charAt(i + 1)) != Character.SPACE_SEPARATOR) {
					segment.insert(i + 1, ' ');
				}
				if (i > 0
						&& Character.getType(segment.charAt(i - 1)) != Character.SPACE_SEPARATOR) {
					segment.insert(i, ' ');
				}
			}
		}
		// Each "^^" pair turns back into one dot before splitting.
		return segment.toString().replaceAll("\\^\\^", ".").trim()
				.split("\\s+");

	}
	
	/**
	 * Each line is stored as one abbreviation; a missing file only prints a trace, and the
	 * tokenizer is still built.
	 */
	private void getAbbrevs(File file) {
		try {
			FileReader fr = new FileReader(file);
			BufferedReader reader = new BufferedReader(fr);
			String line;
			while ((line = reader.readLine()) != null) {
				abbrevs.add(line);
			}
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
