package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemAnnotManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Transformation from WALU-Documents containing Bold and other markup to pure WaRP-Stream. Also from
 * and back to XML
 * 
 */
public class WaRPTransformer {

  private static WaRPTransformer instance = null;

  private WaRPTransformer() {

  }

  /**
   * returns instance of WaRPTransformer
   * 
   * @return
   */
  public static synchronized WaRPTransformer getInstance() {
    // Lazily created; synchronized so that concurrent first calls share a single instance.
    if (instance == null) {
      instance = new WaRPTransformer();
    }
    return instance;
  }

  /**
   * Converts WaRPStream to XML Script
   */
  public void waRPStreamToXML() {

    System.out.println("TODO: TRANSFOMER : waRPStreamToXML()");
  }

  /**
   * Exports a WALU-Document to WaRPStream
   * 
   * @param walu
   * @param waluRichParagraphs
   */
  public void styledDocumentToWaRP(WALU walu, ArrayList<WaluRichParagraph> waluRichParagraphs,
          int startPos, int endPos) {

    StyledDocument doc = walu.doc;

    ElementIterator iterator = new ElementIterator(doc.getDefaultRootElement());
    Element sElement;
    Integer paragraphID = 0;

    HashMap<Integer, String> offset2id = new HashMap<>();

    // For each element
    while ((sElement = iterator.next()) != null) {

      // A negative startPos turns off the range check for paragraphs. Elements that only partly
      // overlap the range are dropped whole.
      if (startPos > -1 && (sElement.getStartOffset() < startPos || sElement.getEndOffset() > endPos)) {
        continue;
      }

      if (!sElement.getName().equals("paragraph")) {
        continue;
      }

      // IDs count only the paragraphs that pass the filters, starting at 1, so they depend on
      // startPos and endPos.
      paragraphID++;

      String styleKey =
              sElement.getAttributes().getAttribute(StyleConstants.NameAttribute).toString();

      // Paragraph IDs assigned. Hopefully unique.
      offset2id.put(sElement.getStartOffset(), paragraphID.toString());

      String segmentID = null;
      if (sElement.getAttributes().getAttribute("segmentID") != null)
        segmentID = sElement.getAttributes().getAttribute("segmentID").toString();

      try {
        String text =
                doc.getText(sElement.getStartOffset(), sElement.getEndOffset()
                        - sElement.getStartOffset() - 1);

        waluRichParagraphs.add(new WaluRichParagraph(text, sElement.getStartOffset(), paragraphID
                .toString(), styleKey, segmentID));

      } catch (BadLocationException e) {

        System.err.println(e.getStackTrace()[0] + "\n" + e.getStackTrace()[1]);
      }



    }


    // Direct access to annotated elements
    SemAnnotManager semAnnotManager = walu.semAnnotManager;

    for (SemanticAnnotation sema : semAnnotManager.getListOfAnnotatedElements()) {

      // Offsets and ends outside [startPos, endPos] are skipped; with startPos -1 and endPos below
      // every end, every annotation is skipped.
      if (sema.getOffset() < startPos || sema.getEnd() > endPos) {
        continue;
      }

      Element elem = doc.getParagraphElement(sema.getOffset());

      // Get Paragraph ID from hashmap
      String ID = offset2id.get(elem.getStartOffset());

      // Make offset relative to paragraph begin.
      sema.setOffset(sema.getOffset() - elem.getStartOffset());
      sema.setEnd(sema.getEnd() - elem.getStartOffset());

      // Find corresponding paragraph and add annotation to it.
      for (int k = 0; k < waluRichParagraphs.size(); k++) {
        // Every paragraph whose ID matches gets the annotation, not only the first. If no
        // paragraph matches, the annotation is dropped.
        if (waluRichParagraphs.get(k).getParagraphID().equals(ID))
          waluRichParagraphs.get(k).addToAnnotList(sema);
      }
    }
  }

  /**
   * Converts XML Script to a WaRPStream
   * 
   * @param filePath
   * @param dynaSemMgr
   * @throws XMLStreamException
   * @throws FileNotFoundException
   */
  public void xmlToWaluRichParagraph(String filePath, ArrayList<WaluRichParagraph> waluRichParagraphs, SemCatManagerDynamic dynaSemMgr)
          throws XMLStreamException, FileNotFoundException {

    System.out.println("Reading " + filePath);

    // XML-Specific variables
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    XMLStreamReader parser = null;

    // ImportMarkupHelper
    FileInputStream in = new FileInputStream(filePath);
    parser = factory.createXMLStreamReader(in);
    StringBuilder paragraphSB = new StringBuilder();
    boolean paragraphOpen = false;
    int textLength = 0;
    int firstParagraph = waluRichParagraphs.size();

    // IDs
    String paragraphID = "";

    // Style Attributes;
    String styleKey = "";
    String segmentID = null;

    // While file is being processed...
    try {
    while (parser.hasNext()) {

      // ... inspect next xml element
      int event = parser.next();
      switch (event) {

      // Markup opens

      case XMLStreamConstants.START_ELEMENT:

        // Category attributes are read but not used
        if (parser.getLocalName().equalsIgnoreCase("category")) {
          // The index arguments assume a category element has at least three attributes; with
          // fewer, this throws and aborts the import.
          parser.getAttributeValue(0).split(",");
          parser.getAttributeValue(1);
          parser.getAttributeValue(2);
        }

        if (parser.getLocalName().equalsIgnoreCase("markup")) {


          String text = "";
          String annotator = "";
          String comment = "";
          String semCat = "";
          int end = -1;
          int offset = -1;
          boolean checked = false;

          // Parse Attributes
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeLocalName(i).equalsIgnoreCase("cont")) {
              text = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("semCat")) {
              semCat = parser.getAttributeValue(i);

              // If the marked category is not part of the core set, stop the import here.
              if (!dynaSemMgr.checkIfPartOfCoreSet(semCat)) {

                // An annotation outside the core set ends the whole file import. Paragraphs after
                // it are never read, and this method returns without closing the parser; the
                // stream is closed on the way out.
                return;
              }

            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("comment")) {
              comment = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("paragraphID")) {
              paragraphID = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("annotator")) {
              annotator = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("offset")) {
              offset = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("end")) {
              end = Integer.parseInt(parser.getAttributeValue(i));
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("checked")) {
              if (parser.getAttributeValue(i).equalsIgnoreCase("true"))
                checked = true;
              else
                checked = false;
            } else {
              // Any markup attribute not listed here is reported and skipped.
              System.out.println("UNSUPPORTED ATTRIBUTE VALUES DURING XML-IMPORT");
            }
          }

          // Find correct paragraph in document (among those of this file)
          for (int k = firstParagraph; k < waluRichParagraphs.size(); k++) {
            // A markup is attached through the last paragraphID seen, whether from its own
            // attribute or from the paragraph before it. So paragraphs must appear in the file
            // before their markups.
            if (waluRichParagraphs.get(k).getParagraphID().equals(paragraphID))
              waluRichParagraphs.get(k).addToAnnotList(
                      new SemanticAnnotation(text, dynaSemMgr.getAnnotationType(semCat), offset,
                              end, comment, annotator, checked));

          }


        }

        // Store style of next paragraph and write into waRP stream
        if (parser.getLocalName().equalsIgnoreCase("paragraph")) {
          paragraphOpen = true;
          segmentID = null;
          for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (parser.getAttributeLocalName(i).equalsIgnoreCase("name")) {
              styleKey = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("paragraphID")) {
              paragraphID = parser.getAttributeValue(i);
            } else if (parser.getAttributeLocalName(i).equalsIgnoreCase("segmentID")) {
              segmentID = parser.getAttributeValue(i);
            }
          }
        }
        break;

      case XMLStreamConstants.CHARACTERS:

        // Text outside paragraph elements, including text inside markup elements that follow a
        // paragraph, is ignored.
        if (!paragraphOpen)
          break;

        // Place for cleanup
        paragraphSB.append(replaceXMLEntities(parser.getText()));
        break;

      case XMLStreamConstants.END_ELEMENT:

        if (parser.getLocalName().equalsIgnoreCase("paragraph")) {
          waluRichParagraphs.add(new WaluRichParagraph(paragraphSB.toString(), textLength,
                  paragraphID, styleKey, segmentID));
          // Next paragraph's base offset is one past this text, counting the newline that
          // separates paragraphs; e.g. paragraphs "ab" and "cde" get offsets 0 and 3.
          textLength += paragraphSB.length() + 1;
          paragraphSB.setLength(0);
          paragraphOpen = false;
        }

        break;

      case XMLStreamConstants.END_DOCUMENT:
        parser.close();
        break;
      }

    }
    } finally {
      try { in.close(); } catch (IOException e) { e.printStackTrace(); }
    }

  }

  /**
   * Transforms WaRPStream back to a WALU-Document
   * 
   * @param ds
   * @param walu
   */
  public void wrpStreamToStyledDocument(IWaRPStream ds, WALU walu) {

    // Clean up and init document
    walu.annotationPopup.getSelectedMenu().removeAll();
    walu.gui.annotationList.clearSelection();
    walu.gui.textPane.setEditable(true);
    walu.resetAndSetDoc();

    ds.resetStream();
    while (ds.hasNext()) {

      WaluRichParagraph wrp = ds.nextToken();

      // Adds annotations to WALU with offsets made absolute
      if (wrp.getAnnotList() != null) {

        for (SemanticAnnotation sema : wrp.getAnnotList()) {

          // Turns paragraph-relative offsets back into absolute ones in place. Running this twice
          // on the same annotations would shift them twice.
          sema.setOffset(sema.getOffset() + wrp.getOffset());
          sema.setEnd(sema.getEnd() + wrp.getOffset());

          walu.semAnnotManager.addSemanticAnnotation(sema, false);
        }
      }
      
      // A copy of the shared style set, so segment attributes do not carry over to later
      // paragraphs that use the same style key.
      SimpleAttributeSet sA = new SimpleAttributeSet(walu.docStyleHash.get(wrp.getStyleKey()));
      if (wrp.getSegmentID() != null)
        sA.addAttribute("segmentID", wrp.getSegmentID());
      sA.addAttribute("segmentType", wrp.getStyleKey());

      walu.gui.textPane.setParagraphAttributes(sA, true);
      walu.gui.textPane.replaceSelection(wrp.getParagraph());
      walu.gui.textPane.replaceSelection("\n");

    }
    
    StyledDocument doc = walu.gui.textPane.getStyledDocument();

    // Remove the trailing empty paragraph
    try {
      // Each paragraph was followed by "\n", so the document ends in an empty paragraph; this
      // removes it together with the newline before it, hence the -1 on the start.
      doc.remove(doc.getParagraphElement(doc.getLength()).getStartOffset() - 1,
              doc.getParagraphElement(doc.getLength()).getEndOffset()
                      - doc.getParagraphElement(doc.getLength()).getStartOffset());
    } catch (BadLocationException e) {
      e.printStackTrace();
    }

    // Refresh GUI
    walu.gui.annotationList.setSelectedIndex(0);
    walu.markupButtonManager.addAnnotationButtons();
    walu.gui.annotationCommentPanel.setAnnotationComboBox();
    walu.gui.textPane.setCaretPosition(0);
    walu.highlightDoc();
    walu.gui.textPane.setEditable(false);
    walu.gui.textPane.addCaretListener(walu.gui.createCaretListener());

    walu.updateLeftList();
    
    System.out.println("Länge des Textes: " + walu.gui.textPane.getText().length());

    // The document listener is attached only after loading, so the inserts above do not trigger
    // it.
    walu.gui.textPane.setDocument(doc);
    walu.setDocumentListener();
  }

  /**
   * Replace XMLEntities
   * 
   * @param text
   * @return
   */
  private String replaceXMLEntities(String text) {
    // This is a placeholder for cleanup procedures, which should perse
    // all important parts of the marked document

    text = text.replaceAll("&lt;", "<");
    text = text.replaceAll("&gt;", ">");
    text = text.replaceAll("&quot;", "\"");
    text = text.replaceAll("&apos;", "'");
    // "&amp;" is unescaped last so that text like "&amp;lt;" becomes "&lt;" and not "<".
    text = text.replaceAll("&amp;", "&");
    return text;
  }

  /**
   * Restore XMLEntities.
   * 
   * @param text
   * @return
   */
  private String restoreXMLEntities(String text) {
    // This is a placeholder for cleanup procedures, which should perse
    // all important parts of the marked document

    // Case specific. Avoids collision with reset xml tags
    text = text.replaceAll("&", "&amp;");
    text = text.replaceAll("<", "&lt;");
    text = text.replaceAll(">", "&gt;");
    text = text.replaceAll("\"", "&quot;");
    text = text.replaceAll("'", "&apos;");
    return text;
  }
}
