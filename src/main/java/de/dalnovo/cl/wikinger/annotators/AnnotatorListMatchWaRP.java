package de.dalnovo.cl.wikinger.annotators;

import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.IWaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*Purpose:
 * holds the lexicon and adds list-based annotations to the SemanticAnnotation -list
 * 
 * gets lists used as lexicon  
 * the lexicon - entries are stored as words combined with spaces,  
 * every prefix of an entry is kept as a key as well (with a null value)
*/


public class AnnotatorListMatchWaRP
{		
	/**
	 * Maps each lowercased-except-first phrase to its categories; a key with a null value is only
	 * a prefix of a longer entry and ends no match itself.
	 */
	private HashMap<String, ArrayList<ListItemDescriptor>> lexicon;

	// tokenizer used as a local instance
	private Tokenizer tokenizer;

	// get a reference to the Semantic Categories - manager
	private SemCatManagerDynamic dynaSemMgr;
	
	/**
	 * Used both to read and to write list files, so stored lists round-trip in the same charset.
	 */
	private String encoding = "UTF-8";

	/**
	 * Separates an entry from its trust value on a list line, as in "Kommission für
	 * Zeitgeschichte::3"; the parsing in readListEntriesFromFile assumes this is two characters
	 * long.
	 */
	private String trustValueDelim = "::";
	
	private static AnnotatorListMatchWaRP instance = null;

	public String annotatorID = "list";

	/**
	 * Set by addItem and cleared after every import or store prompt; storeLists and
	 * storeListMatcherOnRequest write only while it is true.
	 */
	public  boolean changed = false;
	
	/**
	 * Category name to the first list file read for it; storeLists writes a category back there,
	 * or to "<category>.txt" when it has no entry.
	 */
	private HashMap<String, String> filesToStore;


	 /** 
	  * @return number of keys in the lexicon, 0 if there is no lexicon
	  */
	 public int getNbrOfLexiconEntries()
	 {
	 	if (lexicon != null)
			return lexicon.size();
		else
	 		return 0;
	 }
	 
	 /**
	  * Pending edits are offered for saving first, since the lexicon is cleared and read again
	  * from the list files.
	  */
	 public void reloadListMatcher()
	 {
	   if (this.changed)
		 {
		   storeListMatcherOnRequest();
		 }

		 this.lexicon.clear();
		 importListFiles(WaluProperties.getProps().getListIndex());
	}
	 
	/** Singleton - delivers the reference to the only instance of AnnotatorListMatchWaRP
	 * @return AnnotatorListMatchWaRP
	 */
	public static synchronized AnnotatorListMatchWaRP getInstance()
	 {
		 if(instance == null)
		 {
			 instance = new AnnotatorListMatchWaRP();
		 }
		 return instance;
	 }

		
	/**
	 * Private so that getInstance is the only way in; the lexicon is filled from the list index
	 * during construction.
	 */
	private AnnotatorListMatchWaRP() 
	{	
		lexicon = new HashMap<String, ArrayList<ListItemDescriptor>>();
		
		//get a reference to the Semantic Categories - manager
		this.dynaSemMgr = SemCatManagerDynamic.getInstance();
				
		//tokenizer is used as a local instance
		this.tokenizer = Tokenizer.getInstance();

		importListFiles(WaluProperties.getProps().getListIndex());
	}


	/**
	 * Loads the lexicon and prints whether a few fixed phrases and their prefixes are keys.
	 */
	public static void main(String[] args) 
	{ 
		AnnotatorListMatchWaRP alm = AnnotatorListMatchWaRP.getInstance();
		alm.doIt(); 
	  }
	
	// computes list-based annotations and combines them with regex-based date-time annotations
	public ArrayList<SemanticAnnotation> annotate(IWaRPStream ds, String annotatorID, boolean annotateTimeAndDate, boolean guiCall) 
	{
		// used for displaying new annotations in WaRP, if called by gui; exclusive set (contains only new annotations of
		// that call); in contrast, the WaluRichParagraph objects have 'status' annotations  	        
		ArrayList<SemanticAnnotation> annotationsToDisplay = null;
                
  	if (guiCall) 
			annotationsToDisplay = new ArrayList<SemanticAnnotation>();		
        
		while (ds.hasNext()) 
		{ 	
			// will be concatenated with existing annotations of the Walu-Rich-Paragraph
			ArrayList<SemanticAnnotation> newAnnotations = new ArrayList<SemanticAnnotation>();;

                        WaluRichParagraph wrp = ds.nextToken();
			// Empty paragraphs yield no tokens and no annotations.
			if (wrp.getParagraph().length()<1) continue;

			// check if tokens where created 
                        if (wrp.getClassifiables() == null) 
                        {
                        	// create them
				wrp.createClassifiables(this.tokenizer);
				// skip the paragraph if still no tokens are available
				if (wrp.getClassifiables() == null) continue;
                        }		
			
			// if not a gui-call: drop unchecked old annotations which belong to this annotator
			if (!guiCall)
			 if (wrp.getAnnotList()!=null) 
			  for (int i=0;i<wrp.getAnnotList().size();i++)
				if (!wrp.getAnnotList().get(i).isChecked())
				 if (wrp.getAnnotList().get(i).getAnnotator().equals(annotatorID)) 
				 {
					// Removing shifts later items down, so the index is stepped back to look at
					// the element that moved into slot i.
					wrp.getAnnotList().remove(i);
					i--;
				 }

			// lexicon lookup: starting at each token, the phrase is extended token by token
			// as long as it is a key of the lexicon; every complete entry found yields annotations

			StringBuilder sb;

			// startT/endT index tokens, startC/tempC index characters in the paragraph; the
			// character offsets are kept in step by adding token lengths and skipping whitespace,
			// so tokens must be the paragraph text minus whitespace, in order.
			int startT=0, endT=0, startC=0, tempC=0;

			// iterates over all tokens of the walurichparagraph
			while (startT<wrp.getClassifiables().length) 	
			{ 					
				// whitespace characters will be skipped ...
                                while (startC<wrp.getParagraph().length()) { if (Character.isWhitespace(wrp.getParagraph().charAt(startC))) {startC++;continue;} break; }
				
				// the word to be matched
				sb = new StringBuilder(toLowerCaseExceptFirst(wrp.getClassifiables()[startT].getText()));
				endT = startT;
				tempC = startC;

				// one iteration is one phrase
				while (this.lexicon.containsKey(sb.toString()) && (endT<wrp.getClassifiables().length) )
				{
					// aktueller Ende-Offset
					tempC += wrp.getClassifiables()[endT].getText().length();
				 	// add to annotation list

					if (lexicon.get(sb.toString())!=null)
					 for (ListItemDescriptor descr : this.lexicon.get(sb.toString()))  
					  if (descr.trustValue>=0) 
					   newAnnotations.add(new SemanticAnnotation(wrp.getParagraph().substring(startC,tempC).replaceAll("\\s+", " "), // single space 
					            			                     descr.semCat,
					            			                     startC,tempC, null, annotatorID,false));

					// skip following whitespaces
					while (tempC<wrp.getParagraph().length()) { if (Character.isWhitespace(wrp.getParagraph().charAt(tempC))) {tempC++;continue;}break;}

					// add next word to the search - phrase-string for hash-lookup
					++endT;
					// At the last token the phrase stays unchanged, and the loop condition on endT
					// ends the scan.
					if (endT<wrp.getClassifiables().length)
					{
						sb.append(" ");
						sb.append(toLowerCaseExceptFirst(wrp.getClassifiables()[endT].getText()));
				    }
				} // while a word starting at pos startT in the paragraph is recognized in the lexicon
		
				// schritt zur nächsten Position - im paragraph, beim Annotieren

				startC += wrp.getClassifiables()[startT].getText().length();
				startT++;
			} // while pointer startT is in range

			// new date-time annotations are searched and 
			// will be concatenated with existing annotations of the Walu-Rich-Paragraph annotation, later on
			if (annotateTimeAndDate) newAnnotations.addAll(DefaultAnnotator.regexDate(wrp.getParagraph(),annotatorID));

			// a method of WaluRichParagraph is called and the new matches are added to the existing ones
			if (newAnnotations.size()>0) 
			{
				// The regex date annotations are handed over together with the list matches under
				// the same annotator ID.
				wrp.addAutomaticAnnotations(newAnnotations, annotatorID, true); // append
				
				// only the new annotations of that call are displayed in the user-interface
				if (guiCall) 
				 annotationsToDisplay.addAll(newAnnotations);		 			
			}
		
			// make the offsets relative to the begin of the document (for correct displaying in WaRP)
			if (wrp.getAnnotList()!=null) 
			 if (guiCall)
			  for (int i=0;i<wrp.getAnnotList().size();i++)
			  { 
				  // Only on a GUI call do paragraph-relative offsets get shifted by the paragraph
				  // offset; every annotation in the list is shifted in the same pass.
				  wrp.getAnnotList().get(i).setOffset(wrp.getOffset()+wrp.getAnnotList().get(i).getOffset());		
			 	  wrp.getAnnotList().get(i).setEnd(wrp.getOffset()+wrp.getAnnotList().get(i).getEnd());	
			  }

		
		} // while stream not empty
		
    // Null unless guiCall is true.
    return annotationsToDisplay; // not null only for a gui-call
  }

	
	/**
	 * Reads the XML list index: one listDirectory element gives the base directory, and each list
	 * element gives a category and a file name relative to that directory. Lists whose category is
	 * not in the core set are skipped.
	 */
	private void importListFiles(String listIndex) {
		File indexFile = new File(listIndex);	
		// prepare hashmap to store list-file-names	
        this.filesToStore = new HashMap<String,String>();		
        try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// external entities are not resolved
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(indexFile);
			doc.getDocumentElement().normalize();

			//get path to lists
			Element el = (Element) doc.getElementsByTagName("listDirectory").item(0);
			String listDir = el.getAttribute("dir");

			// A relative directory is resolved against the local directory by plain string
			// concatenation, so the configured local directory must end in a separator.
			if (!(new File(listDir).isAbsolute()))
				listDir=WaluProperties.getProps().getLocalDir()+listDir;
            if (!(new File(listDir).exists()))
            {
            	JOptionPane.showMessageDialog(null, 
            			"File Not Found  -  ListMatcher's List Directory:\n" +
            			listDir+
            			"\nConsider ReConfiguration of   "+listIndex +"\nand Reload the ListMatcher", 
            			"Missing Configuration Files",
            			JOptionPane.ERROR_MESSAGE); 
            	this.changed = false;
            	return;  
            }
			
			//get filenames	
			NodeList listOfInterestingNodes = doc.getElementsByTagName("list");
			for (int s = 0; s < listOfInterestingNodes.getLength(); s++) {

				Element element = (Element) listOfInterestingNodes.item(s);
				String cat = element.getAttribute("category");
				// Also plain concatenation, so the list directory value must end in a separator.
				String filePath = listDir + element.getAttribute("file");

				//only if cat in semcat - database
				if (this.dynaSemMgr.checkIfPartOfCoreSet(cat)){
					//does file exist?
					if (!(new File(filePath).exists())){
						//seems repairable: 
						//if a listMatcher is in use, it should not be stopped because of this
						JOptionPane.showMessageDialog(null, 
								"File \""+ filePath +"\"\nor the Category (\""+cat+"\")specified in Your ListIndex-File\n"+ listIndex +
								"\nwas not found and will be ignored!\n"+
								"\nConsider ReConfiguration of   "+listIndex +"\nand Reload the ListMatcher", "Config Error",JOptionPane.ERROR_MESSAGE); 
					}
					else {

						//put reference to list-file in filesToStore hashmap
						if (!this.filesToStore.containsKey(cat))
							this.filesToStore.put(cat, filePath);

						// read List entries into the lexicon
						readListEntriesFromFile(cat, filePath);
					}
				}
			}
		}
		catch (Exception e) {
			System.err.println(e);
			JOptionPane.showMessageDialog(null,"Corrupt or Missing Config File:\n"+ 
					WaluProperties.getProps().getAnnotatorFile(),
					"Config Error",JOptionPane.ERROR_MESSAGE);
		}
		// Cleared even after a failed parse, because entries read before a failure came from the
		// files and are not user edits.
		this.changed = false;
	}

	/**
	 * Adds one entry, or updates its trust value if the entry already has this category. For
	 * "Kommission für Zeitgeschichte" the keys "Kommission", "Kommission für" and "Kommission für
	 * zeitgeschichte" are created, and only the last one gets a descriptor list. A negative trust
	 * value keeps the entry but annotate never emits it.
	 */
	public void addItem(String item, String semCat, int trustValue) 
	{  
	    // do not add to the ListMatcher-Category (NONE) nor Regex-Only-Cats
	 if (this.dynaSemMgr.coreSet.get(semCat).getMlAttribs().isRegexOnly() || semCat.equals(this.dynaSemMgr.NONE)) return;
		
	  // Set before the item is checked, so a rejected call still marks the lexicon as changed.
	  this.changed = true;
		
		String parts[];
		
				parts = tokenizer.tokenizeListItems(item);
				
            	// lowercase all tokens but the first
				for (int i = 0; i < parts.length; ++i)
					parts[i] =  toLowerCaseExceptFirst(parts[i]); 
				
				// every prefix of the entry becomes a key
				String concat = parts[0];
				for (int i = 0; i < parts.length; ++i)
				{			 	
			        // Existing keys are kept, so a prefix that is itself a full entry keeps its
			        // descriptor list.
			        if (!this.lexicon.containsKey(concat)) this.lexicon.put(concat,null);
				 
				    if (i<parts.length-1) concat += " "+parts[i+1];				 										
				}
				
				if (this.lexicon.get(concat)==null)
				{
					ArrayList<ListItemDescriptor> arl = new ArrayList<ListItemDescriptor>();
					arl.add(new ListItemDescriptor(semCat, trustValue));					
					this.lexicon.put(concat,arl);
				} 
				else 
				{
					// if the category is already registered, its trustValue will be overwritten-
					// there is only one trustValue for each word&category 
					for (ListItemDescriptor descr : this.lexicon.get(concat))
					{
						if (descr.semCat.getName().equals(semCat))
						{
							descr.setTrustValue(trustValue);  // aktualisieren des trustValue: no new entry but refreshs old entry
							return;
						}
					} // for

					this.lexicon.get(concat).add(new ListItemDescriptor(semCat, trustValue)); // entry already in lexicon ... so add new category
				}
	} //end adding an item

	
 private void readListEntriesFromFile(String cat, String filePath) 
 {
	try 
		{
            FileInputStream inputStream = new FileInputStream(filePath);
            Reader reader = new InputStreamReader(inputStream, this.encoding);
            
		    BufferedReader listReader = new BufferedReader(reader);
			String line;
			
            while ((line = listReader.readLine()) != null)
			{
				line = line.trim();				
								
				// Lines shorter than two characters after trimming, including empty ones, are
				// ignored.
				if (line.length() < 2) continue;
								
				// an optional trustValue follows the delimiter; a line whose trust value is no number is reported and skipped
				if (line.indexOf(this.trustValueDelim)>-1) 
				 try { addItem(line.substring(0,line.indexOf(this.trustValueDelim)), cat, new Integer(line.substring(line.indexOf(this.trustValueDelim)+2))); }
				 catch (NumberFormatException e) { System.out.println(e + " in list file " + filePath); }
				else 
				 addItem(line, cat, 0);

			}
			listReader.close();
		}
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}                                                             
 }
		
   	
   /**
    * One category and its trust value for a lexicon entry; each entry holds at most one descriptor
    * per category name.
    */
   private class ListItemDescriptor
   {
   	public SemCatManagerDynamic.SemCat semCat;
    public int trustValue;

    public ListItemDescriptor(String semCatStr, int trustValue) 
    {
      this.semCat = AnnotatorListMatchWaRP.this.dynaSemMgr.getAnnotationType(semCatStr);
      this.trustValue = trustValue;
    }
    
    public int getTrustValue()
    {
    	return trustValue;
    }
    
    public void setTrustValue(int trustValue)
    {
    	this.trustValue = trustValue;
    }
   } // listItemDescriptor
 
	
	public void doIt() 
	{
		StringBuilder phrase = new StringBuilder("KOMMISSION");
		if (this.lexicon.containsKey(phrase.toString()))
		{
		 System.out.print("isThere:" + phrase);
		 if (this.lexicon.get(phrase.toString())!=null)
		 {
		  System.out.print(this.lexicon.get(phrase.toString()).get(0));
		 }
		} 		 
		 else
		 System.out.print("nop:" + phrase);
				
		phrase.append(" FÜR");
		if (this.lexicon.containsKey(phrase.toString()))
		{
		 System.out.print("isThere:" + phrase);
		 if (this.lexicon.get(phrase.toString())!=null)
		 { 
		  System.out.print(this.lexicon.get(phrase.toString()).get(0));
		 }
		} 		 
		 else
		 System.out.print("nop:" + phrase);
		
		phrase.append(" ZEITGESCHICHTE");
		if (this.lexicon.containsKey(phrase.toString()))
		{
		 System.out.print("isThere:" + phrase);
		 if (this.lexicon.get(phrase.toString())!=null)
		 {
		  System.out.print(this.lexicon.get(phrase.toString()).get(0));
		 }
		} 		 
		 else
		 System.out.print("nop:" + phrase);

	}
	
	
  public String storeLists() 
  { 
	 boolean stored = true;
	 // Fewer than 10 keys counts as too small to store, and that count includes prefix-only keys.
	 if (this.changed && !(this.lexicon.size()<10))  // there must be at least 10 entries, so that a list will be saved
	 {
	 Iterator<String> catIterator = this.dynaSemMgr.coreSet.keySet().iterator();
	 
	 while (catIterator.hasNext()) 
	 {
		String currentCat = catIterator.next();
		ArrayList<String> list = new ArrayList<String>();		
			// all entries ...
		Iterator<String> lexIterator = this.lexicon.keySet().iterator();
		  while (lexIterator.hasNext())
		  {
			String item = lexIterator.next();
			// ... that match the current category ...
			if (this.lexicon.get(item)!=null)
			 for (int i=0; i<this.lexicon.get(item).size();i++)
		     {
				// Entries are written under every category they belong to; prefix-only keys with
				// null values are never written.
				if (this.lexicon.get(item).get(i).semCat.getName().equals(currentCat))
				{
			      int x;
			      // ... add to temporary list (which will be written to a file afterwards)
				  if ((x=this.lexicon.get(item).get(i).trustValue)!=0)
							list.add(item  + this.trustValueDelim + new Integer(x).toString());
				  else
				    list.add(item);
			    }
		     }
		  }
			
		if (list.size()>0)
		{
			if (this.filesToStore.get(currentCat)!=null) 
			  stored &= writeList(list, this.filesToStore.get(currentCat), currentCat); 
			else 
			  stored &= writeList(list, currentCat + ".txt", currentCat);
		}
	  }
	  if (!stored) return " ListMatcher did not store - writing a list file failed!";
	  return " Stored " + this.lexicon.size() + " items";
	 } 
	 else
		 return " ListMatcher did not store - no new entries or less than 10 items!";
  }

 private boolean writeList(ArrayList<String> cList, String path, String cSemCat) 
 { 
	 String newLine = System.getProperty("line.separator");
	 
	 try (Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), encoding)))
	 {
		 for (int i=0; i<cList.size();i++)	
		 {    // Write text to the file 
			  out.write(cList.get(i));
              // newline
			  out.write(newLine);
	     }	     
		 return true;
	 } 
	 catch (Exception e) { System.out.println(e + " ListMatcher.storeLists"); return false; }
 }

  public void storeListMatcherOnRequest()
  {
	  if (this.changed)
	  {
		Object[] options = { "YES", "NO" };
    	
  	int n = JOptionPane.showOptionDialog(null, 
  			"Dou you want to save the modifications of the ListMatcher?" +
        "\n\nClick YES to save your modifications"+
        "\nClick NO to leave the ListMatcher unchanged"+
        "\n",
        "Message",
        JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, 
        null, options, options[0]);

		// Index 0 is the "YES" option; closing the dialog returns -1, and changed is still cleared
		// afterwards.
		if (n==0) this.storeLists();
	  }
	  this.changed = false;
  }

	 // lowercase all characters but the first
	 private String toLowerCaseExceptFirst(String w) 
	 { 
		// The first character keeps its case, so "Kommission" and "kommission" are different keys.
		// An empty string throws here.
		return String.valueOf(w.charAt(0))+w.substring(1).toLowerCase();
	 }

}
