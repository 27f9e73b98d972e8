package de.dalnovo.cl.wikinger.annotators.maxent;

import java.io.File;
import java.io.IOException;

import opennlp.model.EventStream;
import opennlp.maxent.GIS;
import opennlp.maxent.GISModel;
import opennlp.model.MaxentModel;
import opennlp.model.TwoPassDataIndexer;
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
		// The trailing boolean means the training is printed (GIS does not smooth by default), and cutoff drops
		// features seen fewer times than that.
		GISModel gisMod = null;
		try
		{
			gisMod = GIS.trainModel(iterations, new TwoPassDataIndexer(es, cutoff), true);
			System.out.println("Saving the model as: " + modelFile);
			// The returned model stays usable even if saving it fails.
			new SuffixSensitiveGISModelWriter(gisMod, modelFile).persist();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return gisMod;
	}
}
