/*
 * Loads documents in two formats. openTextFile reads a line-based, pipe-separated file, whose
 * sections are set off by "###Annotation" and "###Daten" markers, into a list of Tokens. The
 * openXMLFile overloads all delegate to the six-argument version. That version streams the XML
 * written by ExportFile, inserts paragraph text and styles into a JTextPane and/or collects them
 * as AttributedParagraphs, and registers each markup element with the SemAnnotManager, turning
 * paragraph-relative offsets back into document offsets. Categories are resolved through the
 * SemCatManagerDynamic singleton fetched in the constructor.
 */
package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.annotation.SemAnnotManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.textentities.Token;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class OpenFile {
	/**
	 * Looked up once in the constructor; every markup's semCat is resolved against it.
	 */
	SemCatManagerDynamic dynaSemMgr;
	
	public OpenFile(){
		dynaSemMgr = SemCatManagerDynamic.getInstance();
	}
	
	/**
	 * On an IOException the message is printed and the tokens read so far are returned.
	 */
	public ArrayList<Token> openTextFile(String textpath){
		boolean space = true;
		ArrayList<Token> toksV = new ArrayList<Token>();	
		String line;
		ArrayList<String[]> annotTypes = new ArrayList<String[]>();
		String[] eingabe = new String[4];
		int cnt = 0;		
		try {
			BufferedReader f = new BufferedReader(new FileReader(textpath));
				// Lines before the "###Annotation" marker are only printed. The first two loops
				// stop only on their markers, so the file is expected to contain both.
				while(! (line = f.readLine()).equals("###Annotation")){
					System.out.println("erste "+line);
				}
				while(! (line = f.readLine()).equals("###Daten")){
					// Annotation-type lines are split on '|' and kept unless their second field is
					// "None".
					eingabe = line.toString().split("[|]");
					if(! eingabe[1].equals("None"))
						annotTypes.add(eingabe);
				}
				while( ( line = f.readLine() ) != null) {
					eingabe = line.split("[|]");
					// The space flag is true only when a third field exists and equals "true".
					if(eingabe.length > 2 && eingabe[2].equals("true"))
						space = true;
					else
						space = false;
					try{
						if(eingabe[3].equalsIgnoreCase("#BR"))
							eingabe[3] = "\n";
					}catch(Exception e){System.out.println(line +" last entry "+ (toksV.isEmpty() ? "" : toksV.get(toksV.size()-1).getText())); continue;}
					// Fields are annotation type, style, space flag and text, with "#BR" turned
					// into a line break; a line without all four is reported and skipped.
					toksV.add(cnt++,new Token(eingabe[0], eingabe[1], space, eingabe[3])); }
		  f.close();
		} catch (IOException e) {
			System.out.println("Fehler beim Einlesen der Textdatei: " + textpath+" :: "+ e);
		}
		return toksV;

	}
	
	/**
	 * Maps the xml content to the document.
	 * 
	 * @param filePath              - the xml file to read
	 * @param pane                  - the pane to manipulate
	 * @param docStyleHash          - the predefined styles to set for paragraphs
	 * @param semAnnotManager       - the manager of annotations to extend
	 * @param connectWithRepository
	 * 
	 * @return status of the loading operating (TODO: so far only local vs repositorylocal used)
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 */
	public String openXMLFile(String filePath, JTextPane pane, HashMap<String, SimpleAttributeSet> docStyleHash, SemAnnotManager semAnnotManager,
			boolean connectWithRepository) throws XMLStreamException, FileNotFoundException  {
		// Pane-only variant: no paragraph list is collected.
		return openXMLFile(filePath, pane, null, docStyleHash, semAnnotManager, connectWithRepository);
	}
	
	
	/**
	 * Stub method: 
	 * Load an XML file into a List of WaluRichParagraphs.
	 * 
	 * @param inputFilePath
	 * @param attributedParagraphs
	 * @param docStyleHash
	 * @param semAnnotManager 
	 * @return
	 */
	public String openXMLFile(String inputFilePath, 
			ArrayList<WaluRichParagraph> attributedParagraphs, 
			HashMap<String, SimpleAttributeSet> docStyleHash, SemAnnotManager semAnnotManager ) {
		
		try {
			// Passes null for both the pane and the paragraph list, so only the annotations reach
			// semAnnotManager. Their offsets stay as written because no paragraph start is
			// recorded. Any exception is printed and turned into the returned status.
			return openXMLFile(inputFilePath,null, null, docStyleHash, semAnnotManager, false);
		} catch(Exception e) {
			System.err.println(e);
			return "NOT READY YET";
		}
	}
	
	/**
	 * This method opens (parses) xml file regarding the current document <code>doc</code>.
	 * 
	 * @param filePath
	 * @param pane
	 * @param paragraphs
	 * @param docStyleHash
	 * @param semAnnotManager
	 * @return
	 * @throws XMLStreamException
	 * @throws FileNotFoundException
	 */
	public String openXMLFile(String filePath, JTextPane pane, ArrayList<AttributedParagraph> paragraphs, HashMap<String, SimpleAttributeSet> docStyleHash, 
				SemAnnotManager semAnnotManager, boolean connectWithRepository) throws XMLStreamException, FileNotFoundException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Coalescing delivers each run of adjacent character data as one CHARACTERS event, so a
		// paragraph's text is not split across events.
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		XMLStreamReader parser = null;
		FileInputStream in = null;
		String status ="";
		// parser is still null at this point, so the local file is always opened and the status
		// reports a local load.
		if(parser == null) { //now local XML file is used!
				in = new FileInputStream(filePath);
				parser = factory.createXMLStreamReader(in);
				status = " Local File loaded";
		} 	
		
		StringBuilder paragraphSB = new StringBuilder();
		boolean paragraphOpen = false;
		int textLength = 0;
		SimpleAttributeSet aSet = new SimpleAttributeSet();
		// Maps each paragraphID to the document offset where that paragraph starts; it is filled
		// as paragraph tags are read.
		HashMap<String,Integer> id2offset = new HashMap<String, Integer>();
		
		try {
		while (parser.hasNext()) {
			int event = parser.next();
			switch (event) {
			case XMLStreamConstants.START_ELEMENT:
				if (parser.getLocalName().equalsIgnoreCase("markup")) {
					String text = "";
					String annotator = "";
					String comment = "";
					String semCat = "";
					int end = -1;
					int offset = -1;
					boolean checked = false;
					String paragraphID = "";
					
					// Attribute order matters: paragraphID must come before offset and end for
					// them to be shifted, and ExportFile writes it in that order. Example:
					// paragraphID 3 starting at 40 with offset 2 gives 42.
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if (parser.getAttributeLocalName(i).equalsIgnoreCase("cont"))
							text = parser.getAttributeValue(i);
						else if (parser.getAttributeLocalName(i).equalsIgnoreCase("semCat"))
							semCat = parser.getAttributeValue(i);
						else if (parser.getAttributeLocalName(i).equalsIgnoreCase("comment"))
							comment = parser.getAttributeValue(i);
						else if(parser.getAttributeLocalName(i).equalsIgnoreCase("paragraphID")) {
							paragraphID = parser.getAttributeValue(i);
						}else if (parser.getAttributeLocalName(i).equalsIgnoreCase("annotator"))
							annotator = parser.getAttributeValue(i);
						else if (parser.getAttributeLocalName(i).equalsIgnoreCase("offset")) {
							offset = Integer.parseInt(parser.getAttributeValue(i));
							if(id2offset.containsKey(paragraphID))
								offset+= id2offset.get(paragraphID);
						}else if (parser.getAttributeLocalName(i).equalsIgnoreCase("end")){
							end = Integer.parseInt(parser.getAttributeValue(i));
							if(id2offset.containsKey(paragraphID))
								end+= id2offset.get(paragraphID);
						} else if (parser.getAttributeLocalName(i).equalsIgnoreCase("checked")) {
							if (parser.getAttributeValue(i).equalsIgnoreCase("true"))
								checked = true;
							else
								checked = false;
						} else {
							System.out.println("FUCK!!! UNSUPPORTED ATTRIBUTE VALUES DURING XML-IMPORT");
							// An unknown attribute on a markup element is reported and skipped.
						}
					}
						//check if there is a category for these annotations
						if(dynaSemMgr.getAnnotationType(semCat)==null) 
						JOptionPane.showMessageDialog(null, semCat + " is not a category of the current annotation project!\n" +
											"\nthe annotation of \""+text+"\" will be ignored!" +
											"\n\nReconfig "+WaluProperties.getProps().getAnnotatorFile(),
											"Error",JOptionPane.ERROR_MESSAGE);
						else
							semAnnotManager.addSemanticAnnotation(new SemanticAnnotation(
								text, 
								dynaSemMgr.getAnnotationType(semCat),
								offset, end, comment,
								annotator,
								checked),false);
				}
				
				
				// Paragraph attributes are read at fixed positions, matching the order ExportFile
				// writes them: style name at index 0, paragraphID at 1, segmentID at 2.
				if (parser.getLocalName().equalsIgnoreCase("paragraph")) {
					paragraphOpen = true;
					aSet = docStyleHash.get(parser.getAttributeValue(0));
					// The style is applied before the paragraph's text is inserted, so it holds
					// for the paragraph at the caret.
					if(pane != null) pane.setParagraphAttributes(aSet, true);
					
					if(parser.getAttributeCount()>1)
						if (parser.getAttributeLocalName(1).equalsIgnoreCase("paragraphID")) {
							// In pane mode the current document length is this paragraph's start
							// offset; in list mode textLength plays that role.
							if(pane != null) id2offset.put(parser.getAttributeValue(1), pane.getDocument().getLength());
						    if(paragraphs != null) id2offset.put(parser.getAttributeValue(1), textLength);
						}
					if(	parser.getAttributeCount()>2)
						if (parser.getAttributeLocalName(2).equalsIgnoreCase("segmentID")) {
							// The style is copied before segmentID is added, so the shared style
							// in docStyleHash stays unchanged.
							aSet = new SimpleAttributeSet(aSet);
							aSet.addAttribute("segmentID", parser.getAttributeValue(2));
							if(pane != null) pane.setParagraphAttributes(aSet, true);
						}
				}
				break;
			case XMLStreamConstants.END_ELEMENT:
				if (pane != null && parser.getLocalName().equalsIgnoreCase("paragraph")) {
					// Each closing paragraph tag inserts a line break, which starts the next
					// paragraph in the pane.
					pane.replaceSelection("\n");
					paragraphOpen = false;
				}
				if (paragraphs != null && parser.getLocalName().equalsIgnoreCase("paragraph")) {
					paragraphs.add(new AttributedParagraph(paragraphSB.toString(), aSet));
					
					// The +1 matches the line break the pane would insert, so list-mode offsets
					// equal pane-mode ones; e.g. paragraphs "Hello" and "World" start at 0 and 6.
					textLength+=paragraphSB.length() + 1; //include the line end mark
					paragraphSB.setLength(0);
					
				}
					
				break;
			case XMLStreamConstants.CHARACTERS:
				// Text is taken only once a paragraph has been opened; in pane mode paragraphOpen
				// is cleared again at each closing paragraph tag.
				if (paragraphOpen) {
					// replaceSelection inserts at the caret and leaves the caret after the new
					// text, so consecutive pieces are appended in order.
					if(pane != null) pane.replaceSelection(this.replaceXMLEntities(parser.getText()));
					if(paragraphs != null) paragraphSB.append(this.replaceXMLEntities(parser.getText()));
				}
				break;
			case XMLStreamConstants.END_DOCUMENT:
				parser.close();
				break;
			default:
				break;
			}
		}
		} finally {
			// in is always opened above, so it is closed here whether parsing ended normally or
			// threw.
			try { in.close(); } catch (IOException e) { e.printStackTrace(); }
		}
		if(pane != null) {
			StyledDocument doc = pane.getStyledDocument();
			try {
				// Removes the line break added after the last paragraph. For "ab\n" the final
				// empty paragraph starts at 3 and ends at 4, so one character at offset 2 is
				// removed.
				doc.remove(doc.getParagraphElement(doc.getLength()).getStartOffset()-1, doc.getParagraphElement(doc.getLength()).getEndOffset()-doc.getParagraphElement(doc.getLength()).getStartOffset());
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
		}
		
		return status;
	}//openXMLFile

	/**
	 * Reverses the escaping done on export; "&amp;" is replaced last so a text like "&amp;lt;"
	 * turns into "&lt;" and not "<".
	 */
	private String replaceXMLEntities(String text) {
		text=text.replaceAll("&lt;","<");
		text=text.replaceAll("&gt;",">");
		text=text.replaceAll("&quot;","\"");
		text=text.replaceAll("&apos;","'");
		text=text.replaceAll("&amp;","&");
		return text;	
	}
}
