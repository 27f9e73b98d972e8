package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;

import java.util.ArrayList;

/**
 * Adds an editor-abbreviation flag and distance-from-start and distance-from-end features for
 * citation tokens.
 */
public class LitContextGenerator extends WALUContextGenerator
{
	private static String[] editorMarkers = {"ed.", "ed", "eds.", "eds", "Hg.", "Hg", "Hrsg.", "Hrsg"};

	public LitContextGenerator()
	{
	
	}

	/**
	 * This overload takes a style string, so it does not override the seven-argument hook the base
	 * class calls.
	 */
	public ArrayList<String> getSpecialContexts(int i, Classifiable cla[], String[] outcomes, String currentParagraphStyle)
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
		contextList.add("bpos="+i);
		// Distance counted from the end, e.g. i=2 in 5 tokens gives epos=3; the last token gives
		// epos=1.
		contextList.add("epos="+(cla.length-i));
		
		return contextList;
	}
}
