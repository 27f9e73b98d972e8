/*
 * Extends the base generator with a coded word-shape feature per window slot. It also replaces the
 * base window text features with substring representations of the lowercased token. Its
 * three-argument getContext builds the list as paragraph style, then shape codes, then substring
 * features, and never calls getSpecialContexts. Slots are numbered 1 to 5 instead of -2 to 2, and
 * slots outside the sequence add nothing. Because collectStringRepresentations is overridden, the
 * inherited seven-argument getContext also produces substring features for instances of this
 * class.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.annotators.SubstringRepresentationManager;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class WALUContextGenerator_V0 extends WALUContextGenerator
{
	
	/**
	 * Character ranges shared by the case patterns below. They include accented Latin letters
	 * beyond the umlauts used in the base class.
	 */
	static String uc = "A-ZÀÁÂÃÄÈÉÊËÌÍÎÏÒÓÔÕÖØÙÚÛÜ";
	
	static String lc = "a-zàáâãäåæèéêëìíîïòóôõöøùúûüýÿ";
	
	private static Pattern hasCap = Pattern.compile("[" + uc + "]");
	
	private static Pattern hasCapsOnly = Pattern.compile("^[" + uc + "]+\\.?$");
	
	private static Pattern hasLowerCOnly = Pattern.compile("^[" + lc + "]+\\.?$");
	
	private static Pattern isCapWord = Pattern.compile("^[" + uc + "][" + lc + "]+\\.?$");

	/**
	 * Built from the uppercase class but compiled case-insensitively with Unicode case folding. So
	 * it matches a token of those letters in either case, with an optional trailing dot.
	 */
	private static Pattern hasLettersOnly = Pattern.compile("^[" + uc + "]+\\.?$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		
	private static Pattern hasNumsOnly = Pattern.compile("^[0-9]+\\.?$");

	private static Pattern hasYearNums = Pattern.compile("^[1-2][0-9][0-9][0-9]\\.?$");

	private static Pattern hasVowel = Pattern.compile("[aeiouäöü" + "àáâäæèéêëìíîïòóôõöùúûü" + "]", Pattern.CASE_INSENSITIVE);	
	
	/**
	 * Not anchored, so it finds two or more capital-dot pairs anywhere in the token, such as
	 * "U.S.".
	 */
	private static Pattern isDottedCharSeq = Pattern
			.compile("[A-ZÄÖÜ]\\.([A-ZÄÖÜ]\\.)+");

	
    public WALUContextGenerator_V0() {
        super();
    }

	public String[] getContext(int i, Classifiable cla[], String additionalContext)
	{
		ArrayList<String> contextList = new ArrayList<String>();

		// add paragraph style information
		addParagraphStyleFeature(contextList, additionalContext);

		collectWordSurfaceFeatures(contextList, cla, i);

		// store the "basic features" in an array
		collectStringRepresentations(contextList, cla, i);
		
		String result[] = new String[contextList.size()];
		result = contextList.toArray(result);
		
		return result;
	}
	
	public void collectWordSurfaceFeatures(ArrayList<String> contextList, Classifiable cla[], int i)
	{	
		int cPos;
		
		for (int windowPos = 1; windowPos <= 5; windowPos++){
			
			// Slot 1 is i-2 and slot 3 is the token at i. With i=0, slots 1 and 2 fall before the
			// start and are skipped.
			cPos = i - CT_WORDS_LEFT + windowPos - 1;	
			
			if (cPos >= 0 && cPos < cla.length) {
				getWordSurfaceFeature(cla[cPos].getText(), windowPos, contextList);
			}
		}
	}

	/**
	 * Get the "verbalized" (pun intended) surface form of a word
	 * 
	 * @param text
	 *            the plain text of a word
	 * @param windowPos
	 *            the position of the word relative to the instance
	 * @param ar
	 *            the list the feature is added to
	 */
	public void getWordSurfaceFeature(String text, Integer windowPos, ArrayList<String> ar)
	{
		// Codes are tested in order. Tokens shorter than two characters, a letter plus a dot,
		// numbers and letter-only tokens end the method early, while the trailing-dot (5) and
		// no-vowel (6) codes add a feature and continue. For example, "Hg." in slot 3 yields
		// sf3_5, sf3_6 and sf3_12, and "1987." yields sf3_5 and sf3_20.
		if (text.length() < 2)
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("0").toString());
			return;
		}
		
		if (text.length() == 2 && Character.isUpperCase(text.charAt(0)) && text.charAt(1) == '.')
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("1").toString());
			return;
		}
		
		if (text.length() == 2 && Character.isLowerCase(text.charAt(0)) && text.charAt(1) == '.')
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("2").toString());
			return;
		}

		if (text.charAt(text.length() - 1) == '.')
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("5").toString());
		}

		if (hasNumsOnly.matcher(text).find())
		{

			if (hasYearNums.matcher(text).find())
			{
				ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("20")
						.toString());
			} else
			{
				ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("21")
						.toString());
			}
			return;
		}

		if (!hasVowel.matcher(text).find())
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("6").toString());
		}

		if (hasLettersOnly.matcher(text).find())
		{
			//UPPERCASE
			if (hasCapsOnly.matcher(text).find())
			{
				ar.add(new StringBuilder().append("sf").append(windowPos.toString())
						.append("_").append("11").toString());
			//FirstLetter UPPERCASE
			} else if (isCapWord.matcher(text).find()){
				
				ar.add(new StringBuilder().append("sf").append(windowPos.toString())
						.append("_").append("12").toString());
			//lowercase
			} else if (hasLowerCOnly.matcher(text).find()){
					
				ar.add(new StringBuilder().append("sf").append(windowPos.toString())
					.append("_").append("13").toString());
			//something else
			} else {
				ar.add(new StringBuilder().append("sf").append(windowPos.toString())
						.append("_").append("14").toString());
			}

			return;
		}

		// Reached only by tokens that are neither numbers nor letters-only, such as "A.B." (code
		// 30) or "x-1" (code 31).
		if (isDottedCharSeq.matcher(text).find())
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("30")
					.toString());
		} else
		{
			ar.add(new StringBuilder().append("sf").append(windowPos.toString()).append("_").append("31")
					.toString());
		}
	}

	@Override
	public void collectStringRepresentations(ArrayList<String> contextList, Classifiable cla[], int i)
	{		
		int cPos;
		
		for (int windowPos = 1; windowPos <= 5; windowPos++){
			
			cPos = i - CT_WORDS_LEFT + windowPos - 1;
			
			if (cPos >= 0 && cPos < cla.length) {
				// The text is lowercased first, so case information reaches the model through the
				// shape codes instead.
				SubstringRepresentationManager.getSubstringRepresentation(cla[cPos].getText().toLowerCase(), contextList,
						windowPos);
			}
		}
	}
}
