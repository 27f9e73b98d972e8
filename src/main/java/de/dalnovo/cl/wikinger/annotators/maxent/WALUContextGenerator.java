/*
 * Turns one position of a token sequence into the string features that a maximum-entropy beam
 * search scores. Callers enter through getContext(Object) or the array overloads, which unpack the
 * packed arguments down to the typed seven-argument getContext. That method emits the paragraph
 * style feature first, then the window text, affix and shape features, then whatever
 * getSpecialContexts returns. Subclasses add features by overriding getSpecialContexts, which
 * returns null here, and can reshape the window features by overriding
 * collectStringRepresentations.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.regex.Pattern;

import javax.swing.text.SimpleAttributeSet;

import opennlp.tools.util.BeamSearchContextGenerator;

public class WALUContextGenerator implements BeamSearchContextGenerator
{

	/**
	 * Each in-window token gets exactly this many prefix and suffix features, whatever the token's
	 * length.
	 */
	private static final int PREFIX_LENGTH = 3;

	private static final int SUFFIX_LENGTH = 3;

	protected static final int CT_WORDS_LEFT = 2;

	protected static final int CT_WORDS_RIGHT = 2;

	/**
	 * Each shape pattern is anchored and allows one trailing dot, so find() acts as a whole-token
	 * match. For example, "1987" matches both the digit pattern and the year pattern.
	 */
	private static Pattern hasCapsOnly = Pattern.compile("^[A-ZÄÖÜ]+\\.?$");

	private static Pattern hasLowerOnly = Pattern.compile("^[a-zäöü]+\\.?$");

	private static Pattern isCapWord = Pattern.compile("^[A-ZÄÖÜ][a-zäöü]+\\.?$");

	private static Pattern hasNumsOnly = Pattern.compile("^[0-9]+\\.?$");

	private static Pattern hasYearNums = Pattern.compile("^[1-2][0-9][0-9][0-9]\\.?$");

	public String[] getContext(Object o)
	{
		// Expects o to be an Object array holding position (Integer), token sequence, outcomes and
		// the additional-context array, in that order.
		Object data[] = (Object[]) o;
		return getContext(((Integer) data[0]).intValue(), (Object[]) data[1], (String[]) data[2],
				(Object[]) data[3]);
	}

	public String[] getContext(int i, Object sequence[], String[] outcomes, Object additionalContext[])
	{
		return getContext(i, (Classifiable[]) sequence, outcomes, additionalContext);
	}

	public String[] getContext(int i, Classifiable cla[], String[] outcomes, Object additionalContext[])
	{
		// additionalContext must hold, in order, a WaluRichParagraph, the category set, the
		// lower-level category set and a Boolean. A wrong type throws ClassCastException.
		return getContext(i, cla, outcomes, (WaluRichParagraph) additionalContext[0],
				(HashSet) additionalContext[1], (HashSet) additionalContext[2],
				((Boolean) additionalContext[3]).booleanValue());
	}

	public String[] getContext(int i, Classifiable cla[], String[] outcomes, WaluRichParagraph wrp,
			HashSet<String> semCatSet, HashSet<String> lowerLevelSemCatSet, boolean allowCheckedAnnotations)
	{
		ArrayList<String> contextList = new ArrayList<String>();

		// add paragraph style information
		addParagraphStyleFeature(contextList, wrp.getStyleKey());

		// store the "basic features" in an array
		collectStringRepresentations(contextList, cla, i);

		// add specialized filter features if any
		ArrayList specFeatures = getSpecialContexts(i, cla, outcomes, wrp,
				semCatSet, lowerLevelSemCatSet, allowCheckedAnnotations);

		// A null return means there are no special features, as in this class.
		if (specFeatures != null)
			contextList.addAll(specFeatures);

		String result[] = new String[contextList.size()];
		result = contextList.toArray(result);
		return result;
	}

	public void collectStringRepresentations(ArrayList<String> contextList, Classifiable cla[], int i)
	{
		for (int windowPos = -CT_WORDS_LEFT; windowPos <= CT_WORDS_RIGHT; windowPos++)
		{
			// Out-of-range slots still emit a word feature, using **^** before the start and **$**
			// past the end, so every position yields five word features. At i=0, slots w-2 and w-1
			// get **^**, and affix and shape features come only from in-range tokens.
			int cPos = i + windowPos;
			if (cPos >= 0 && cPos < cla.length)
			{
				contextList.add("w" + windowPos + "=" + cla[cPos].getText());

				// add lexical affix features		
				collectAffixFeatures(contextList, cla, i, windowPos);
				
				// add surface features
				collectSpecialSurfaceFeautures(contextList, cla, i, windowPos);

			} else
			{
				if (cPos < 0)
					contextList.add("w" + windowPos + "=**^**");
				else
					contextList.add("w" + windowPos + "=**$**");
			}
		}
	}

	/**
	 * Returns prefixes of the specified name.
	 * 
	 * @param lex
	 *            The name from which prefixes are extracted.
	 * @return An array of prefixes.
	 */
	protected static String[] getPrefixes(String lex)
	{
		String[] prefs = new String[PREFIX_LENGTH];
		int ll = PREFIX_LENGTH;
		for (int li = 0; li < ll; li++)
		{
			// Each entry is one character longer than the last until it reaches the token's
			// length. So "ed" gives e, ed, ed, and an empty token gives three empty strings.
			prefs[li] = lex.substring(0, Math.min(li + 1, lex.length()));
		}
		return prefs;
	}

	/**
	 * Returns suffixes of the specified name.
	 * 
	 * @param lex
	 *            The name from which suffixes are extracted.
	 * @return An array of suffixes.
	 */
	protected static String[] getSuffixes(String lex)
	{
		String[] suffs = new String[SUFFIX_LENGTH];
		int ll = SUFFIX_LENGTH;
		for (int li = 0; li < ll; li++)
		{
			// Takes the last li+1 characters, clamped at the start, so "ed" gives d, ed, ed.
			suffs[li] = lex.substring(Math.max(lex.length() - li - 1, 0));
		}
		return suffs;
	}

	public void collectAffixFeatures(ArrayList<String> contextList, Classifiable cla[], int pos, int windowPos)
	{
		// pos+windowPos must already be in range; collectStringRepresentations checks this before
		// calling.
		String currentText = cla[pos + windowPos].getText();

		String[] suffs = getSuffixes(currentText);
		for (int j = 0; j < suffs.length; j++)
		{
			contextList.add("w" + windowPos + "suf" + (j + 1) + "=" + suffs[j]);
		}
		
		String[] prefs = getPrefixes(currentText);
		for (int j = 0; j < prefs.length; j++)
		{
			contextList.add("w" + windowPos + "pre" + (j + 1) + "=" + prefs[j]);
		}
	}

	// adds some simple surface features
	public void collectSpecialSurfaceFeautures(ArrayList<String> contextList, Classifiable cla[], int pos, int windowPos)
	{
		String currentText = cla[pos + windowPos].getText();
		if (hasCapsOnly.matcher(currentText).find())
			contextList.add("w" + windowPos + "CO");
			
		if (hasLowerOnly.matcher(currentText).find())
			contextList.add("w" + windowPos + "LO");

		if (hasNumsOnly.matcher(currentText).find())
			contextList.add("w" + windowPos + "NO");

		if (isCapWord.matcher(currentText).find())
			contextList.add("w" + windowPos + "CW");
		
		if (hasYearNums.matcher(currentText).find())
			contextList.add("w" + windowPos + "YN");
	}

	// adds the paragraph style feature
	public void addParagraphStyleFeature(ArrayList<String> contextList, String paragraphStyle)
	{
		contextList.add("st0_"+getParagraphStyleCode(paragraphStyle));
	}
	
	// adds the paragraph style feature taken from the "name" attribute
	public void addParagraphStyleFeature(ArrayList<String> contextList, SimpleAttributeSet set)
	{
		Enumeration en = set.getAttributeNames();
		
		// Adds one feature for each attribute whose key prints as "name"; a set without such a key
		// adds none.
		while(en.hasMoreElements()){
			Object key = en.nextElement();
			
			if(key.toString().equals("name"))
				contextList.add("st0_"+getParagraphStyleCode(set.getAttribute(key).toString()));
		}
	}
	
	/**
	 * "default", "n" and the empty string give 1, "fn" gives 2, and every other style gives 3. So
	 * "st0_3" lumps all remaining styles together.
	 */
	private String getParagraphStyleCode(String paragraphStyle){
		
		//default
		if (paragraphStyle.equals("default") || paragraphStyle.equals("n") || paragraphStyle.equals(""))
			return "1";
		
		//fn
		if (paragraphStyle.equals("fn"))
			return "2";
		
		//something else
		return "3";
	}
	
	public ArrayList<String> getSpecialContexts(int i, Classifiable cla[], String[] outcomes, 
			WaluRichParagraph wrp, HashSet<String> semCatSet, HashSet<String> lowerLevelSemCatSet, boolean allowCheckedAnnotations){
		
		return null;
	}

}
