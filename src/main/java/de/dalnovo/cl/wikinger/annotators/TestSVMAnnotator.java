/*
 * Converts annotated paragraphs into SVM-HMM training and test files, runs external learner and
 * classifier programs on them, and writes the predicted labels back onto the classified
 * paragraphs. trainAndTestSVMHMM drives the SVM path in order: build a training stream from the
 * XML files of a directory without the file to classify, optionally build a substring map and then
 * load it, write the training file and learn a model, then write the test file, classify it and
 * project the labels back. Conversion runs open the shared fileWriter field, which outPut writes
 * to, so outPut works only inside such a run. main calls trainAndTest, which hands the work to
 * VerticalAnnotLearner instead.
 */
package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.annotators.maxent.WALUContextGenerator_V0;
import de.dalnovo.cl.wikinger.annotators.verticalAnnotLearner.VerticalAnnotLearner;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPFilterStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPMultiFileStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPTrainFilterStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPTransformer;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class TestSVMAnnotator {
	WaRPStream ds;
	WALUContextGenerator_V0 cgen;
	/**
	 * Read once per instance; every file path below is built from this directory and the "x"
	 * prefix, so each run overwrites the same files.
	 */
	String lDir = WaluProperties.getProps().getLocalDir();
	String svmDir = lDir + "svmbin/svmhmm/";
	String expDir = lDir+"exp/";
	String expPrefix = "x";
	String mapPath = expDir+expPrefix + ".map";
	String trainPath = expDir+expPrefix + ".train";
	String testPath = expDir+expPrefix + ".test";
	String prdPath = expDir+expPrefix + ".prd";
	String modelPath =  expDir+expPrefix + ".model";
	String annotatorID = "svm_";

	String zeroCat = "NONE";

	/**
	 * Opened anew by each conversion run in waluRPStreamToSVMInstances and written through outPut;
	 * null until the first run.
	 */
	Writer fileWriter;
	SemCatManagerDynamic dynaSemMgr;
	
	/**
	 * Modes for waluRPStreamToSVMInstances: they choose the output file and whether learning or
	 * classification follows the conversion.
	 */
	final static int ANNOTATE =0;
	final static int TRAIN =1;
	
	public TestSVMAnnotator() {
		cgen = new WALUContextGenerator_V0();
		dynaSemMgr = SemCatManagerDynamic.getInstance();
	}


	/**
	 * Goes through VerticalAnnotLearner; none of the SVM methods of this class take part in this
	 * path.
	 */
	public void trainAndTest(boolean createNewStrMap, WALU walu){
		
		VerticalAnnotLearner learner = new VerticalAnnotLearner();
		learner.trainAndTest(createNewStrMap, walu);
		
	}

		
	public void trainAndTestSVMHMM(boolean createNewStrMap, WALU walu){

		// The classify file is dropped from the training file list by createTrainDataStream, so it
		// is never trained on.
		String classifyFileName = "Gruetz2.xml";
		String fileDir = lDir+"testXML/all/";

		/**
		 * Create new MapFile?
		 */
		WaRPFilterStream fmds = createTrainDataStream(fileDir, classifyFileName);
		if(createNewStrMap){
			SubstringRepresentationManager srm = new SubstringRepresentationManager();
			// Building the map consumes the same stream used for training below, which is why it
			// must be reset before training.
			srm.createSubstrMap(fmds, mapPath);
			// DO A RESET!!!
			fmds.resetStream();
		}		
		/**
		 * It expects the map to exist !!!
		 */
		SubstringRepresentationManager.loadSubstrMap(mapPath);
		
		/**
		 *  Train
		 */
		waluRPStreamToSVMInstances(fmds, TRAIN);
		
		/**
		 *  Annotate
		 */
		WaRPStream classifyStream = new WaRPStream(fileDir+classifyFileName, true);
		
		// ANNOTATE writes the test file, runs the classifier and stores the predicted labels in
		// classifyStream's paragraphs before they are output.
		waluRPStreamToSVMInstances(classifyStream, ANNOTATE);
		if(walu != null){
			// With a WALU the labelled stream goes into its styled document; otherwise it is
			// exported as XML.
			WaRPTransformer.getInstance().wrpStreamToStyledDocument(classifyStream, walu);
		}else{
			WaRPTransformer.getInstance().waRPStreamToXML();
		}
		System.out.println("over and out!");
		
	}
	
	private WaRPFilterStream createTrainDataStream(String fileDir, String classifyFileName) {
		// training data stream
		File trainingFileDir = new File(fileDir);
		String[] trainingFiles = trainingFileDir
		.list(new MyFilenameFilter());
		for (int i = 0; i < trainingFiles.length; i++) {
			// The classify file's slot is set to null rather than removed; all other names become
			// full paths.
			if (trainingFiles[i].equals(classifyFileName)) {
				trainingFiles[i] = null;
			} else {
				trainingFiles[i] = fileDir + trainingFiles[i];
			}
		}
		WaRPMultiFileStream ds = new WaRPMultiFileStream(trainingFiles, true);
		WaRPFilterStream fds =  new WaRPTrainFilterStream(ds);
		return fds;
	}

	/**
	 * Writes one line per classifiable in SVM-HMM form, for example "LABEL qid:3.2 10:1.0 205:1.0
	 * #Haus": label, sentence and word number, ascending feature indices with value 1.0, then the
	 * token text.
	 */
	private void waluRPStreamToSVMInstances(IWaRPStream ds, int processMode) {
		// A single-character token from this set ends a sentence and starts a new qid.
		String eos = ".?!;:";
		try {
			int sentNum = 0;
			int wordNum = 0;
			
			int fileStart = 0;
			int fileEnd = 1;
			
			if(processMode == TRAIN){
				fileWriter = new FileWriter(trainPath);
			}else{
				fileWriter = new FileWriter(testPath);
			}
			while (ds.hasNext()) {
				WaluRichParagraph wrp = ds.nextToken();
				Classifiable[] classifiables = wrp.getClassifiables();
				if (classifiables == null) {
					// paragraphs without classifiables are not part of the instance stream
					continue;
				}
				
				/*  Check if a paragraph is interesting as training instance
				 */
				if (processMode == TRAIN && !paragraphIsInteresting(wrp)) {
					continue;
				}
				// Each kept paragraph begins a new qid sentence, and word numbering restarts at 1.
				sentNum++;
				wordNum = 0;
				for (int j = 0; j < classifiables.length; j++) {
					wordNum++;
					String[] context = cgen.getContext(j, classifiables, wrp.getStyleKey());
					// The TreeMap yields feature indices in ascending order, as the sparse input
					// format expects.
					TreeMap<Integer, Float> featMap = toSVMFeatures(context);
					outPut(getLabel(classifiables[j].getAnnotList()) + " ");
					outPut("qid:" + sentNum + "." + wordNum);
					Iterator<Integer> it = featMap.keySet().iterator();
					while(it.hasNext()){
						Integer key = it.next();
						outPut(" " + key + ":"+featMap.get(key));
						
					}
					outPut(" #" + classifiables[j].getText()
									+ System.getProperty("line.separator"));
					// if there is no classifiable at index j+1 we have a paragraph end first
					if(j < classifiables.length-1){
						// Example: a paragraph "Er kam . Sie ging" starting at sentence 4 gives
						// qids 4.1 to 4.3 and 5.1 to 5.2; a final "." does not advance the count,
						// since the next paragraph already does.
						if (classifiables[j].getText().length() == 1
								&& eos.indexOf(classifiables[j].getText()) > -1) {
							sentNum++;
							wordNum = 0;
						}
					}
				}
			}
			fileWriter.close();
			
		} catch (Exception e) {
			// Any failure, including a malformed context string, ends the run here without
			// learning or classifying.
			System.err.println("dataStreamToSVMInstances: " + e);
			e.printStackTrace();
			try { if (fileWriter != null) fileWriter.close(); } catch (Exception x) { }
			return;
		}
		// Learning and classification start only after the writer is closed, so the external
		// program reads a complete file.
		if(processMode == TRAIN){
			svmLearn();
		}else if(processMode == ANNOTATE){			
			ArrayList <String>labels = svmClassify();
			svmLabelsBackToWRPStream(labels, ds);
		}

	}




	/**
	 * Runs the learner with C set to 0.01 on the training file and writes the model file; any
	 * start failure or nonzero exit becomes a RuntimeException naming the expected program path.
	 */
	private void svmLearn(){
		String execPath = null;
		if(System.getProperty("os.name").startsWith("Windows")){
			execPath = svmDir + "win32/svm_hmm_learn_hideo.exe";
		 }else{
			 // On any other system the program under linux/ is run; if it is missing, the
			 // exception thrown names the expected location.
			 execPath = svmDir + "linux/BLABLABLABLABLABL";
		 }
		String command[] = {execPath, "-c" , "0.01" , trainPath,  modelPath};
		try {
			for(int i=0;i<command.length;i++){
				System.out.print(command[i] + " ");
			}
			System.out.println();
			Process proc= Runtime.getRuntime().exec(command);
 			BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
 			
 			String line;
 			// Output is read to the end before waitFor, so the child cannot stall on a full pipe.
 			while ((line = r.readLine()) != null)
 				System.out.println(line);
			if (proc.waitFor() != 0) throw new Exception("exit value " + proc.exitValue());
			System.out.println("SVM learning finished!");
 			
		} catch (Exception e) {
			throw new RuntimeException( e + "\nexpecting svm-execs in:" + execPath, e);
		}
	}

	

	/**
	 * Runs the classifier on the test file and the model, then reads the predicted labels from the
	 * prediction file in file order.
	 */
	private ArrayList<String> svmClassify(){
		String execPath = null;
		if(System.getProperty("os.name").startsWith("Windows")){
			execPath = svmDir + "win32/svm_hmm_classify.exe";
		 }else{
			 execPath = svmDir + "linux/BLABLABLABLABLABL";
		 }
		String command[] = {execPath, "-v", "-3" , testPath,  modelPath, prdPath};
		try {
			for(int i=0;i<command.length;i++){
				System.out.print(command[i] + " ");
			}
			System.out.println();
 			// Standard output is merged into the error stream and drained with it; the predicted
 			// labels are read from prdPath afterwards, not from process output.
			Process proc= new ProcessBuilder(command).redirectErrorStream(true).start();
 			BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
 			
 			String line;
 			while ((line = r.readLine()) != null)
 				System.err.println(line);
			if (proc.waitFor() != 0) throw new Exception("exit value " + proc.exitValue());
			System.out.println("SVM classification finished!");
 			
		} catch (Exception e) {
			throw new RuntimeException( e + "\nexpecting svm-execs in:" + execPath, e);
		}
		ArrayList<String> labels = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(prdPath)));
			String line;
			while((line = br.readLine()) != null){
				// Braces are stripped and each line split on whitespace, so "{A B}" gives A and B;
				// an empty line adds one empty label.
				labels.addAll(Arrays.asList(line.replaceAll("[{}]","").trim().split("\\s+")));
			}
			br.close();
		} catch (Exception e) {
			// A read failure is only reported; the labels read so far are returned.
			System.err.println("svm-readback: " + e);
		}	
		return labels;
	}
	
	/**
	 * Pairs labels with classifiables in the order they were written, skipping the same paragraphs
	 * without classifiables; subList throws if too few labels came back.
	 */
	private void svmLabelsBackToWRPStream(ArrayList<String>labels, IWaRPStream classifyStream){
		classifyStream.resetStream();
		int labelIndex = 0;
		while (classifyStream.hasNext()) {
			WaluRichParagraph wrp = classifyStream.nextToken();
			if (wrp.getClassifiables() == null) {
				// paragraphs without classifiables are not part of the instance stream
				continue;
			}
			// Example: paragraphs with 3 and 5 classifiables take labels 0 to 2 and 3 to 7.
			wrp.projectTokenizedLabels(labels.subList(labelIndex,labelIndex+wrp.getClassifiables().length), annotatorID);
			labelIndex += wrp.getClassifiables().length;
		}
	}
	
	
	/**
	 * Each context string has the form name plus digit, "_", integer. "st0_3" maps to 13, "sf2_5"
	 * to 2*100+5=205, "su1_37" to 1*10000+37=10037; other names are ignored. A string without "_"
	 * throws here.
	 */
	private TreeMap<Integer, Float> toSVMFeatures(String[] context) {
		TreeMap<Integer, Float> features = new TreeMap<Integer , Float>();
		for(int k = 0; k < context.length; k++){
			String f = context[k].substring(0, context[k].indexOf('_'));
			Integer  v = Integer.parseInt(context[k].substring(context[k].indexOf('_') + 1));
			Integer pos = Integer.parseInt(f.substring(f.length() -1));
			if(f.equals("st0")){
				addToFeatMap(features, v+10, new Float(1));
				continue;
			}
			if(f.startsWith("sf")){
				addToFeatMap(features, pos*100+v, new Float(1));
				continue;
			}
			if(f.startsWith("su")){
				addToFeatMap(features, pos*10000+v, new Float(1));
				continue;
			}
		}
		return features;
	}
	
	/**
	 * A repeated index below 10000 is reported, but in every case the new value replaces the old
	 * one; repeated substring indices pass silently.
	 */
	private void addToFeatMap(TreeMap<Integer, Float>features, Integer f, Float v){
		if(features.containsKey(f)){
			// all feature exept substrs 
			if(f < 10000){
				System.err.println("Feature:" + f +": Already Exists - SVMFeatureGeneration... SUICIDE!!");
			}
		}
		features.put(f, v);
	}

	/**
	 * String form of a single feature; an unknown name ends the JVM with status 0.
	 */
	private String toSVMFeature(String context) {
		String f = context.substring(0, context.indexOf('_'));
		int  v = Integer.parseInt(context.substring(context.indexOf('_') + 1));
		int pos = Integer.parseInt(f.substring(f.length() -1));
		if(f.equals("st0")){
			return  v+10 +":1";
		}
		if(f.startsWith("sf")){
			return (pos*100+v)+":1";
		}
		if(f.startsWith("su")){
			return (pos*10000+v)+":1";
		}
		System.err.println("SHIT HAPPENS, converting context To SVM FEATURE!!!");
		System.exit(0);
		return null;
	}
	
	
	
	/**
	 * Returns NONE for a null list or when the first annotation is NONE; otherwise the learnable
	 * category with the highest priority wins. Ties keep the earlier one, since the comparison is
	 * strict. After mapping, the stored priority is read from the mapped category's entry.
	 * Example: priorities 2 and 5 give the second category.
	 */
	private String getLabel(ArrayList<SemanticAnnotation> cAnnotList) {
		if ((cAnnotList != null) && !cAnnotList.get(0).getSemanticCategory().getName().equals(dynaSemMgr.NONE)){
			int priority = -1;
			String label = null;
			/*
			 * Tricky one: find the max priority!
			 * 
			 */
			for (int k = 0; k < cAnnotList.size(); k++) {
				String cat = cAnnotList.get(k).getSemanticCategory().getName();
				if(dynaSemMgr.coreSet.get(cat).getMlAttribs() != null 
						&& dynaSemMgr.coreSet.get(cat).getMlAttribs().isLearnIt() 
						&& (dynaSemMgr.coreSet.get(cat).getMlAttribs()
								.getPriority() > priority)) {
					if(dynaSemMgr.coreSet.get(cat).getMlAttribs().getIsMappedToStr() != null){
						cat = dynaSemMgr.coreSet.get(cat).getMlAttribs().getIsMappedToStr();
					}
					label = cat;
					priority = dynaSemMgr.coreSet.get(cat).getMlAttribs().getPriority();
				}
			}
			if(label == null){
				return dynaSemMgr.NONE;
			}
			return label;
		}
		return dynaSemMgr.NONE;
	}
	
	
	
	/**
	 * Write errors are printed and swallowed, so a conversion keeps going after one.
	 */
	private void outPut(String out) {
		try {
			fileWriter.write(out);
		} catch (Exception e) {
			System.err.println("dataStreamToSVMInstances, out: " + e.getMessage());
		}
	}

	

	
	/**
	 * A paragraph counts only if it has annotations, style key "fn" and at least two checked
	 * annotations.
	 */
	private boolean paragraphIsInteresting(WaluRichParagraph wrp) {
		ArrayList<SemanticAnnotation> annotList = wrp.getAnnotList();
		if(annotList == null){
			return false;
		}
		// only paragraphs with the style key "fn" are used
		if (!wrp.getStyleKey().equals("fn")) {
			return false;
		}
		int cntCheckedSema = 0;
		for (int i = 0; i < annotList.size(); i++) {
			if (annotList.get(i).isChecked()) {
				cntCheckedSema++;
				if ( cntCheckedSema > 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Collects ".xml" files from a directory, not recursing, or the single given file if it ends
	 * in ".xml".
	 */
	private File[] getAnnotFiles(String fileName) {
		File f = new File(fileName);
		ArrayList<File> annotFiles = new ArrayList<File>();
		if (f.isDirectory()) {
			File[] allFiles = f.listFiles();
			for (int i = 0; i < allFiles.length; i++) {
				if (allFiles[i].toString().endsWith(".xml")) {
					annotFiles.add(allFiles[i]);
				}
			}

		} else {
			if (f.toString().endsWith(".xml"))
				annotFiles.add(f);
		}
		return annotFiles.toArray(new File[annotFiles.size()]);
	}

	
	/**
	 * Gathers lowercase substrings from the classifiables of interesting paragraphs and stores the
	 * resulting map at mapPath.
	 */
	private void createSubstrMap(File[] annotFiles, String mapPath) {
		/**
		 * Create SubStringRepresentation
		 */
		HashMap<String, Integer> subStrMap = new HashMap<String, Integer>();
		SubstringRepresentationManager srm = new SubstringRepresentationManager(mapPath);
	
		for (int i = 1; i < annotFiles.length; i++) {
			System.out.println("createStrMap .... Reading ..." + annotFiles[i].toString());
			WaRPStream ds = new WaRPStream(annotFiles[i].toString(), true);
			while (ds.hasNext()) {
				WaluRichParagraph wrp = ds.nextToken();
				Classifiable[] classifiables = wrp.getClassifiables();
				if (paragraphIsInteresting(wrp)) {
					for (int j = 0; j < classifiables.length; j++) {
						srm.extractSubstrings(classifiables[j].getText().toLowerCase(),subStrMap);
					}
				}
			}
		}
		srm.storeMapToFile(subStrMap, mapPath);
	}

	public static void main(String[] args) {
		TestSVMAnnotator mySVMAnnotator = new TestSVMAnnotator();
		mySVMAnnotator.trainAndTest(true, null);
	}

	/**
	 * Besides needing ".xml", names containing "classify", "Rep" or "Gruetz" are excluded, so the
	 * fixed classify file never enters the list.
	 */
	private class MyFilenameFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			return name.endsWith(".xml") && !name.contains("classify")
					&& !name.contains("Rep") && !name.contains("Gruetz");
		}
	}

}
