/*
 * Adds literature-reference features after the shared window features. These are a flag for editor
 * abbreviations and the token's distance from both ends of the sequence.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.util.ArrayList;
import java.util.HashSet;

public class LitContextGenerator extends WALUContextGenerator
{
	/**
	 * Compared case-insensitively, so "ED." or "hg" also match. Any match adds the single feature
	 * "ed" once.
	 */
	private static String[] editorMarkers = {"ed.", "ed", "eds.", "eds", "Hg.", "Hg", "Hrsg.", "Hrsg"};

	public LitContextGenerator()
	{
	
	}

	/**
	 * Overrides the hook the base class calls; the paragraph, the category sets and the flag are
	 * not used.
	 */
	@Override
	public ArrayList<String> getSpecialContexts(int i, Classifiable cla[], String[] outcomes, 
			WaluRichParagraph wrp, HashSet<String> semCatSet, HashSet<String> lowerLevelSemCatSet, boolean allowCheckedAnnotations)
	{
		String currentItem = cla[i].getText();
		ArrayList<String> contextList = new ArrayList<String>();

		// mark editor abbreviations
		for (int j = 0; j < editorMarkers.length; j++)
		{
			if (currentItem.equalsIgnoreCase(editorMarkers[j]))
			{
				contextList.add("ed");
				break;
			}
		}	
		// For i=1 in a 4-token sequence this adds bpos=1 and epos=3.
		contextList.add("bpos="+i);
		contextList.add("epos="+(cla.length-i));
		
		return contextList;
	}
}
