/*
 * Trains and applies a cascade of binary SVM classifiers, one per entry of catsToAnnotateAr, over
 * the classifiables of paragraph streams. trainAndTest builds a training stream from several XML
 * files and a classification stream from one file. For each stream, cascadedInstanceCreation
 * builds one sparse feature map per instance, writes the maps to a shared temporary file as "label
 * index:value" lines, and runs external svm_learn and svm_classify programs. After each category,
 * its scores are written back into the feature maps of each instance and its neighbours, so later
 * categories learn from earlier ones. Training must run first, because it writes the substring map
 * and the per-category models that the annotation pass reads.
 */
package de.dalnovo.cl.wikinger.annotators.verticalAnnotLearner;

import de.dalnovo.cl.wikinger.annotators.AnnotatorListMatchWaRP;
import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.annotators.SubstringRepresentationManager;
import de.dalnovo.cl.wikinger.annotators.maxent.WALUContextGenerator_V0;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaRPFilterStream;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class VerticalAnnotLearner {

	/**
	 * Turns a classifiable and its neighbours into context strings, which toSVMFeatures parses
	 * into numeric keys.
	 */
	WALUContextGenerator_V0 cgen;
	
	/*** PATH-SETTINGS */
	String lDir = WaluProperties.getProps().getLocalDir();
	/**
	 * All files live under the local directory. With the default prefix, the substring map is
	 * exp/x.map, the instance file is exp/x.tmp and the scores go to exp/x.prd. Models are named
	 * per category, e.g. exp/xPERSON.model.
	 */
	String svmDir = lDir + "svmbin/svmperf/";
	String expDir = lDir + "exp/";
	String expPrefix = "x";
	String mapPath = expDir+expPrefix+".map";
	String tmpFile = expDir+expPrefix+".tmp";
	String prdPath = expDir+expPrefix+".prd";
	String modelPath = expDir+expPrefix+".model";
	
	/**
	 * Annotator id under which projected labels are attached to paragraphs in the annotation pass.
	 */
	String annotatorID = "svm_";
	
	/**
	 * Shared by assignLabelAndPrintFeatureStream and outPut. It is reopened on tmpFile for each
	 * category, so each run of the SVM tools sees only the current category's instances.
	 */
	Writer fileWriter;
	
	SemCatManagerDynamic dynaSemMgr;
	
	/**
	 * Order matters: category i is trained and classified with the score features of categories 0
	 * to i-1 already in the feature maps. Its own index becomes the last digits of its score
	 * feature keys.
	 */
	String[] catsToAnnotateAr = {
			"ABGETRENNTER_NAMENSBESTANDTEIL",
			"ROLLE",
			"GKPE", 
			"PERSON", 
			"ORGANISATION", 
			"BIOGRAPHISCHES_EREIGNIS"
		};
	HashMap<String, String> catsToAnnotateMap = null;
	 
	
	/**
	 * In TRAIN mode only instances near checked annotations are used and models are learned. In
	 * ANNOTATE mode every classifiable is an instance and labels are projected.
	 */
	final static int ANNOTATE = 0;
	final static int TRAIN = 1;
	
	
	public VerticalAnnotLearner() {
		cgen = new WALUContextGenerator_V0();
		dynaSemMgr = SemCatManagerDynamic.getInstance();
		createCatsToAnnotateMap();
	}
	
	/**
	 * Replaces the default category list before the map is built, so the cascade runs over the
	 * given names in their given order.
	 */
	public VerticalAnnotLearner(String[] catsToAnnotate) {
		this.catsToAnnotateAr = catsToAnnotate;
		cgen = new WALUContextGenerator_V0();
		dynaSemMgr = SemCatManagerDynamic.getInstance();
		createCatsToAnnotateMap();
	}
	
	/**
	 * Each listed category is stored mapping to itself.
	 */
	private void createCatsToAnnotateMap(){
		catsToAnnotateMap  = new HashMap<String, String>();
		for (int i = 0; i < catsToAnnotateAr.length; i++)
			catsToAnnotateMap.put(catsToAnnotateAr[i], catsToAnnotateAr[i]);
		Iterator<String> iter = dynaSemMgr.coreSet.keySet().iterator();
		while (iter.hasNext()) {
			String mapped = dynaSemMgr.coreSet.get(iter.next()).getMlAttribs().getIsMappedToStr();
			if( mapped != null && catsToAnnotateMap.containsKey(mapped)){
				catsToAnnotateMap.put(mapped, catsToAnnotateMap.get(mapped));
			}
		}
	}
	
	
	/**
	 * Trains on every accepted XML file in testXML/all except Aschoff3.xml, then classifies that
	 * file. When walu is non-null, it receives the annotated stream as a styled document.
	 */
	public void trainAndTest(boolean createNewStrMap, WALU walu ){
		String classifyFileName = "Aschoff3.xml";
		String fileDir = lDir + "testXML/all/";
		
		//Create Train-Stream
		WaRPFilterStream trainStream = createTrainDataStream(fileDir, classifyFileName);
		
		cascadedInstanceCreation(trainStream, TRAIN);
		
		WaRPStream classifyStream = new WaRPStream(fileDir+classifyFileName, true); //true - contains preannotations
		
		cascadedInstanceCreation(classifyStream, ANNOTATE);
		if(walu != null)
			WaRPTransformer.getInstance().wrpStreamToStyledDocument(classifyStream, walu);	
	}
	
	
	/**
	 * Training rewrites the substring map from this stream and resets the stream before features
	 * are built. Annotation only loads the map left by the last training pass.
	 */
	private void cascadedInstanceCreation(IWaRPStream ds, int processMode){
		if(processMode == TRAIN){
			createSubstrMap(ds, mapPath);
			ds.resetStream();
		}
		SubstringRepresentationManager.loadSubstrMap(mapPath);
		ArrayList<TreeMap<Integer, Float>> featureStream=createBasicFeatureStream(ds, processMode);
		
		System.out.println("NbrOfInst:" + featureStream.size() );
		//Now the Stacked-Learning
		for (int i = 0; i < catsToAnnotateAr.length; i++) {
			// For each category: write labelled instances to tmpFile, learn a model in TRAIN mode,
			// classify the same file, then push the scores into featureStream for the next
			// category. In TRAIN mode the model scores its own training instances.
			assignLabelAndPrintFeatureStream(ds, featureStream, processMode, catsToAnnotateAr[i]);
			if(processMode == TRAIN)
				svmLearn(catsToAnnotateAr[i]);
			ArrayList<Float> predictions = svmClassify(catsToAnnotateAr[i]);
			updateStreams(predictions, ds, featureStream, processMode, catsToAnnotateAr, i);
		}
	}
	
	
	/**
	 * Walks the stream with the same skipping as createBasicFeatureStream, so svmInstIdx indexes
	 * the same instance in predictions and in featureStream. Changing the filter in one of these
	 * walks but not the others misaligns them.
	 */
	private void updateStreams(ArrayList<Float> predictions, IWaRPStream ds, ArrayList<TreeMap<Integer, Float>> featureStream, int processMode, String[] cats, int annotatorPos){
		ds.resetStream();
		ArrayList<String> labels = new ArrayList<String>();
		
		// A score of zero or more counts as the category, and a negative score as NONE; e.g.
		// scores 0.4 and -1.2 for PERSON give PERSON, NONE.
		if(processMode == ANNOTATE){
			for (int i = 0; i < predictions.size(); i++)
				if(predictions.get(i) >= 0 )
					labels.add( cats[annotatorPos]);
				else{
					labels.add(dynaSemMgr.NONE);
				}
		}
		int svmInstIdx = 0;
		int posInSequence=-1;
		while(ds.hasNext()) {
			WaluRichParagraph wrp = ds.nextToken();
			Classifiable[] classifiables = wrp.getClassifiables();
			if(classifiables == null){
				posInSequence=-1;
				continue;
			}
			// In ANNOTATE mode every classifiable is an instance, so this paragraph's labels are
			// the next classifiables.length entries starting at svmInstIdx.
			if(processMode == ANNOTATE)
				wrp.projectTokenizedLabels(labels.subList(svmInstIdx, svmInstIdx+wrp.getClassifiables().length), annotatorID);
			
			
			for (int warpIdx = 0; warpIdx < classifiables.length; warpIdx++) {
				//During training only consider classifiables with annotations
				if( processMode == TRAIN && !isPartOfTrainingData(classifiables,warpIdx)  ){
					posInSequence=-1;
					continue;
				}
				
				posInSequence++;
				// Score feature keys are 2000+pos*100+annotatorPos. With annotatorPos 3 (PERSON by
				// default), instance 5 stores its own score under 2003, instance 4 gets it under
				// 1903 and instance 6 under 2103. Offsets run from -3 to 3, giving keys from 1700
				// to 2300 plus the index.
				int pos = 0;
				//Example for window size of 3 and labels l1 l2 l3 l4 l5
				//	l1 l2 l3 l4 l5-------
				//	---l1 l2 l3 l4 l5---- ...
				addToFeatMap(featureStream.get(svmInstIdx),2000+pos*100+annotatorPos, predictions.get(svmInstIdx) );
								
				
				// Each instance's own prediction is also written into up to three preceding
				// instances, bounded by the start of the stream and of the paragraph.
				for (pos = -1; pos >= -3 && (svmInstIdx+pos) >= 0 && (warpIdx+pos) >= 0  && (processMode == ANNOTATE || isPartOfTrainingData(classifiables,warpIdx+pos)) ; pos--)
					addToFeatMap(featureStream.get(svmInstIdx+pos),2000+pos*100+annotatorPos, predictions.get(svmInstIdx) );
				
				// Mirror of the backward pass: the prediction goes into up to three following
				// instances, bounded by the prediction count and the paragraph length. In TRAIN mode
				// both passes require the neighbour to qualify as training data.
				for (pos = 1; pos <= 3 && (svmInstIdx+pos) < predictions.size() && (warpIdx+pos) < classifiables.length  && (processMode == ANNOTATE || isPartOfTrainingData(classifiables,warpIdx+pos)) ; pos++)
					addToFeatMap(featureStream.get(svmInstIdx+pos),2000+pos*100+annotatorPos, predictions.get(svmInstIdx) );						
				
				// Only counted instances advance the index, matching the order of lines in tmpFile
				// and of the scores.
				svmInstIdx++;
			}
		}

	}
	
	/**
	 * Writes one line per instance to tmpFile: a target of 1 or -1 in TRAIN mode (from
	 * isCatToAnnotate) or 0 in ANNOTATE mode, then index:value pairs, then the classifiable text
	 * after #. Exceptions are printed and the method returns normally.
	 */
	private void assignLabelAndPrintFeatureStream(IWaRPStream ds, ArrayList<TreeMap<Integer, Float>> featureStream, int processMode, String catToAnnotate) {
		try {
			fileWriter = new FileWriter(tmpFile);
			ds.resetStream();
			int featStrIdx = 0;
			while(ds.hasNext()) {
				WaluRichParagraph wrp = ds.nextToken();
				Classifiable[] classifiables = wrp.getClassifiables();
				if(classifiables == null)
					continue;
				for (int warpIdx = 0; warpIdx < classifiables.length; warpIdx++) {
					//During training only consider classifiables with annotations
					if( processMode == TRAIN && !isPartOfTrainingData(classifiables,warpIdx)  )
						continue;
					
					if(processMode == TRAIN){
						if( isCatToAnnotate(classifiables[warpIdx].getAnnotList(), catToAnnotate) )
							outPut("1 ");
						else
							outPut("-1 ");
					}else{
						outPut("0 ");
					}
 
					// TreeMap iteration yields feature indices in ascending order.
					Iterator<Integer> it = featureStream.get(featStrIdx).keySet().iterator();
					while (it.hasNext()) {
						Integer key = it.next();
						outPut(" "+key+":"+featureStream.get(featStrIdx).get(key) );
					}
					outPut(" #"+classifiables[warpIdx].getText());
					outPut(System.getProperty("line.separator"));
					featStrIdx++;
				}
			}
			fileWriter.close();
		} catch (Exception e) {
			System.err.println("dataStreamToSVMInstances: " + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the list-match annotator over the whole stream first, then builds one feature map per
	 * instance from cgen's context. The list position is the instance index used by all later
	 * passes.
	 */
	private ArrayList<TreeMap<Integer, Float>> createBasicFeatureStream(IWaRPStream ds, int processMode){
		ArrayList<TreeMap<Integer, Float>> featureStream = new ArrayList<TreeMap<Integer, Float>>();
		ds.resetStream();
		
		AnnotatorListMatchWaRP annoLiMa  = AnnotatorListMatchWaRP.getInstance();
		annoLiMa.annotate(ds, annoLiMa.annotatorID, true, false);
		
		ds.resetStream();
		while(ds.hasNext()) {
			WaluRichParagraph wrp = ds.nextToken();
			Classifiable[] classifiables = wrp.getClassifiables();
			if(classifiables == null)
				continue;
			for (int warpIdx = 0; warpIdx < classifiables.length; warpIdx++) {
				//During training only consider classifiables with annotations
				if( processMode == TRAIN && !isPartOfTrainingData(classifiables,warpIdx)  ){
					continue;
				}
				String[] context = cgen.getContext(warpIdx, classifiables, wrp.getStyleKey());
				featureStream.add(toSVMFeatures(context));
				
			}
		}
		return featureStream;
	}
	
	//Here we need Training-Data
	private boolean isPartOfTrainingData(Classifiable[] classifiables, int cPos){
		// An instance qualifies when it or an immediate neighbour carries a checked annotation;
		// e.g. a checked annotation only at index 3 makes indices 2, 3 and 4 training instances.
		for(SemanticAnnotation sema :classifiables[cPos].getAnnotList()){
			if(sema.isChecked())
				return true;
		}
		if( (cPos-1) >= 0){
			for(SemanticAnnotation sema :classifiables[cPos-1].getAnnotList()){
				if(sema.isChecked())
					return true;
			}
		}
		if( (cPos+1)  < classifiables.length){
			for(SemanticAnnotation sema :classifiables[cPos+1].getAnnotList()){
				if(sema.isChecked())
					return true;
			}
		}
		return false;
	}		
		
	
	
		
	private void svmLearn(String cat){
		String execPath = null;
		
		// Picks the executable by OS name; any name not starting with Windows uses the linux
		// subdirectory.
		if(System.getProperty("os.name").startsWith("Windows"))
			execPath = svmDir + "windows/svm_learn.exe";
		else execPath = svmDir + "linux/BLABLABLABLABLABL";
		
		// Reads the instances from tmpFile and writes this category's model, the file svmClassify
		// later reads.
		String[] cmd = {execPath, tmpFile, expDir+expPrefix+cat+".model"};
		try{
			for (int i = 0; i < cmd.length; i++)
				System.out.print(cmd[i] + " ");
			System.out.println();
			// The tool's standard output is echoed. A non-zero exit code or a launch failure
			// becomes a RuntimeException naming the expected executable path.
			Process proc = Runtime.getRuntime().exec(cmd);
			BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = r.readLine()) != null) {
			  System.out.println(line);
			}
			if (proc.waitFor() != 0) throw new Exception("exit value " + proc.exitValue());
			System.out.println("SVM learning finished!");
		}catch (Exception e){throw new RuntimeException(e+"\nexpecting svm-execs in:"+execPath, e);}
	}
	
	
	/**
	 * Classifies tmpFile with this category's model, then reads prdPath, one float score per line
	 * in tmpFile order.
	 */
	private ArrayList<Float> svmClassify(String cat){
		String execPath = null;
		
		if(System.getProperty("os.name").startsWith("Windows"))
			execPath = svmDir + "windows/svm_classify.exe";
		else execPath = svmDir + "linux/BLABLABLABLABLABL";
		String[] cmd = {execPath, "-v","-3", tmpFile, expDir+expPrefix+cat+".model", prdPath};
		
		try{
			for (int i = 0; i < cmd.length; i++)
				System.out.print(cmd[i] + " ");
			System.out.println();
			// Standard output is merged into the error stream, so both are drained here.
			Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line;
			while ((line = r.readLine()) != null) {
			  System.err.println(line);
			}
			if (proc.waitFor() != 0) throw new Exception("exit value " + proc.exitValue());
			System.out.println("SVM classification finished!");
		}catch (Exception e){throw new RuntimeException(e+"\nexpecting svm-execs in:"+execPath, e);}

		ArrayList<Float> predictions = new ArrayList<Float>();
		BufferedReader br;
		String line;
		try {
			// A read or parse failure is only printed, so the returned list holds the scores read
			// before it.
			br = new BufferedReader(new FileReader(new File(prdPath)));
			while ((line = br.readLine()) != null)
				predictions.add(new Float(line));
			br.close();
		} catch (Exception e) {
			System.err.println("svm-readback: " + e);}
		return predictions;
	}
	
	
	/**
	 * Each context string is a name ending in a position digit, an underscore, then a value. E.g.
	 * st0_3 gives key 13, sf2_7 gives 207 and su1_45 gives 10045, all with value 1. Names matching
	 * none of st0, sf or su are dropped, and a name not ending in a digit makes parseInt throw.
	 */
	private TreeMap<Integer, Float> toSVMFeatures(String[] context){
		TreeMap<Integer, Float> features = new TreeMap<Integer, Float>();
		for (int k = 0; k < context.length; k++) {
		    String f = context[k].substring(0,context[k].indexOf('_'));
		    Integer v = Integer.parseInt(context[k].substring(context[k].indexOf('_')+1));
		    Integer pos = Integer.parseInt(f.substring(f.length()-1));
		    if(f.equals("st0")){
		    	addToFeatMap(features, v+10,new Float(1));
		    }else if (f.startsWith("sf")){
			    addToFeatMap(features, pos*100+v,new Float(1));
		    }else if (f.startsWith("su")){
		    	addToFeatMap(features, pos*10000+v ,new Float(1));
		    }
		}
		return features;
	}
	
	/**
	 * A key under 10000 that already exists prints a warning, yet the new value still replaces the
	 * old one. Keys of 10000 and above, from the su features, are replaced silently.
	 */
	private void addToFeatMap(TreeMap<Integer, Float> features, Integer f, Float v){
    	if(features.containsKey(f) && f < 10000 )
    		System.err.println("Feature:"+ f +": Already Exists - SVMFeatureGeneration... SUICIDE!!");
    	features.put(f,v);
	}
	
	/**
	 * Matches when an annotation's category name, or the name it is mapped to in the dynamic
	 * manager's core set, equals catToAnnotate; a null list never matches.
	 */
	private boolean isCatToAnnotate(ArrayList<SemanticAnnotation> cAnnotList, String catToAnnotate){
		if(cAnnotList == null)
			return false;
		for(int k = 0; k < cAnnotList.size(); k++){
			if(cAnnotList.get(k).getSemanticCategory().getName().equals(catToAnnotate))
				return true;	
			String map = dynaSemMgr.coreSet.get(cAnnotList.get(k).getSemanticCategory().getName()).getMlAttribs().getIsMappedToStr();
			if(map != null && map.equals(catToAnnotate) )
				return true;	
		}
		return false;
	}
	
	/**
	 * Writes to the writer opened by assignLabelAndPrintFeatureStream; a failed write is printed
	 * and skipped.
	 */
	private void outPut(String out) {
		try {
			fileWriter.write(out);
		} catch (Exception e) {
			System.err.println("dataStreamToSVMInstances, out: " + e.getMessage());
		}
	}
	
	/**
	 * Accepts .xml files whose names contain neither classify nor Rep.
	 */
	private class MyFilenameFilter implements FilenameFilter{
		public boolean accept(File dir, String name) {
			return name.endsWith(".xml") && !name.contains("classify") && !name.contains("Rep");
		}
	}
	
	/**
	 * Collects the accepted files in fileDir except classifyFileName and reads them as one
	 * preannotated stream behind WaRPTrainFilterStream.
	 */
	private WaRPFilterStream createTrainDataStream(String fileDir, String classifyFileName){
		File trainingFileDir = new File(fileDir);
		String[] files = trainingFileDir.list(new MyFilenameFilter());
		
		ArrayList<String> trainingFiles = new ArrayList<String>();
		int tPos=0;
		for (int i = 0; i < files.length; i++){
			if(! files[i].equals(classifyFileName))
					trainingFiles.add(fileDir+files[i]);
		}

		WaRPStream ds = new WaRPStream( trainingFiles.toArray(new String[trainingFiles.size()]), true);
		WaRPFilterStream fds = new WaRPTrainFilterStream(ds);
		return fds;
	}
	
	
	/**
	 * Runs svm_learn alone for category HOSELADE on the current tmpFile, writing
	 * exp/xHOSELADE.model.
	 */
	public static void main(String [] args){
		VerticalAnnotLearner mySVMAnnotator = new VerticalAnnotLearner();
		mySVMAnnotator.svmLearn("HOSELADE");
		System.out.println("ditit");
	}
	

	
	
    /**
     * Lowercases the text of each training instance and passes it to
     * SubstringRepresentationManager, then stores the collected map at mapPath for
     * cascadedInstanceCreation to load.
     */
    public void createSubstrMap(IWaRPStream ds, String mapPath){
    	ds.resetStream();
    	HashMap<String, Integer> subStrMap = new HashMap<String, Integer>();
		while(ds.hasNext()) {
			WaluRichParagraph wrp = ds.nextToken();
			Classifiable[] classifiables = wrp.getClassifiables();
			if(classifiables == null)
				continue;
			for (int j = 0; j < classifiables.length; j++) {
				//During training only consider classifiables with annotations
				if( isPartOfTrainingData(classifiables,j)  ){
				SubstringRepresentationManager.extractSubstrings( classifiables[j].getText().toLowerCase(),subStrMap);
				}
			}
		}
		SubstringRepresentationManager.storeMapToFile(subStrMap, mapPath );
	}
    
	/**
	 * Counts and prints the instances a pass would produce, using the same filter as
	 * createBasicFeatureStream, so the count matches the NbrOfInst figure for the same stream and
	 * mode.
	 */
	private void zaehlen(IWaRPStream ds,int processMode){
		int cnt = 0;
    	ds.resetStream();
				while(ds.hasNext()) {
					WaluRichParagraph wrp = ds.nextToken();
					Classifiable[] classifiables = wrp.getClassifiables();
					if(classifiables == null)
						continue;
					for (int warpIdx = 0; warpIdx < classifiables.length; warpIdx++) {
						//During training only consider classifiables with annotations
						if( processMode == TRAIN && !isPartOfTrainingData(classifiables,warpIdx)  ){
							continue;
						}
						cnt++;
					}
				}
		System.out.println(cnt);
    } 
}
