/*
 * Supplies the special features for the base generator. These are the outcomes already assigned to
 * the two preceding tokens, and the categories of lower-level annotations found within ten tokens
 * on either side. A category becomes a feature only if it is listed in lowerLevelSemCatSet and
 * absent from semCatSet. Checked annotations are dropped unless allowCheckedAnnotations is set.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.util.ArrayList;
import java.util.HashSet;

public class MaxentContextGenerator extends WALUContextGenerator
{
	
	private static final int PREV_OUTCOMES = 2;

	private static final int PREV_LOWER_ANNOTS = 10;
	private static final int NEXT_LOWER_ANNOTS = 10;
	
	@Override
	public ArrayList<String> getSpecialContexts(int pos, Classifiable cla[], String[] outcomes, 
			WaluRichParagraph wrp, HashSet<String> semCatSet, HashSet<String> lowerLevelSemCatSet, boolean allowCheckedAnnotations){
		
		ArrayList<String> contextList = new ArrayList<String>();
		int cPos;
	
		//go backwards and look at outcomes	
		for (int windowPos = -PREV_OUTCOMES; windowPos < 0; windowPos++){
			cPos = pos + windowPos;
			if (cPos >= 0){
				contextList.add("w"+windowPos+"o="+outcomes[cPos]);
			}
		}
		
		//look at the window around the position in order to add lower level semantic annotations
		for (int windowPos = - PREV_LOWER_ANNOTS; windowPos <= NEXT_LOWER_ANNOTS; windowPos++){
			cPos = pos + windowPos;
			
			if (cPos>=0 && cPos < cla.length){
				
				Classifiable currentClassifiable = cla[cPos];
				
				ArrayList<SemanticAnnotation> currentAnnots = currentClassifiable.getAnnotList();
				
				for (int i=0; i < currentAnnots.size(); i++){
					
					SemanticAnnotation currentAnnot = currentAnnots.get(i);
								
					String currentAnnotCat = currentAnnot.getSemanticCategory().getName();
					
					if (lowerLevelSemCatSet.contains(currentAnnotCat)){
						
						if (!semCatSet.contains(currentAnnotCat)){
							
							//add lowerLevel annotation category, "checked" annotations only if allowed
							if (allowCheckedAnnotations || !currentAnnot.isChecked()){
								contextList.add("w"+windowPos+"la="+currentAnnotCat);
							}
						}
					}
				}
			}
		}
		return contextList;
	}
}
