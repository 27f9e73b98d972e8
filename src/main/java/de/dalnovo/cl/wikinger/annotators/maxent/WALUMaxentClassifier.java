/*
 * Labels the paragraphs of a stream with a maximum-entropy model by beam search over each
 * paragraph's classifiables, and can score those labels against checked annotations. The model is
 * read from a file or passed in, then wrapped in a BeamSearch together with the context generator.
 * The category sets are shared by both methods and are handed to the context generator on every
 * search. annotate writes the best label sequence back into each paragraph, while eval counts true
 * positives, false negatives and false positives per category and prints precision, recall and
 * F-measure.
 */
package de.dalnovo.cl.wikinger.annotators.maxent;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import opennlp.model.MaxentModel;
import opennlp.maxent.io.SuffixSensitiveGISModelReader;
import opennlp.tools.util.BeamSearch;
import opennlp.tools.util.Sequence;

public class WALUMaxentClassifier
{
	private BeamSearch beam;
	private HashSet<String> semCatSet;
	private HashSet<String> lowerLevelSemCatSet;
	
	public WALUMaxentClassifier(String modelFileName, WALUContextGenerator cgen)
	{
		// Uses a beam width of 3 and empty category sets, so eval on an instance built this way
		// counts and prints nothing.
		this(modelFileName, cgen, 3, new HashSet<String>(), new HashSet<String>());
	}
	
	public WALUMaxentClassifier(
			String modelFileName,
			WALUContextGenerator cgen,
			int beamSize,
			HashSet<String> semCatSet,
			HashSet<String> lowerLevelSemCatSet)
	{
		File modelFile = new File(modelFileName);
		MaxentModel mod;
		try
		{
			// A file that cannot be read surfaces as an unchecked RuntimeException wrapping the
			// IOException, so no half-built instance is returned.
			mod = new SuffixSensitiveGISModelReader(modelFile).getModel();
			beam = new BeamSearch(beamSize, cgen, mod);
			this.semCatSet = semCatSet;
			this.lowerLevelSemCatSet = lowerLevelSemCatSet;
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	public WALUMaxentClassifier(
			MaxentModel mod,
			WALUContextGenerator cgen,
			int beamSize,
			HashSet<String> semCatSet,
			HashSet<String> lowerLevelSemCatSet)
	{
		beam = new BeamSearch(beamSize, cgen, mod);
		this.semCatSet = semCatSet;
		this.lowerLevelSemCatSet = lowerLevelSemCatSet;
	}
	
	public void annotate(IWaRPStream ds, String annotatorID)
	{
		Sequence bestSequence;
		Object[] additionalContext;
		Classifiable[] classifiables;
		List<String> outcomes;
		WaluRichParagraph wrp;
		
		// Consumes the stream to its end, and paragraphs whose classifiables are null are skipped
		// untouched.
		while (ds.hasNext())
		{
			wrp = ds.nextToken();
			classifiables = wrp.getClassifiables();
			if (classifiables != null)
			{
				// The search passes these four slots to the context generator alongside each
				// classifiable: the paragraph, both category sets and a false flag.
				additionalContext = new Object[4];
				additionalContext[0] = wrp;
				additionalContext[1] = semCatSet;
				additionalContext[2] = lowerLevelSemCatSet;
				additionalContext[3] = new Boolean(false);
				bestSequence = beam.bestSequence(classifiables, additionalContext);
				outcomes = bestSequence.getOutcomes();
				// projizieren der outcome-Label der Klassifikation auf eine Repraesentation mit
				// einem bestimmten Tokenisierungsniveau und Speicherung dieser Repraesentation
				wrp.projectTokenizedLabels(outcomes, annotatorID);
			}
		}
	}
	
	public void eval(IWaRPStream ds, String zeroCat)
	{
		Sequence bestSequence;
		Object[] additionalContext;
		Classifiable[] classifiables;
		Classifiable currentClassifiable;
		String outcome, correctCategory, currentSemCatName;
		ArrayList<SemanticAnnotation> currentAnnots;
		SemanticAnnotation currentAnnot;
		WaluRichParagraph wrp;
		boolean outcomeCorrect;
		HashMap<String, Integer> tpStatistics = new HashMap<String, Integer>();
		HashMap<String, Integer> fnStatistics = new HashMap<String, Integer>();
		HashMap<String, Integer> fpStatistics = new HashMap<String, Integer>();
		Iterator<String> iter;
		int tp, fn, fp;
		float recall;
		float precision;
		float fmeasure;
		
		// Every category in semCatSet starts at zero, so each later lookup and increment finds an
		// entry; updates below only ever use categories from this set.
		iter = semCatSet.iterator();
		while (iter.hasNext())
		{
			currentSemCatName = iter.next();
			tpStatistics.put(currentSemCatName, 0);
			fnStatistics.put(currentSemCatName, 0);
			fpStatistics.put(currentSemCatName, 0);
		}
		
		while (ds.hasNext())
		{
			wrp = ds.nextToken();
			classifiables = wrp.getClassifiables();
			if (classifiables != null)
			{
				additionalContext = new Object[4];
				additionalContext[0] = wrp;
				additionalContext[1] = semCatSet;
				additionalContext[2] = lowerLevelSemCatSet;
				additionalContext[3] = new Boolean(false);
				bestSequence = beam.bestSequence(classifiables, additionalContext);
				
				for (int i = 0; i < classifiables.length; i++)
				{
					outcomeCorrect = false;
					currentClassifiable = classifiables[i];
					// Outcomes are indexed in step with classifiables, one label per classifiable.
					outcome = bestSequence.getOutcomes().get(i);
					currentAnnots = currentClassifiable.getAnnotList();
					for (int j = 0; j < currentAnnots.size(); j++)
					{
						currentAnnot = currentAnnots.get(j);
						// Only checked annotations whose category is in semCatSet are compared.
						// Each non-matching one adds a false negative, so a classifiable with two
						// such annotations can add two.
						if (currentAnnot.isChecked())
						{
							correctCategory = currentAnnot.getSemanticCategory().getName();
							if (semCatSet.contains(correctCategory))
							{
								if (outcome.equals(correctCategory))
								{
									outcomeCorrect = true;
									// A correct zeroCat outcome marks the classifiable as correct
									// but is not counted as a true positive.
									if (!outcome.equals(zeroCat))
										updateEvalStatistics(tpStatistics, outcome);
								}
								else
									updateEvalStatistics(fnStatistics, correctCategory);
							}
						}
					}
					// A false positive is counted only when no checked annotation matched and the
					// predicted label is itself a tracked category.
					if (!outcomeCorrect)
						if (semCatSet.contains(outcome))
							updateEvalStatistics(fpStatistics, outcome);
				}
			}
		}
		
		iter = semCatSet.iterator();
		while (iter.hasNext())
		{
			currentSemCatName = iter.next();
			
			tp = tpStatistics.get(currentSemCatName);
			fn = fnStatistics.get(currentSemCatName);
			fp = fpStatistics.get(currentSemCatName);
			
			// For example, tp=3, fp=1 and fn=2 give precision 0.75, recall 0.6 and F 0.9/1.35,
			// printed as 66.7; a tp of zero gives 0 instead of dividing 0 by 0.
			precision = (tp == 0) ? 0 : (float) tp / (tp + fp);
			recall = (tp == 0) ? 0 : (float) tp / (tp + fn);
			fmeasure = (precision*recall == 0) ? 0 : 2 * precision * recall / (precision + recall); 
			
			System.out.println(currentSemCatName + ":");
			System.out.println("   Precision: " + tp + "/" + (tp + fp) + " = " + String.format("%.1f", precision*100) + "%");
			System.out.println("   Recall: " + tp + "/" + (tp + fn) + " = " + String.format("%.1f", recall*100) + "%");
			System.out.println("   F-Measure: " + String.format("%.1f", fmeasure*100) + "(%)");
		}
	}
	
	/**
	 * Adds one to the stored count for the category, printing the name first if it has no entry
	 * yet.
	 */
	private void updateEvalStatistics(HashMap<String, Integer> evalStatistics, String categoryName)
	{
		Integer evalCount;
		
		if (evalStatistics.get(categoryName) == null)
			System.out.println(categoryName);
		
		evalCount = new Integer(evalStatistics.get(categoryName));
		evalStatistics.put(categoryName, evalCount + 1);
	}
}
