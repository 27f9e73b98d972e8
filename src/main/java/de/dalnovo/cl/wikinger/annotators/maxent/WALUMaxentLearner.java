package de.dalnovo.cl.wikinger.annotators.maxent;

import java.io.File;
import java.io.IOException;

import opennlp.maxent.EventStream;
import opennlp.maxent.GIS;
import opennlp.maxent.GISModel;
import opennlp.maxent.MaxentModel;
import opennlp.maxent.TwoPassDataIndexer;
import opennlp.maxent.io.SuffixSensitiveGISModelWriter;

public class WALUMaxentLearner
{
	private int iterations;
	private int cutoff;
	
	public WALUMaxentLearner(int iterations, int cutoff)
	{
		this.iterations = iterations;
		this.cutoff = cutoff;
	}
	
	public MaxentModel train(EventStream es, String modelFileName)
	{
		File modelFile = new File(modelFileName);
		// The trailing booleans mean the training is printed, with no smoothing, and cutoff drops
		// features seen fewer times than that.
		GISModel gisMod = GIS.trainModel(iterations, new TwoPassDataIndexer(es, cutoff), true, false);
		System.out.println("Saving the model as: " + modelFile);
		try
		{
			// The returned model stays usable even if saving it fails.
			new SuffixSensitiveGISModelWriter(gisMod, modelFile).persist();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return gisMod;
	}
}
