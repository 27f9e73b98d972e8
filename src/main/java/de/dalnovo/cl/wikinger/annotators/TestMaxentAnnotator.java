/*
 * Trains, applies and evaluates a cascade of maximum-entropy models, one per level of
 * categoryRanges, on XML test data under the local directory. Level i learns the categories in
 * categoryRanges[i], while the categories of all lower levels are passed along as a growing
 * lowerLevelSemCatSet. Each model is found by a file name built the same way from the level's
 * categories and index. For that reason doTest trains first, then classifies the held-out file,
 * then evaluates on it.
 */
package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.annotators.maxent.MaxentContextGenerator;
import de.dalnovo.cl.wikinger.annotators.maxent.WALUContextGenerator;
import de.dalnovo.cl.wikinger.annotators.maxent.WALUEventStream;
import de.dalnovo.cl.wikinger.annotators.maxent.WALUMaxentClassifier;
import de.dalnovo.cl.wikinger.annotators.maxent.WALUMaxentLearner;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.io.WaRPClassifyFilterStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPFilterStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPMultiFileStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPTrainFilterStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPTransformer;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;

public class TestMaxentAnnotator {

	WALU walu;
	/**
	 * Training and classification share this one context generator, so both see the same features.
	 */
	WALUContextGenerator cgen;
	String localPath = WaluProperties.getProps().getLocalDir();

	// only for maxent test with 3 categories
	String testDataPath = localPath + "testXML/";
	String modelFilePath = localPath + "res/";
	String modelFileNameTemplate = "testMaxentModel.txt";

	/**
	 * Row 0 only seeds the lower-level set for level 1, which therefore starts empty; rows 1 to 3
	 * are trained and applied in that order.
	 */
	String [] [] categoryRanges = {{},{"DATUM_ZEIT","ROLLE","BIOGRAPHISCHES_EREIGNIS"},
			{"PERSON","NAMENSZUSATZ","GKPE"},
			{"ORGANISATION","EINRICHTUNG"}};  

	/**
	 * This held-out file is kept out of training and is classified and evaluated instead.
	 */
	String classifyFileName = "Wendmar2.xml";

	public TestMaxentAnnotator(WALU walu) {
		this.walu = walu;
		cgen = new MaxentContextGenerator();
	}

	public void trainMaxentModel() {
		File trainingFileDir = new File(testDataPath);
		String [] trainingFiles = trainingFileDir.list(new MyFilenameFilter());
		for (int i=0; i < trainingFiles.length; i++) {
			if (trainingFiles[i].equals(classifyFileName)) {
				// The held-out file is replaced with null rather than removed, so the array keeps
				// its length.
				trainingFiles[i] = null;
			} else {
				trainingFiles[i] = testDataPath + trainingFiles[i];
			}
		}
		// The set is created outside the loop, so categories accumulate: level 3 sees those of
		// levels 1 and 2.
		HashSet<String> lowerLevelSemCatSet = new HashSet<String>();
		for (int i=1;i < categoryRanges.length;i++) {
			HashSet<String> semCatSet = new HashSet<String>();
			addArrayToHashSet(categoryRanges[i],semCatSet);
			addArrayToHashSet(categoryRanges[i - 1],lowerLevelSemCatSet);	
			// Each level gets a fresh stream, so every level reads all training files from the
			// start.
			WaRPMultiFileStream ds = new WaRPMultiFileStream(trainingFiles,true);
			WaRPFilterStream fds = new WaRPTrainFilterStream(ds);
			WALUEventStream es = new WALUEventStream(fds,cgen,semCatSet,
					lowerLevelSemCatSet,walu.dynaSemMgr.NONE);               
			WALUMaxentLearner learner = new WALUMaxentLearner(500,0);
			String modelFileName = "";
			for(int j=0;j<categoryRanges[i].length;j++) {
				modelFileName += categoryRanges[i][j] + "_";  
			}
			// Level 2, for example, gives "PERSON_NAMENSZUSATZ_GKPE_2_testMaxentModel.txt";
			// classification and evaluation must build the same name to find the model.
			modelFileName += i + "_" + modelFileNameTemplate;
			learner.train(es,modelFilePath + modelFileName);
		}
	}

	public void classifyMaxentModel() {
		HashSet<String> lowerLevelSemCatSet = new HashSet<String>();
		WaRPStream ds = new WaRPStream( testDataPath + classifyFileName,true);
		WaRPFilterStream fds = new WaRPClassifyFilterStream(ds);       
		for (int i=1;i < categoryRanges.length;i++) {
			HashSet<String> semCatSet = new HashSet<String>();
			addArrayToHashSet(categoryRanges[i],semCatSet);
			addArrayToHashSet(categoryRanges[i - 1],lowerLevelSemCatSet);
			// Rewinds the filtered stream so each level's classifier reads the file from its
			// beginning; annotations are tagged "maxent" plus the level number.
			fds.resetStream();  
			String modelFileName = "";
			for(int j=0;j<categoryRanges[i].length;j++) {
				modelFileName += categoryRanges[i][j] + "_";  
			}
			modelFileName += i + "_" + modelFileNameTemplate;
			WALUMaxentClassifier classifier = 
				new WALUMaxentClassifier(modelFilePath + modelFileName,
						cgen,6,semCatSet,lowerLevelSemCatSet);
			classifier.annotate(fds,"maxent" + i);
		}
		WaRPTransformer transformer = WaRPTransformer.getInstance();
		// Runs once after all levels, rendering the stream into the WALU document.
		transformer.wrpStreamToStyledDocument(ds,walu);
	}

	public void evalMaxentModel() {
		HashSet<String> lowerLevelSemCatSet = new HashSet<String>();
		// Opens its own stream of the held-out file and scores each level's model in turn.
		WaRPStream ds = new WaRPStream( testDataPath + classifyFileName,true);
		WaRPFilterStream fds = new WaRPClassifyFilterStream(ds);       
		for (int i=1;i < categoryRanges.length;i++) {
			HashSet<String> semCatSet = new HashSet<String>();
			addArrayToHashSet(categoryRanges[i],semCatSet);
			addArrayToHashSet(categoryRanges[i - 1],lowerLevelSemCatSet);
			fds.resetStream();
			String modelFileName = "";
			for(int j=0;j<categoryRanges[i].length;j++) {
				modelFileName += categoryRanges[i][j] + "_";  
			}
			modelFileName += i + "_" + modelFileNameTemplate;
			WALUMaxentClassifier classifier = 
				new WALUMaxentClassifier(modelFilePath + modelFileName,
						cgen,6,semCatSet,lowerLevelSemCatSet);
			classifier.eval(fds,walu.dynaSemMgr.NONE);
		}
	}

	/**
	 * Classification and evaluation load the model files that training writes, so training must
	 * come first.
	 */
	public void doTest() {
		trainMaxentModel();
		classifyMaxentModel();
		evalMaxentModel();
	}

	private void addArrayToHashSet(String [] strArray,HashSet<String> hashSet) {
		// Null or empty arrays add nothing, which is how the empty row 0 leaves the lower-level
		// set unchanged.
		if (strArray != null && strArray.length > 0) {
			for (int i=0; i < strArray.length; i++) {
				hashSet.add(strArray[i]);
			}
		}
	}

	private class MyFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Accepts only XML files whose names contain none of the three excluded substrings as
			// training data.
			return name.endsWith(".xml") && !name.contains("classify") && !name.contains("Rep") &&
			!name.contains("Hallgren");
		}
	}

	public static void main(String[] args) {
	}
}
