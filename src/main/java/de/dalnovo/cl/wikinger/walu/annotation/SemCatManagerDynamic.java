package de.dalnovo.cl.wikinger.walu.annotation;

import de.dalnovo.cl.wikinger.walu.WaluProperties;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Apparently this is a Singleton class! 
 * Manages the semantic categories together with their GUI styles and ML-specific attributes.
 *
 */
public class SemCatManagerDynamic{
	/*** properties of the singleton class ***/
	//the instance of the Singleton class
	private static SemCatManagerDynamic instance = null;
	
	//a category can have several properties: a name, a style info, and ML-specific properties
	public HashMap<String,SemCat> coreSet = new HashMap<String,SemCat>();
	
	/**
	 * Sorted by style id, so the fallback assignment in loadAndStyleCoreSet hands out free styles
	 * in ascending id order.
	 */
	private TreeMap<String,CatStyle> styleSet = new TreeMap<String,CatStyle>(); //links style-id to the 
																				//concrete style	
	private HashMap<String,MLAttributes> setOfMLAttribs = new HashMap<String,MLAttributes>(); //links cats to their
																				//concrete ML-properties
	
	private HashMap<String,String> mappedCats = new HashMap<String,String>(); //maps alias names of categories
																				//to the category they are
																				//to be treated as
	public final String NONE = "NONE";
	
	
	/**
	 * main method for debugging of basic functionalities independent from GUI
	 */
	public static void main(String[] args){
		// Prints each category with its ML attributes, in HashMap order, which is not file order.
		SemCatManagerDynamic man = SemCatManagerDynamic.getInstance();
		
		Iterator<String> it = man.coreSet.keySet().iterator();
		while(it.hasNext()){
			String cat;
			System.out.println((cat = it.next()) + "\t__" + man.coreSet.get(cat).getMlAttribs());
		}
	}
	
	/**
	 * constructor
	 * -> Loads basic config files
	 * Should be called implicitly by getInstance()
	 */
	private SemCatManagerDynamic(){
		//reads the available style sets from xml document
		this.loadStyleSet(WaluProperties.getProps().getStyleFile(), this.styleSet);
		
		//reads the available categories from xml document 
		this.loadAndStyleCoreSet(WaluProperties.getProps().getCatFile());
		
		//reads the attributes for the ML-annotator
		this.mapMLAttributesToCoreSet(WaluProperties.getProps().getAnnotatorFile());
		
		
		
	}

	/**
	 * Main method to access the singleton
	 */
	public static SemCatManagerDynamic getInstance(){
		// Creates the instance on first use only; later calls return the same object, so the
		// config files are read once.
		if(instance == null){
			instance = new SemCatManagerDynamic();
		}
		return instance;
	}
	
	/*** other methods***/
	/**
	 * returns whether the given category name (or alias) is part of the active set of categories,
	 * shows an error dialog otherwise
	 */
	public boolean checkIfPartOfCoreSet(String catName){
		// Accepts either a real category name or an alias, matching what getAnnotationType
		// resolves.
		if(!this.coreSet.containsKey(catName) && !this.mappedCats.containsKey(catName)){
			JOptionPane.showMessageDialog(null, "Current file contains the category \"" + catName + "\" not covered\n" +
					"by the category set of current annotation project\n\n" +
					"modify or switch annotation project!", "Configuration Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}else{
			return true;
		}
		
	}
	
	/**
	 * Replaces any earlier ML attributes, so it can be called again with another annotator file.
	 */
	public void mapMLAttributesToCoreSet(String filePath){
		this.setOfMLAttribs.clear();
		this.getMLAttribsFromXML(filePath);
		
		Iterator<String> it = this.coreSet.keySet().iterator();
		while(it.hasNext()){
			String cat;
			MLAttributes mlAttribs;
			// Categories without an entry in the file get default attributes, so after this every
			// category in coreSet has non-null ML attributes.
			if( (mlAttribs = this.setOfMLAttribs.get(cat = it.next())) != null){
				this.coreSet.get(cat).setMlAttribs(mlAttribs);
			}else{
				this.coreSet.get(cat).setMlAttribs(new MLAttributes());
			}
		}
	}
	
	/**
	 * returns the color for the given category name
	 */
	public Color getColor(String name){
		// The name must be a real category name, not an alias; an unknown name throws a
		// NullPointerException.
		return this.coreSet.get(name).getGuiAttribs().getColor();
	}
	
	/**
	 * returns the color for the given category object
	 */
	public Color getColor(SemCat semCat){
		return semCat.getGuiAttribs().getColor();
	}
	
	/**
	 * Only to be called if string is available,
	 * otherwise, the full annotationType-object should be used
	 */
	public SemCat getAnnotationType(String name){
		// Aliases resolve one level only; an alias whose target is missing from coreSet yields
		// null.
		if(this.coreSet.containsKey(name)){
			return this.coreSet.get(name);
		}else if(this.mappedCats.containsKey(name)){
			return this.coreSet.get(this.mappedCats.get(name));
		}else {
			return null;
		}
	}
	
	/**
	 * not implemented, does nothing
	 */
	public void setAnnotationSet(ArrayList<String[]> arrayL){
	}
	
	
	
	
	
	
	
	/*** components of the singleton class ***/
	/**
	 * inner class that bundles all properties of a semantic category
	 */
	public class SemCat{
		/**
		 * Each SemCat starts without style and ML attributes; the loaders fill them in afterwards.
		 */
		private String name; //the name of the category in the xml file
		private String preferredStyleId; //the id of the preferred style
		private CatStyle guiAttribs; //the style sheet of the semantic category
										//inferred from the labeled id in the cat-xml file
		private MLAttributes mlAttribs; //the ML-attributes of the category
										//inferred from cat-name from the annotator file
		
		public SemCat(String name, String id){
			this.name = name;
			this.preferredStyleId = id;
			this.guiAttribs = null;
			this.mlAttribs = null;
		}
		
		
		/**
		 * getter and setter methods
		 */
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public MLAttributes getMlAttribs() {
			return mlAttribs;
		}

		public void setMlAttribs(MLAttributes attributes) {
			this.mlAttribs = attributes;
		}

		public CatStyle getGuiAttribs() {
			return guiAttribs;
		}

		public void setGuiAttribs(CatStyle display) {
			this.guiAttribs = display;
		}

		
	}
	
	/**
	 * inner class to bundle the ML-relevant attributes of the category
	 * to be called via Cat.getMlAttribs().getPriority()
	 *
	 */
	public class MLAttributes{
		private boolean learnIt = false;			//shall this category be 
											//incorporated in the learnin process
		private boolean useAsFeat = false;		//true if this category can serve
											//as an feature for the classifier of 
											//other categories	
		private String isMappedToStr = null;
		/**
		 * Null until a priority is read from the annotator file; the setter takes an int, so it
		 * cannot set it back to null.
		 */
		private Integer priority = null;	//priority for an annotation-class

		/**
		 * getter and setter methods
		 */
		public boolean isLearnIt() {
			return learnIt;
		}

		public void setLearnIt(boolean isLearnt) {
			this.learnIt = isLearnt;
		}

		public boolean isUseAsFeat() {
			return useAsFeat;
		}

		public void setUseAsFeat(boolean useAsFeat) {
			this.useAsFeat = useAsFeat;
		}
		public String getIsMappedToStr() {
			return isMappedToStr;
		}
		
		public void setIsMappedToStr(String isMappedToStr) {
			this.isMappedToStr = isMappedToStr;
		}
		
		public String toString(){
			return "learnIt:" + this.learnIt + " useAsFeat:" + this.useAsFeat + " isMappedTo:" + this.isMappedToStr + " priority:" + this.priority;
		}

		public Integer getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}
		
		
		/**
		 * Defaults to 0, which is also what an unparsable featId value becomes.
		 */
		private int featId;
		private boolean regexOnly = false;
		
		public int getFeatId() {
			return featId;
		}

		public void setFeatId(int featId) {
			this.featId = featId;
		}
		public boolean isRegexOnly() {
			return this.regexOnly;
		}
		
		public void setRegexOnly(boolean regexOnly) {
			this.regexOnly = regexOnly;
		}
		 
		
		
	}
	

	
	
	/**
	 * inner class to bundle gui-attributes of category
	 * to be called via Cat.getGuiAttribs().isVisible() 
	 *
	 */
	public class CatStyle{
		private Color color;
		private String hotKey;
		private boolean visible = true;
		private boolean leftList = true;
		/**
		 * Ensures a style is given to at most one category.
		 */
		private boolean isAssigned = false; //indicates whether the style is assigned to a category already
		
		public CatStyle(Color color, String hotKey, boolean visible, boolean leftList){
			this.color = color;
			// A null hot key stays null here, but getHotKey() still returns "" for it.
			if(hotKey != null){
				this.hotKey = hotKey;
			}
			this.visible = visible;
			this.leftList = leftList;
		}
		
		/**
		 * getter and setter methods
		 */
		public Color getColor() {
			return color;
		}
		public String getHotKey() {
			if(this.hotKey == null){
				return "";
			}else{
				return hotKey;
			}
			
		}
		public boolean isLeftList() {
			return leftList;
		}
		
		public void setLeftList(boolean leftList) {
			this.leftList = leftList;
		}
		
		public boolean isVisible() {
			return visible;
		}
		public void setColor(Color color) {
			this.color = color;
		}
		public void setHotKey(String hotKey) {
			this.hotKey = hotKey;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		public boolean isAssigned() {
			return isAssigned;
		}

		public void setAssigned(boolean isAssigned) {
			this.isAssigned = isAssigned;
		}
		
	}

	private void loadStyleSet(String styleFile, TreeMap<String,CatStyle> styleSet) {

		try {

			File fXmlFile = new File(styleFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			// Each style element needs an id and a color given as "r,g,b" decimal integers, each 0
			// to 255; for example "255,0,0" gives pure red.
			NodeList listOfInterestingNodes = doc.getElementsByTagName("style");
			
			for (int s = 0; s < listOfInterestingNodes.getLength(); s++) {
				String id = null;
				Color color = null;
				String hotKey = null;
				boolean visible = true, leftList = true;

				Element element = (Element) listOfInterestingNodes.item(s);
				
				id = element.getAttribute("id");
				
				String[] farbe = element.getAttribute("color").split(",");
				// Fewer than three parts or a non-number throws; the catch shows a dialog, and
				// styles read before that point are kept.
				color = new Color(new Integer(farbe[0]), new Integer(farbe[1]), new Integer(farbe[2]));
				
				// A hidden style is also kept off the left list, whatever visibleLeftList says.
				if( element.getAttribute("visible") != null && element.getAttribute("visible").equalsIgnoreCase("false")){
					visible = false; leftList = false;
				}
				if( element.getAttribute("visibleLeftList") != null && element.getAttribute("visibleLeftList").equalsIgnoreCase("false")){
					leftList = false;
				}
				// DOM returns "" for a missing attribute, so styles without hotKey end up with an
				// empty hot key.
				if( element.getAttribute("hotKey") != null ){
					hotKey = element.getAttribute("hotKey");
				}
				
				styleSet.put(id, new CatStyle(color, hotKey, visible, leftList));
			}
		} catch (Exception e) {
			System.err.println(e);
			JOptionPane.showMessageDialog(null, "Corrupt, OutOfDate or Missing Config File:\n" + WaluProperties.getProps().getStyleFile() + "\n\n" + WaluProperties.epitaph, "Config Error", JOptionPane.ERROR_MESSAGE);
		}
	}	
	
	/**
	 * loads the categories of the specified xml file into the coreSet and assigns their styles
	 */
	private void loadAndStyleCoreSet(String catFile) {
		// Aliases in mappedCats are not cleared here, so they accumulate over reloads.
		this.coreSet.clear();	//safety measure, in case this coreSet is to get reinitialized
		
		try {

			File fXmlFile = new File(catFile);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);

			doc.getDocumentElement().normalize();

			NodeList listOfInterestingNodes = doc.getElementsByTagName("category");
			
			for (int s = 0; s < listOfInterestingNodes.getLength(); s++) {

				Element element = (Element) listOfInterestingNodes.item(s);

				String catName = element.getAttribute("name");
				String styleId = element.getAttribute("prefStyle");
				
				SemCat semCat = new SemCat(catName, styleId);
				// Only the first category asking for a style gets it; later ones with the same
				// prefStyle fall back to a free style below.
				if(this.styleSet.containsKey(styleId) && ! this.styleSet.get(styleId).isAssigned){ //if valid style-id and style not already assigned
					semCat.setGuiAttribs(this.styleSet.get(styleId));
					this.styleSet.get(styleId).setAssigned(true);
				}
				this.coreSet.put(catName, semCat);
				
				//check whether the other attributes (e.g. alias names) are valid attributes
				String attr, val;
				for(int i = 0; i < element.getAttributes().getLength(); i++){
					attr = element .getAttributes().item(i).getNodeName();
					val = element .getAttributes().item(i).getNodeValue();
					
					// Attribute names are compared case-insensitively; anything besides name,
					// prefStyle and alias ends the process.
					if(attr.equalsIgnoreCase("name") || attr.equalsIgnoreCase("prefStyle")){	//if general attribs, just go ahead
						continue;
					}else if(attr.equalsIgnoreCase("alias")){
						// Only one alias attribute per element is possible in XML, so a category
						// has at most one alias from a single file.
						this.mappedCats.put(val, catName);
					}else{
						System.err.println("SEMCATMGR - UNSUPPORTED ATTRIBUTE: " + attr + " with VALUE:" + val + " IN: " + catFile + "\n\n" + WaluProperties.epitaph);
						System.exit(1);
					}
				}
				
				
			}
			
			//check whether each category has a style, otherwise assign a non-assigned style
			String key, sKey;
			Iterator<String> it = this.coreSet.keySet().iterator();
			while(it.hasNext()){
				// Runs after all categories are read, so preferred styles take precedence over
				// fallback assignment.
				if(this.coreSet.get(key = it.next()).guiAttribs == null){	//cat without style
					//look for a style that has not been assigned yet
					Iterator<String> iterStyle = this.styleSet.keySet().iterator();
					while(iterStyle.hasNext()){
						if( (! this.styleSet.get( (sKey = iterStyle.next())).isAssigned)){
							this.coreSet.get(key).setGuiAttribs(this.styleSet.get(sKey));
							this.styleSet.get(sKey).setAssigned(true);
							break;
						}
					}
					
					// Running out of styles only warns; that category keeps a null style, and
					// getColor on it then throws.
					if(this.coreSet.get(key).guiAttribs == null){
						JOptionPane.showMessageDialog(null, "Too few styles!" +
								"Create new ones in " + WaluProperties.getProps().getStyleFile(), "Config Error", JOptionPane.ERROR_MESSAGE);	
					}
				}
			}
				
				
			
		} catch (Exception e) {
			System.err.println(e);
			JOptionPane.showMessageDialog(null, "Corrupt or Missing Config File:\n" + WaluProperties.getProps().getCatFile()
					+ "\n\n" + WaluProperties.epitaph, "Config Error", JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
	/**
	 * loads the ML attributes of the categories from the specified xml file
	 */
	private void getMLAttribsFromXML(String filePath){
		try {

			File fXmlFile = new File(filePath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(fXmlFile);
			
			doc.getDocumentElement().normalize();

			// Each mlAttribute element needs a cat attribute; a repeated cat replaces the
			// attributes read before it.
			NodeList listOfInterestingNodes = doc.getElementsByTagName("mlAttribute");
			
			String attr, val;
			for (int s = 0; s < listOfInterestingNodes.getLength(); s++) {

				Element element = (Element) listOfInterestingNodes.item(s);
				String cat = element.getAttribute("cat");
				this.setOfMLAttribs.put(cat, new MLAttributes()); 
				
				for(int i = 0; i < element.getAttributes().getLength(); i++){
					attr = element .getAttributes().item(i).getNodeName();
					val = element .getAttributes().item(i).getNodeValue();
					
					if(attr.equalsIgnoreCase("cat")){
						//if general attribs, just go ahead
						continue;
					}else if(attr.equalsIgnoreCase("isLearnt")){
						// Only the exact value "true" (any case) switches learning on; other
						// values leave it false.
						if(val.equalsIgnoreCase("true")){
							this.setOfMLAttribs.get(cat).setLearnIt(true);
						}
					}else if(attr.equalsIgnoreCase("mapTo")){
						this.setOfMLAttribs.get(cat).setIsMappedToStr(val);
					}else if(attr.equalsIgnoreCase("priority")){
						// A non-numeric priority throws out of the loop; the catch shows a dialog
						// and the remaining elements are not read.
						this.setOfMLAttribs.get(cat).setPriority(new Integer(val));
					}else if(attr.equalsIgnoreCase("useAsFeat")){
						if(val.equalsIgnoreCase("true")){
							this.setOfMLAttribs.get(cat).setUseAsFeat(true);
						}
					}else if(attr.equalsIgnoreCase("featId")){
						// An unparsable featId falls back to 0 instead of aborting the load.
						int x = 0;
						
						try{
							x = Integer.parseInt(val);
						}catch(Exception e){
							
						}
						
						this.setOfMLAttribs.get(cat).setFeatId(x);
					}else if(attr.equalsIgnoreCase("isRegexOnly")){
						// The attribute's presence alone enables regex-only mode; its value is
						// ignored.
						this.setOfMLAttribs.get(cat).setRegexOnly(true);
					}else{
						// Any unknown attribute ends the whole process with exit code 1.
						System.err.println("SEMCATMGR - UNSUPPORTED ATTRIBUTE: " + attr + " with VALUE:" + val + " IN: " + filePath);
						System.exit(1);
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e);
			JOptionPane.showMessageDialog(null, "Corrupt or Missing Config File:\n" + WaluProperties.getProps().getAnnotatorFile()
					+ "\n\n" + WaluProperties.epitaph, "Config Error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the learnable category names joined with "; " including a trailing one, e.g. "PER;
	 * LOC; ", or "" if none.
	 */
	public String countCatsToLearn(){
		Iterator<String> it = this.coreSet.keySet().iterator();
		String learn = "";
		String cat;
		MLAttributes mlAttribs;
		while(it.hasNext()){
			// Only categories listed in the annotator file are checked; the defaults added for the
			// others never set learnIt.
			if( (mlAttribs = this.setOfMLAttribs.get(cat = it.next())) != null){
				if(mlAttribs.isLearnIt()){
					learn += (cat + "; ");
				}
			}
		}
		
		return learn;
	}

}
