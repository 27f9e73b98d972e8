/*
 * Saves a Swing StyledDocument and its semantic annotations. save2TFile walks the document's
 * element tree and collects one Token per styled text run, plus "#BR" tokens between paragraphs,
 * into the tokensOut field. writeXMLFile writes an XML file with two sections: a text section of
 * numbered paragraphs, and an annotations section whose markup offsets are relative to the
 * paragraph they fall in. updateAnnotations copies an existing XML file while inserting more
 * markup elements before its closing annotations tag. Both XML writers can then push the saved
 * file to the repository through RepositoryAccess and return a status string for the GUI.
 */
package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.walu.DocStyleManager;
import de.dalnovo.cl.wikinger.walu.RegexCollection;
import de.dalnovo.cl.wikinger.walu.annotation.SemAnnotManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.textentities.Token;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import wikinger.document.stub.pool.XStorage;

public class ExportFile {
	/**
	 * Platform line separator; save2TFile strips it, together with bare \n and \r, from each text
	 * run.
	 */
	String newline = System.getProperty("line.separator");
	/**
	 * Tokens of the most recent save2TFile call; each call replaces the list, so earlier results
	 * are not kept.
	 */
	ArrayList<Token> tokensOut;
	RegexCollection regexlib = new RegexCollection();
	
	/**
	 * Walks every element of doc in ElementIterator's tree order and turns content runs into
	 * Tokens appended to tokensOut; path and wikiDocStyleSet are not read here.
	 */
	public void save2TFile(String path, StyledDocument doc, DocStyleManager wikiDocStyleSet){
		tokensOut = new ArrayList<Token>();
		ElementIterator iterator = new ElementIterator(doc.getDefaultRootElement());
		Element sElement = iterator.first();
		String annoType = "None";
		String styleType = "n";
		String text = "";
		// Stays false until the first content run is seen, so no line-break token is emitted
		// before the first text.
		boolean paragraph = false;
		while(sElement != null){
		// Reset for every element so values from the previous run do not carry over to a paragraph
		// element.
		text = "";
		styleType = "n";
		annoType = "";
			// A paragraph element after any content marks a paragraph boundary and becomes a "#BR"
			// token, e.g. paragraphs "ab" and "cd" yield the tokens ab, #BR, cd.
			if(sElement.getName().equals("paragraph") && paragraph ){
				tokensOut.add(new Token("None", "n", false, "#BR"));
			}else if(sElement.getName().equals("content")){
				try {
					text = doc.getText(sElement.getStartOffset(),sElement.getEndOffset()-sElement.getStartOffset());
				} catch (Exception e) {System.out.println(e+"Textextraction during save operation went wrong!");}
				AttributeSet sAtributes = sElement.getAttributes();
				// If a run's name attribute equals its paragraph's style name, the run carries no
				// annotation of its own and its type becomes "None". Otherwise the run's name is
				// the annotation type and the paragraph's name is the style.
				String annoTypeStr = sAtributes.getAttribute(StyleConstants.NameAttribute).toString();
				String annoParentTypeStr = sElement.getParentElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
				if(annoTypeStr.equalsIgnoreCase(annoParentTypeStr))
					annoTypeStr = "None";
				paragraph = true;
				annoType = annoTypeStr;
				styleType = annoParentTypeStr;
				
				// Removes the paragraph's trailing line break from the run, so a run holding only
				// a newline ends up empty and is skipped below.
				text = text.replaceAll(newline+"|\n|\r","");
				
				if(styleType != "" && ! text.equals("") && annoType != "" && ! text.contains("\n")){
					tokensOut.add(new Token(annoTypeStr, annoParentTypeStr, true, text));
				}
			}
			sElement = iterator.next();
		}
		System.out.println("Export Done!");
	}
	
	
	/**
	 * This method prints the current document to the report file. 
	 * Additionally the text is also send to the RepositoryAccess object. If the file is too big for the database or other errors occur,
	 *  the returned status string will contain more messages.
	 * 
	 * @param doc                    - must not be null
	 * @param semAnnotManager        - the annotations to save to disk
	 * @param filePath
	 * @param connectWithRepository  - if connection to central file repository should be established
	 * @param documentID             - text to identify the XML file, only written if longer than 1 character
	 * @return                       - status messages to write back to the GUI
	 */
		public String writeXMLFile(StyledDocument doc, SemAnnotManager semAnnotManager, String filePath, boolean connectWithRepository, String documentID){	
			String status ="";
			XMLOutputFactory factory = XMLOutputFactory.newInstance();
			// The .xml suffix is forced here, so the file written and the file later handed to
			// RepositoryAccess share the same name.
			if(!filePath.endsWith(".xml") ) 
				filePath += ".xml";
			OutputStreamWriter out = null;
			try {
				XMLStreamWriter writer = 
				factory.createXMLStreamWriter(out = new OutputStreamWriter(new FileOutputStream(filePath),"UTF-8")); 
				writer.writeStartDocument(); 
				
				writer.writeCharacters("\n");
				writer.writeStartElement("document");

				if(documentID.length() > 1)
					writer.writeAttribute("bookID",documentID);

				writer.writeCharacters("\n");
				writer.writeStartElement("text");
				writer.writeCharacters("\n");
				ElementIterator iterator = new ElementIterator(doc.getDefaultRootElement());
				Element sElement = iterator.first();
				boolean paragraph = false;
				
				// Paragraph IDs count from 1 in document order; offset2id maps each paragraph's
				// start offset to its ID so annotations can be tied to paragraphs below.
				Integer pID = 0;
				HashMap<Integer,String> offset2id = new HashMap<Integer, String>();
				while(sElement != null){
					if(sElement.getName().equals("paragraph")){
						// Each new paragraph element first closes the previous one, since
						// paragraphs are written as siblings and not nested.
						if(paragraph) {	
							writer.writeEndElement();
							writer.writeCharacters("\n");
						}
						writer.writeStartElement("paragraph");
						writer.writeAttribute("name", sElement.getAttributes().getAttribute(StyleConstants.NameAttribute).toString());
						writer.writeAttribute("paragraphID",(++pID).toString());
						offset2id.put(sElement.getStartOffset(), pID.toString()); //to maintain consistency and track textual changes
						if (sElement.getAttributes().getAttribute("segmentID") != null) {
							writer.writeAttribute("segmentID", sElement.getAttributes().getAttribute("segmentID").toString());
						}
						paragraph = true;
						// The length is reduced by one so the paragraph's own line break is not
						// written; on load, OpenFile adds one line break back per closing
						// paragraph tag.
						String text = doc.getText(sElement.getStartOffset(),sElement.getEndOffset()-sElement.getStartOffset()-1);
						// Text is escaped by replace before it reaches the writer;
						// OpenFile.replaceXMLEntities reverses these replacements on load.
						writer.writeCharacters(replace(text));
					}
					sElement = iterator.next();
				}
				if(paragraph) {	//close last paragraph
					writer.writeEndElement();
					writer.writeCharacters("\n");
				}
				
				writer.writeEndElement(); //closes text element
				writer.writeCharacters("\n");
			    writer.writeStartElement("annotations");
			    writer.writeCharacters("\n");
				for (SemanticAnnotation sema : semAnnotManager.getListOfAnnotatedElements()) {	
					writer.writeEmptyElement("markup");
					writer.writeAttribute("semCat", sema.getSemanticCategory().getName());
					writer.writeAttribute("cont", sema.getText());
					if (!sema.getComment().equalsIgnoreCase("")) {
						writer.writeAttribute("comment", sema.getComment());
					}
					// strategy for tracking annotations:
					// - map paragraph start offset to paragraphID in offset2id
					// - write paragraph ID for annotation from offset2id 
					// - write offsets relative to paragraph start
					Element elem = doc.getParagraphElement(sema.getOffset());
					// getParagraphElement returns the paragraph containing the annotation start,
					// whose start offset is one of the keys stored in offset2id above.
					String ID = offset2id.get(elem.getStartOffset());
								
					writer.writeAttribute("paragraphID",ID );
											
					// Offsets are stored relative to the paragraph start, e.g. an annotation
					// covering 12 to 17 in a paragraph starting at 10 is written as offset 2, end
					// 7, together with that paragraph's ID.
					int start = sema.getOffset() - elem.getStartOffset();
					int end =   sema.getEnd() -  elem.getStartOffset();
					
					writer.writeAttribute("offset", Integer.toString(start));
					writer.writeAttribute("end", Integer.toString(end));
					writer.writeAttribute("annotator", sema.getAnnotator());
					
					// The checked attribute is written only when true; the reader treats a missing
					// attribute as false.
					if(sema.isChecked())
						writer.writeAttribute("checked", "true");
					
					writer.writeCharacters("\n");
				}
			    writer.writeEndElement(); //closes annotations element
			    writer.writeCharacters("\n");
			    writer.writeEndElement();
			    writer.writeEndDocument(); 
			    writer.close();
			    status = "  File saved to disk";
			    
			    // The writer is closed before the repository is queried, so the status check and
			    // the upload see the complete file.
			    if(connectWithRepository) {
			    	RepositoryAccess repositoryAccess = new RepositoryAccess();
			    	try {
			    		//STATUS ON SERVER:
						status = repositoryAccess.checkStatusOfLocalFile(new File(filePath));
						if(status != null) {
							if(status.equals("NEWFILE") || status.equals("LOCAL:UPTODATE")) {
								status += "; " + repositoryAccess.writeFileToRepository(new File(filePath));
							} else if (status.equals("LOCAL:OUTOFDATE")) {
								status += "; ; SOMEBODY IS WORKING WITH YOUR DATA - local storage only";
							}
						} else {
							status += ";  --- REPOSITORY ACCESS FAILED! ---  CONSIDER TO RE-SAVE THE FILE";
						}
					} catch (XStorage e1) {
						System.out.println(e1 + "couldn't check repository status of "+filePath);
						status += ";  --- REPOSITORY ACCESS FAILED! ---  CONSIDER TO RE-SAVE THE FILE";
					}
					// The connection is closed whether or not the status check threw.
					repositoryAccess.close();
			    }				    
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (XMLStreamException e) {
					e.printStackTrace();
				} catch (BadLocationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// out is closed here as well, which covers the paths where an exception
					// stopped writing before writer.close.
					try { if(out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				return status;
			
		}
		
		/**
		 * Escapes the five XML special characters. "&" goes first so the ampersands of the
		 * entities added by the later replacements are not escaped again.
		 */
		private String replace(String text){
			text=text.replaceAll("&","&amp;");
			text=text.replaceAll("<","&lt;");
			text = text.replaceAll(">", "&gt;");
			text = text.replaceAll("\"", "&quot;");
			text = text.replaceAll("'", "&apos;");
			
			return text;	
		}
		
		/**
		 * Appends annotList to the annotations of an existing XML file by copying it event by
		 * event into filePath plus ".tmp" and then swapping the files; documentID is not read
		 * here.
		 */
		public String updateAnnotations(ArrayList<SemanticAnnotation> annotList, String filePath, boolean connectWithRepository, String documentID) {
			String status ="";
			if(!filePath.endsWith(".xml") ) 
				filePath += ".xml";
			String tmpFilePath = filePath + ".tmp"; 
			String backupFilePath = filePath + ".bk";
			
			XMLEventFactory eventFactory = XMLEventFactory.newInstance();
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();
			
			
			XMLEventReader parser;
			FileInputStream in = null;
			OutputStreamWriter out = null;
			try {
				parser = inputFactory.createXMLEventReader(in = new FileInputStream(filePath));
				XMLEventWriter writer = outputFactory.createXMLEventWriter(out = new OutputStreamWriter(new FileOutputStream(tmpFilePath),"UTF-8"));
				
				while(parser.hasNext()) {
				  XMLEvent event = parser.nextEvent();
				  
				  
				  // New markup elements are inserted just before the closing annotations tag, so
				  // existing markups stay in place and the new ones follow them.
				  if(event.isEndElement() && event.asEndElement().getName().toString().equalsIgnoreCase("annotations")) {
					  for(int i = 0; i < annotList.size(); i++) {
							SemanticAnnotation sema = annotList.get(i);							  
							XMLEvent markupStartElement = eventFactory.createStartElement("", "", "markup");
							writer.add(markupStartElement);
							
							XMLEvent semCatAttr = eventFactory.createAttribute("semCat", sema.getSemanticCategory().getName());
							writer.add(semCatAttr);
							
							XMLEvent contAttr = eventFactory.createAttribute("cont", sema.getText());
							writer.add(contAttr);
							
							if (!sema.getComment().equalsIgnoreCase("")) {
								XMLEvent commentAttr = eventFactory.createAttribute("comment", sema.getComment());
								writer.add(commentAttr);
							}
							
							// Offset and end are written as the annotation holds them, with no
							// paragraphID attribute, so OpenFile reads them back unshifted as
							// document offsets.
							XMLEvent offsetAttr = eventFactory.createAttribute("offset", Integer.toString(sema.getOffset()));
							writer.add(offsetAttr);
							
							XMLEvent endAttr = eventFactory.createAttribute("end", Integer.toString(sema.getEnd()));
							writer.add(endAttr);
							
							XMLEvent annotatorAttr = eventFactory.createAttribute("annotator", sema.getAnnotator());
							writer.add(annotatorAttr);
							
							if(sema.isChecked()){
								XMLEvent checkedAttr = eventFactory.createAttribute("checked", "true");
								writer.add(checkedAttr);
							}
							
							XMLEvent markupEndElement = eventFactory.createEndElement("", "", "markup");
							writer.add(markupEndElement);
					  }
				  }//if
				  // Every original event, including the closing annotations tag, is copied after
				  // any insertion.
				  writer.add(event);
				}//while
				// Both streams are closed here because the files are renamed next.
				writer.close();
				in.close();
				out.close();
				
				//renaming
				File origFile = new File(filePath);
				// The old file is kept as the .bk backup before the temporary file takes its name.
				boolean renamed = origFile.renameTo(new File(backupFilePath));
				
				File tmpFile = new File(tmpFilePath);
				// If either rename fails, the method returns early and skips the repository step;
				// the updated content then stays in the .tmp file.
				if(!renamed || !tmpFile.renameTo(new File(filePath)))
					return " --- RENAMING FAILED! ---  UPDATED ANNOTATIONS ARE IN " + tmpFilePath;
				
				status = "File saved to disk";
				// Same repository handshake as in writeXMLFile, run on the file under its original
				// name.
				if(connectWithRepository) {
				    	RepositoryAccess repositoryAccess = new RepositoryAccess();
				    	try {
				    		//STATUS ON SERVER:
							status = repositoryAccess.checkStatusOfLocalFile(new File(filePath));
							if(status != null) {
								if(status.equals("NEWFILE") || status.equals("LOCAL:UPTODATE")) {
									status += "; " + repositoryAccess.writeFileToRepository(new File(filePath));
								} else if (status.equals("LOCAL:OUTOFDATE")) {
									status += "; ; SOMEBODY IS WORKING WITH YOUR DATA - local storage only";
								}
							} else {
								status += ";  --- REPOSITORY ACCESS FAILED! ---  CONSIDER TO RE-SAVE THE FILE";
							}
						} catch (XStorage e1) {
							System.out.println(e1 + "couldn't check repository status of "+filePath);
							status += ";  --- REPOSITORY ACCESS FAILED! ---  CONSIDER TO RE-SAVE THE FILE";
						}
						repositoryAccess.close();
				    }
			}catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}catch (XMLStreamException e) {
					e.printStackTrace();
			} finally {
				try { if(in != null) in.close(); if(out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			return status;
		}
	
}
