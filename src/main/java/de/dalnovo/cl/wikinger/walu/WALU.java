/*
 * Central controller of an annotation editor: it owns the GUI, the styled document shown in the
 * text pane and the semantic annotation manager, and links them together. Loading XML, plain text
 * or token files first calls resetAndSetDoc to swap in a fresh document, then fills it and
 * refreshes the buttons, list and highlights. Text edits shift the stored annotation offsets
 * through the document listener. Annotation changes are recorded as undoable edits, then
 * updateLeftList and highlightDoc rebuild the view. When the left tab at index 2 is selected, most
 * refreshes go to the sorted annotation view instead of the text highlights.
 */
package de.dalnovo.cl.wikinger.walu;

import de.dalnovo.cl.wikinger.annotators.AnnotatorListMatchWaRP;
import de.dalnovo.cl.wikinger.walu.annotation.MarkupButtonManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemAnnotManager;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.gui.AnnotationPopup;
import de.dalnovo.cl.wikinger.walu.gui.GUI;
import de.dalnovo.cl.wikinger.walu.gui.JListCellRenderer;
import de.dalnovo.cl.wikinger.walu.gui.ManyAnnotationsHighLighter;
import de.dalnovo.cl.wikinger.walu.gui.UncheckedHighLighter;
import de.dalnovo.cl.wikinger.walu.io.ExportFile;
import de.dalnovo.cl.wikinger.walu.io.OpenFile;
import de.dalnovo.cl.wikinger.walu.io.PageDocRepManager;
import de.dalnovo.cl.wikinger.walu.io.TextImport;
import de.dalnovo.cl.wikinger.walu.io.WaRPStream;
import de.dalnovo.cl.wikinger.walu.search.SearchResListHandler;
import de.dalnovo.cl.wikinger.walu.search.SearchResult;
import de.dalnovo.cl.wikinger.walu.search.Searcher;
import de.dalnovo.cl.wikinger.walu.textentities.Token;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoManager;
import javax.xml.stream.XMLStreamException;

public class WALU {
    public GUI gui = null;

    /**
     * Built from the pane's "default" style; supplies the style map and the style used for
     * inserted text.
     */
    public DocStyleManager wikiDocStyleSet = null;

    public StyledDocument doc = null;

    /**
     * Maps a token's document-style name to the attribute set used as paragraph layout when tokens
     * are turned into text.
     */
    public HashMap<String, SimpleAttributeSet> docStyleHash = new HashMap<String, SimpleAttributeSet>();

    public SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();

    /**
     * Passed to the open and export routines; nothing in this class changes it from false.
     */
    private boolean connectWithRepository = false;

    public SemAnnotManager semAnnotManager = null;

    public MarkupButtonManager markupButtonManager = null;

    public AnnotatorListMatchWaRP listMatchAnnotator = AnnotatorListMatchWaRP.getInstance();

    /**
     * When true, adding an annotation re-runs the list matcher around the new annotation's start.
     */
    public boolean annotSupport = false;

    /**
     * Number of characters on each side of a position that updateVisibleListMatchAnnotation
     * re-annotates, before the window is widened to paragraph bounds.
     */
    public final int annotSupportRange = 3000;

    /**
     * When true, removing a non-NONE annotation leaves a NONE annotation over the same span.
     */
    public boolean negativeAnnots = true;

    public JListCellRenderer lr = new JListCellRenderer();

    RegexCollection regexlib = new RegexCollection();

    /**
     * Reset to -1 whenever a new document is set.
     */
    public int lastAnnotationEndPosition = -1;

    public String documentID = "";

    public UndoAction undoAction = new UndoAction(this);

    public RedoAction redoAction = new RedoAction(this);

    public UndoManager undo = new UndoManager();

    public boolean documentChanged = false;

    /**
     * Set to 1 after opening a writable file or exporting XML, 2 for a read-only, failed or
     * imported file, and 0 after a token-file export.
     */
    public int saveEnabled = 0;

    public String myPath = ".";

    public MyUndoableEditListener editListener = new MyUndoableEditListener(this);

    public AnnotationPopup annotationPopup;

    public Searcher searcher = new Searcher();

    public SearchResListHandler searchResHandler = new SearchResListHandler();

    public boolean changed = false;

    /**
     * Uses the configured local directory as the starting path only if that directory exists;
     * otherwise the path stays ".".
     */
    public WALU() {
        initDevelopmentWALU();
        if (new File(WaluProperties.getProps().getLocalDir()).exists()) {
            myPath = WaluProperties.getProps().getLocalDir();
        }
    }

    /**
     * The GUI must be created first, because the managers, the document and the style map all come
     * from its text pane. The greeting text is inserted before setDocumentListener runs, so it
     * creates no undo edit and no offset update.
     */
    private void initDevelopmentWALU() {
        gui = new GUI(this);
        semAnnotManager = new SemAnnotManager(this);
        markupButtonManager = new MarkupButtonManager(gui, this);
        doc = gui.textPane.getStyledDocument();
        wikiDocStyleSet = new DocStyleManager(gui.textPane.getStyle("default"));
        docStyleHash = wikiDocStyleSet.createDefaultStyleSet(doc);

        try {
            doc.insertString(0, "WALU says, \"Hello World!\" \n", wikiDocStyleSet.getStyle());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        annotationPopup = new AnnotationPopup(gui.textPane, this);

        markupButtonManager.addAnnotationButtons();
        gui.annotationCommentPanel.setAnnotationComboBox();
        // Re-lays out the annotation buttons whenever their panel is resized.
        gui.annotationButtonsPanel.addComponentListener(new ComponentAdapter() {
            // component resize listener
            public void componentResized(ComponentEvent e) {
                markupButtonManager.addAnnotationButtons();
            }
        });

        lr = new JListCellRenderer();
        gui.annotationList.setCellRenderer(lr);
        gui.validate();

        // set Document Listener
        setDocumentListener();

        gui.setTitle("<Welcome to WALU>");
    }

    /**
     * Empties the undo history, syncs the undo and redo actions to it, and attaches a new edit
     * listener to the current document. It must be called again for any document that should
     * report edits.
     */
    public void setDocumentListener() {
        undo.discardAllEdits();
        redoAction.updateRedoState();
        undoAction.updateUndoState();
        editListener = new MyUndoableEditListener(this);
        doc.addUndoableEditListener(editListener);
        doc.addDocumentListener(new DocumentListener() {
            // Shifts the annotation offsets before rebuilding the list and highlights, so the
            // highlights use the updated positions. The caret is then placed on the last inserted
            // character.
            public void insertUpdate(DocumentEvent evt) {
                int off = evt.getOffset();
                int len = evt.getLength();
                updatePositionsAfterInsert(off, len);
                updateLeftList();
                highlightDoc();
                gui.textPane.setCaretPosition(off + len - 1);
            }

            // The offsets shift back by the removed length, and the caret goes to the start of the
            // removed range.
            public void removeUpdate(DocumentEvent evt) {
                int off = evt.getOffset();
                int len = evt.getLength();
                updatePositionsAfterDelete(off, len);
                updateLeftList();
                highlightDoc();
                gui.textPane.setCaretPosition(off);
            }

            public void changedUpdate(DocumentEvent evt) {
            }
        });

    }

    /**
     * Detaches the undo listener from the old document and gives the pane a new empty document. It
     * also drops every annotation, highlight and list entry. search("") yields no results, because
     * an empty string passes neither length test there, so this also empties the search result
     * list.
     */
    public void resetAndSetDoc() {
        documentID = "";
        gui.leftTabbedPane.setSelectedIndex(0);
        doc.removeUndoableEditListener(editListener);
        doc = new DefaultStyledDocument();
        gui.textPane.getHighlighter().removeAllHighlights();
        // Only the first caret listener is removed, the one that openXMLDoc or importDoc adds after loading.
        if (gui.textPane.getCaretListeners().length > 0) {
            // Only the first caret listener is removed; the one that openXMLDoc or importDoc adds
            // after loading.
            gui.textPane.removeCaretListener(gui.textPane.getCaretListeners()[0]);
        }
        gui.editableCBMenuItem.setSelected(false);

        gui.annotationListModel.clear();

        gui.textPane.setDocument(doc);

        gui.annotationCommentPanel.reset();

        lastAnnotationEndPosition = -1;

        semAnnotManager.removeAllSemanticAnnotation();
        gui.searchResultList = search("");
    }

    public void rS() {
        resetAndSetDoc();
    }

    /**
     * Adds one to the start offset before reading from the pane. Any exception is printed, and an
     * empty string is returned.
     */
    private String getTextFromDoc(int pos, int laenge) {
        pos++;
        try {
            return gui.textPane.getText(pos, laenge);
        } catch (Exception ble) {
            System.out.println(ble + " in WALU.getTextFromDoc at Position " + pos);
            return "";
        }
    }

    /**
     * The pane is made editable only while the file is loaded and is read-only again afterwards.
     * resetAndSetDoc runs before OpenFile, so the loader writes into the new document, and the
     * caret listener is added only once loading is done.
     */
    public StyledDocument openXMLDoc(String file) {
        annotationPopup.getSelectedMenu().removeAll();
        gui.annotationList.clearSelection();
        // set read/write enabled
        gui.textPane.setEditable(true);
        // set filenames
        myPath = file;
        File datei = new File(myPath);
        if (datei.canWrite())
            saveEnabled = 1;
        else
            saveEnabled = 2;

        gui.setTitle("'" + file + "'");
        resetAndSetDoc();

        try {
            // The loader fills the pane and the annotation manager, and its return value is shown
            // as the status text.
            String status = new OpenFile().openXMLFile(file, gui.textPane, docStyleHash,
                    semAnnotManager, connectWithRepository);
            gui.statusBar.setText(status);
        } catch (FileNotFoundException | XMLStreamException e) {
            e.printStackTrace();
            gui.statusBar.setText("  File could not be opened");
            saveEnabled = 2;
        }

        gui.annotationList.setSelectedIndex(0);
        markupButtonManager.addAnnotationButtons();
        gui.annotationCommentPanel.setAnnotationComboBox();

        gui.textPane.setCaretPosition(0);

        highlightDoc();

        // set read/write disabled
        gui.textPane.setEditable(false);
        gui.textPane.addCaretListener(gui.createCaretListener());

        updateLeftList();

        // Returns the document created by resetAndSetDoc, now filled.
        return doc;
    }

    public void importRepositoryDoc() {
        PageDocRepManager.importPageDoc(this);
    }

    /**
     * The document is written together with all annotations and the current documentID. The
     * written file then becomes the current path and the document counts as unchanged.
     */
    public void exportXMLFile(String file) {
        String status = new ExportFile().writeXMLFile(doc, semAnnotManager, file, connectWithRepository, documentID);
        gui.statusBar.setText(status);

        myPath = file;
        saveEnabled = 1;
        gui.setTitle("'" + file + "'");
        documentChanged = false;
    }

    // open a Textfile (im.) an shows it in the text area
    public StyledDocument importDoc(String file) {
        // Tokens are read before the reset, so the old document stays in place while the file is
        // parsed.
        ArrayList<Token> tokens = new TextImport().importtext(file);

        // set Textpane to Default
        resetAndSetDoc();

        // set read/write enabled
        gui.textPane.setEditable(true);

        tokenList2Document(tokens);

        gui.textPane.setCaretPosition(0);
        // as in openXMLDoc, the caret listener that resetAndSetDoc removed is attached after loading
        gui.textPane.addCaretListener(gui.createCaretListener());

        // setze Namen
        myPath = file;

        // das speichern deaktivieren
        saveEnabled = 2;

        gui.setTitle("<" + file + ">");

        // set read/write disabled
        gui.textPane.setEditable(false);
        return doc;
    }

    /**
     * Appends each token's text to the end of the document, so after each insert the token
     * occupies [length - textLength, length). For a token "Bonn" inserted when the length is 10,
     * the length becomes 14 and an annotation of that type covers 10 to 14. Annotations are added
     * unmerged, marked checked, with annotator "Human". A BadLocationException stops the loop, and
     * the remaining tokens are dropped.
     */
    private void tokenList2Document(ArrayList<Token> tokens) {
        String annoType = new String("");
        // Füge den Text ein
        try {
            for (int i = 0; i < tokens.size(); i++) {
                doc.insertString(doc.getLength(), tokens.get(i).getText(),
                        SimpleAttributeSet.EMPTY);
                // A newline token closes a paragraph, whose layout comes from the style of the
                // token before it (its own one if it is the first token).
                if (tokens.get(i).getText().equalsIgnoreCase("\n")) {
                    // Setze Paragraphenlayout
                    doc.setParagraphAttributes(doc.getLength() - tokens.get(i).getText().length(),
                            doc.getLength(), docStyleHash.get(tokens.get(Math.max(i - 1, 0)).getDocStyle()),
                            true);
                }
                // Tokens with annotation type "none", in any case, produce no annotation.
                if (!(annoType = tokens.get(i).getAnotationsTyp()).equalsIgnoreCase("none")) {
                    SemanticAnnotation semA = new SemanticAnnotation(tokens.get(i).getText(),
                            dynaSemMgr.getAnnotationType(annoType), doc.getLength()
                                    - tokens.get(i).getText().length(), doc.getLength(), "", "Human", true);

                    semAnnotManager.addSemanticAnnotation(semA, false);
                }
            }
        } catch (BadLocationException ble) {
            System.err.println("Couldn't insert initial text.");
        }
    }

    /**
     * Same as the nine-argument form with offsetsOK false, so positions are remapped when the
     * sorted view is active.
     */
    public void undoableAddAnnotationAction(SemCatManagerDynamic.SemCat semanticCategory, int start, int end,
            String text, String comment, String annotator, boolean checked,
            boolean mergeAnnotations) {
        undoableAddAnnotationAction(semanticCategory, start, end, text, comment, annotator,
                checked, mergeAnnotations, false);
    }

    /**
     * Spans with end <= start create no annotation. The text is still added to the list-matcher
     * lexicon and annotation support still runs.
     */
    public void undoableAddAnnotationAction(SemCatManagerDynamic.SemCat semanticCategory, int start, int end,
            String text, String comment, String annotator, boolean checked,
            boolean mergeAnnotations, boolean offsetsOK) {

        if (end - start > 0) {
            documentChanged = true;

            // Sortierten Annotationsview:
            // Zuordnungsprobleme der Positionen -> Korrektur im Annotationsview
            if (gui.leftTabbedPane.getSelectedIndex() == 2 && !offsetsOK) {
                // In the sorted view (tab index 2), the given offsets refer to that view and are
                // mapped back to document positions unless the caller says they are already
                // correct.
                int[] pos = gui.getPosForSortAnnot(start, end);
                start = pos[0];
                end = pos[1];
            }

            SemanticAnnotation semA = new SemanticAnnotation(text, semanticCategory, start, end,
                    comment, annotator, checked);

            boolean undoableAddRecursiveCall = addAnnotationAction(semA, mergeAnnotations);

            // A true result from addAnnotationAction means the manager handled the add in a
            // recursive call. No undo edit, view refresh or status message happens at this level
            // then.
            if (!undoableAddRecursiveCall) {
                editListener.undoableEditHappened(new UndoableEditEvent(this,
                        new UndoableSemanticAnnotationEdit(this, semA, true)));
                if (gui.leftTabbedPane.getSelectedIndex() == 2) {
                    gui.makeSortAnnotView(gui.sortAnnotSortByFreq, gui.sortAnnotSemCat,
                            gui.sortAnnotListPos, true);
                } else {
                    highlightDoc();
                }

                gui.statusBar.setText(" Annotation Added");
            }

        }
        // Runs for every call, including zero-length spans, and feeds the list matcher with the
        // annotation text under its category name.
        listMatchAnnotator.addItem(text, semanticCategory.getName(), 0);
        if (annotSupport) {
            updateVisibleListMatchAnnotation(start);
        }
    }

    /**
     * If an equal annotation already exists, it is only marked checked and false is returned, so
     * the caller still records an undo edit and refreshes. Otherwise the manager's result is
     * passed back, and the new entry is selected and scrolled into view only when that result is
     * false.
     */
    public boolean addAnnotationAction(SemanticAnnotation semA, boolean mergeAnnotations) {
        if (semAnnotManager.getListOfAnnotatedElements().contains(semA)) {
            semAnnotManager.getListOfAnnotatedElements()
                    .get(semAnnotManager.getListOfAnnotatedElements().indexOf(semA)).setChecked(
                            true);
            return false;
        } else {
            boolean undoableAddRecursiveCall = semAnnotManager.addSemanticAnnotation(semA,
                    mergeAnnotations);

            // The list is rebuilt first, because the new annotation's left-list index is only set
            // there.
            if (!undoableAddRecursiveCall) {
                updateLeftList();
                gui.textPane.requestFocus();
                gui.annotationList.setSelectedIndex(semA.getLeftListPosIndex());
                gui.annotationList.ensureIndexIsVisible(semA.getLeftListPosIndex());
            }

            return undoableAddRecursiveCall;
        }
    }

    /**
     * Removes the annotation, then, if negative annotations are on and the category is not NONE,
     * adds a NONE annotation over the same offsets. The removal is recorded as one undoable edit
     * for the original annotation.
     */
    public void undoableRemoveAnnotationAction(SemanticAnnotation semA) {

        SemanticAnnotation negSema = null;

        // create negative Annotation
        if (negativeAnnots
                && !semA.getSemanticCategory().getName().equals("NONE")) {
            // The negative annotation is built before the removal, while semA still holds its text
            // and offsets.
            String text = semA.getText();
            negSema = new SemanticAnnotation(text,
                    dynaSemMgr.coreSet.get("NONE"), semA.getOffset(),
                    semA.getEnd());
        }

        // remove annotation
        removeAnnotationAction(semA);

        // add negative annotation
        if (negativeAnnots && negSema != null) {
            semAnnotManager.addSemanticAnnotation(negSema, false);
            updateLeftList();
        }

        editListener.undoableEditHappened(new UndoableEditEvent(this,
                new UndoableSemanticAnnotationEdit(this, semA, false)));
        if (gui.leftTabbedPane.getSelectedIndex() == 2) {
            // The sorted view's index is rebuilt before the view is redrawn, so the removed
            // annotation no longer appears.
            gui.sortSemanticAnnotation.fillTheIndex(gui.sortSemAnnotRadar);
            gui.makeSortAnnotView(gui.sortAnnotSortByFreq, gui.sortAnnotSemCat,
                    gui.sortAnnotListPos, true);
        } else {
            highlightDoc();
        }
        gui.statusBar.setText(" Annotation Removed");
    }

    /**
     * The index is read before deleting because the list rebuild reassigns indices. After the
     * rebuild it is clamped to the last entry: with index 5 and 5 entries left it becomes 4, and
     * an empty list gives -1, which skips the comment panel and jump.
     */
    public void removeAnnotationAction(SemanticAnnotation semA) {
        int selectedIndex = semA.getLeftListPosIndex();
        semAnnotManager.deleteSemanticAnnotation(semA);

        if (gui.annotationListModel.getSize() > -1) {
            updateLeftList();
        } else {
            gui.annotationListModel.remove(0);
            highlightDoc();
        }

        if (selectedIndex > gui.annotationListModel.getSize() - 1) {
            selectedIndex = gui.annotationListModel.getSize() - 1;
        }
        gui.annotationList.setSelectedIndex(selectedIndex);

        if (selectedIndex > -1) {
            gui.annotationCommentPanel.init(
                    (SemanticAnnotation) gui.annotationList.getSelectedValue(),
                    gui.annotationList.getSelectedIndex());
            annotationJump(((SemanticAnnotation) gui.annotationList.getSelectedValue()).getOffset());
        }
    }

    /**
     * Requires at least one listener on the list model. The first one is detached during the
     * rebuild, so it receives none of the per-element events, and is reattached afterwards. Only
     * annotations whose category is shown in the left list get a consecutive index; all others get
     * -1.
     */
    public void updateLeftList() {
        // Remove the ListDataListeners

        ListDataListener listData = gui.annotationListModel.getListDataListeners()[0];
        gui.annotationListModel.removeListDataListener(listData);

        // Erzeuge die Liste neu
        gui.annotationListModel.removeAllElements();
        int i = 0;
        for (SemanticAnnotation sema : semAnnotManager.getListOfAnnotatedElements()) {
            if (sema.getSemanticCategory().getGuiAttribs().isLeftList()) {
                sema.setLeftListPosIndex(i);
                gui.annotationListModel.addElement(sema);
                i++;
            } else {
                sema.setLeftListPosIndex(-1);
            }
        }

        gui.annotationListModel.addListDataListener(listData);

        // Reset the comment panel if nothing is selected
        if (gui.annotationList.getSelectedIndex() == -1) {
            gui.annotationCommentPanel.reset();
        }
        // Repaints the list after the rebuild.
        gui.annotationList.updateUI();
    }

    // Diese Funktion färbt die annotationen im Doc anhand der Informationen aus
    // annotationList
    public void highlightDoc() {

        // In the sorted view the text highlights are not touched; the sorted view is redrawn
        // instead.
        if (gui.leftTabbedPane.getSelectedIndex() == 2) {
            gui.makeSortAnnotView(gui.sortAnnotSortByFreq, gui.sortAnnotSemCat,
                    gui.sortAnnotListPos, true);
            return;
        }

        Highlighter highlighter = gui.textPane.getHighlighter();
        // Clear the highlights
        highlighter.removeAllHighlights();
        Highlighter.HighlightPainter painter;
        int i = 0;
        int oldStart = 0;
        int oldEnd = 0;
        for (SemanticAnnotation sema : semAnnotManager.getListOfAnnotatedElements()) {
            if (sema.getSemanticCategory().getGuiAttribs().isVisible()) {
                // Uses the category colour with alpha 100 of 255, so overlapping highlights stay
                // readable. Unchecked annotations get a different painter.
                Color newColor = new Color(dynaSemMgr.getColor(sema.getSemanticCategory()).getRed(),
                        dynaSemMgr.getColor(sema.getSemanticCategory()).getGreen(), dynaSemMgr
                                .getColor(sema.getSemanticCategory()).getBlue(), 100);
                if (sema.isChecked()) {
                    painter = new DefaultHighlighter.DefaultHighlightPainter(newColor);
                } else {
                    painter = new UncheckedHighLighter.UncheckedHighLighterPainter(
                            newColor);
                }
                try {
                    highlighter.addHighlight(sema.getOffset(), sema.getEnd(), painter);
                    // prüfen ob diese Annotation schon vorgekommen ist
                    if (sema.getOffset() == oldStart && sema.getEnd() == oldEnd) {
                        // ein zweitesmal Highlighter draufügen
                        ManyAnnotationsHighLighter.ManyAnnotationsHighLighterPainter manAnnoPainter = new ManyAnnotationsHighLighter.ManyAnnotationsHighLighterPainter(
                                newColor);
                        highlighter.addHighlight(sema.getOffset(), sema.getEnd(), manAnnoPainter);
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
                // The highlight index counts visible annotations only; hidden ones get -1.
                sema.setHighlightPosIndex(i);
                oldStart = sema.getOffset();
                oldEnd = sema.getEnd();
                i++;
            } else {
                sema.setHighlightPosIndex(-1);
            }
        }

    }

    // Diese Funktion färbt die Annotationen aus semAs im angegebenen Textabschnitt
    public void highlightTextSection(ArrayList<SemanticAnnotation> semAs, int offset,
            int limitLeft, int limitRight) {

        Highlighter highlighter = gui.textPane.getHighlighter();
        Highlighter.HighlightPainter painter;
        int i = 0;
        int oldStart = 0;
        int oldEnd = 0;
        for (SemanticAnnotation sema : semAs) {
            if (sema.getSemanticCategory().getGuiAttribs().isVisible()) {
                Color newColor = new Color(dynaSemMgr.getColor(sema.getSemanticCategory()).getRed(),
                        dynaSemMgr.getColor(sema.getSemanticCategory()).getGreen(), dynaSemMgr
                                .getColor(sema.getSemanticCategory()).getBlue(), 100);
                if (sema.isChecked()) {
                    painter = new DefaultHighlighter.DefaultHighlightPainter(newColor);
                } else {
                    painter = new UncheckedHighLighter.UncheckedHighLighterPainter(
                            newColor);
                }
                try {

                    int leftPos = sema.getOffset() - offset;
                    int rightPos = sema.getEnd() - offset;

                    if (leftPos < limitLeft) {
                        leftPos = limitLeft;
                    }
                    if (rightPos > limitRight - 1) {
                        rightPos = limitRight - 1;
                    }

                    highlighter.addHighlight(leftPos, rightPos, painter);
                    // prüfen ob diese Annotation schon vorgekommen ist
                    if (sema.getOffset() == oldStart && sema.getEnd() == oldEnd) {
                        // ein zweitesmal Highlighter draufügen
                        ManyAnnotationsHighLighter.ManyAnnotationsHighLighterPainter manAnnoPainter = new ManyAnnotationsHighLighter.ManyAnnotationsHighLighterPainter(
                                newColor);
                        highlighter.addHighlight(leftPos, rightPos, manAnnoPainter);
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
                oldStart = sema.getOffset();
                oldEnd = sema.getEnd();
            } else {
                sema.setHighlightPosIndex(-1);
            }

        }
    }

    /**
     * Takes the character run under the caret, copies its attributes, adds a "Comment" attribute
     * with the text, and replaces the attributes of the whole run with the result.
     */
    public void addComment(String txt) {
        SimpleAttributeSet newStyle = new SimpleAttributeSet();
        Element run = doc.getCharacterElement(gui.textPane.getCaretPosition());
        newStyle.addAttributes(run.getAttributes());
        newStyle.addAttribute("Comment", txt);
        doc.setCharacterAttributes(run.getStartOffset(), run.getEndOffset() - run.getStartOffset(),
                newStyle, true);
    }

    /**
     * Moves the caret only in the first two left tabs and only when pos lies inside the pane text.
     * A runtime failure prints the top three stack frames.
     */
    public void annotationJump(int pos) {
        try {
            if (gui.leftTabbedPane.getSelectedIndex() < 2 && gui.textPane.getText().length() > pos) {
                gui.textPane.setCaretPosition(pos);
            }
        } catch (RuntimeException e) {
            System.err.println(e.getStackTrace()[0] + "\n" + e.getStackTrace()[1] + "\n"
                    + e.getStackTrace()[2]);
        }
    }

    public JList search(String searchString) {
        Vector<SearchResult> resultList = new Vector<SearchResult>();

        // Searches for any string of two or more characters. A single character is searched only
        // if it is neither a letter or digit nor ".", " " or ",", so "?" searches but "a" and "."
        // do not. Otherwise the result list is emptied.
        if (searchString.length() > 1
                || (searchString.length() == 1 && !Character.isLetterOrDigit(searchString.charAt(0))
                && !searchString.equals(".") && !searchString.equals(" ") && !searchString.equals(","))) {
            resultList = searcher.searchWithContext(getTextFromDoc(0, doc.getLength()),
                    searchString);
        }
        return searchResHandler.updateJResList(this, gui.searchResultList, resultList, gui.textPane);
    }

    /**
     * Both update methods hand the edit range to the annotation manager, which shifts the stored
     * offsets.
     */
    public void updatePositionsAfterDelete(int start, int length) {
        semAnnotManager.updateAfterEditDelete(start, length, gui.textPane);
    }

    public void updatePositionsAfterInsert(int start, int length) {
        semAnnotManager.updateAfterEditInsert(start, length, gui.textPane);
    }

    /**
     * Like openXMLDoc, but the content comes from a token text file through tokenList2Document,
     * and no caret listener is added afterwards.
     */
    public StyledDocument openDoc(String file) {
        annotationPopup.getSelectedMenu().removeAll();
        gui.annotationList.clearSelection();

        // set read/write enabled
        gui.textPane.setEditable(true);

        ArrayList<Token> tokens = new OpenFile().openTextFile(file);

        // set filenames
        myPath = file;
        File datei = new File(myPath);
        if (datei.canWrite())
            saveEnabled = 1;
        else
            saveEnabled = 2;

        gui.setTitle("'" + file + "'");
        resetAndSetDoc();

        gui.annotationList.setSelectedIndex(0);

        tokenList2Document(tokens);

        markupButtonManager.addAnnotationButtons();
        gui.annotationCommentPanel.setAnnotationComboBox();

        gui.textPane.setCaretPosition(0);

        highlightDoc();

        // set read/write disabled
        gui.textPane.setEditable(false);

        return doc;
    }

    // Export as Token-File
    public void exportTFile(String file) {
        // Only the text and its styles are written; saveEnabled 0 and documentChanged false mark
        // the document as saved.
        new ExportFile().save2TFile(file, doc, wikiDocStyleSet);

        // set filenames
        myPath = file;

        // communicate the data has been saved
        saveEnabled = 0;

        // Remove * from Titlebar
        gui.setTitle("'" + file + "'");
        documentChanged = false;

    }

    public SemAnnotManager getSemAnnotManager() {
        return semAnnotManager;
    }

    /**
     * Works only in the first left tab. The window is pos ± annotSupportRange, clamped to the
     * document and widened to whole paragraphs. With pos 1000 and length 5000, the window is 0 to
     * 4000, then runs from the start of the first paragraph to the end of the paragraph containing
     * 4000.
     */
    public void updateVisibleListMatchAnnotation(int pos) {

        if (gui.leftTabbedPane.getSelectedIndex() != 0) {
            return;
        }

        int start = (((pos - annotSupportRange) > 0) ? (pos - annotSupportRange) : 0);
        start = doc.getParagraphElement(start).getStartOffset();

        int end = (((pos + annotSupportRange) < doc.getLength()) ? (pos + annotSupportRange) : doc
                .getLength());
        end = doc.getParagraphElement(end).getEndOffset();

        // remove unchecked listmatch annotations
        semAnnotManager.removeUncheckedSemanticAnnotation(listMatchAnnotator.annotatorID, start,
                end);
        // annotate visible region
        WaRPStream ds = new WaRPStream(this, true, start, end);
        // A null result adds nothing, but the tooltips, list and highlights are still refreshed.
        ArrayList<SemanticAnnotation> annots = listMatchAnnotator.annotate(ds,
                listMatchAnnotator.annotatorID, gui.coupleTimeRegexWithListMatcher.getState(), true);
        if (annots != null) {
            for (SemanticAnnotation sema : annots) {
                semAnnotManager.addSemanticAnnotation(sema, false);
            }
        }

        // update tooltips
        gui.supportModeLMButton.setToolTipText("ListMatcher ["
                + listMatchAnnotator.getNbrOfLexiconEntries()
                + " items] - Switch Annotation Support On/Off");
        gui.executeLMButton.setToolTipText("Apply ListMatcher ["
                + listMatchAnnotator.getNbrOfLexiconEntries() + " items]");

        updateLeftList();
        highlightDoc();
    }

    /**
     * Same as the windowed update but over the whole document, with a wait cursor shown during the
     * run. The status count appears only when the matcher returns a list.
     */
    public void updateAllListMatchAnnotation() {

        if (gui.leftTabbedPane.getSelectedIndex() != 0) {
            return;
        }

        gui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // remove unchecked listmatch annotations
        semAnnotManager.removeUncheckedSemanticAnnotation(listMatchAnnotator.annotatorID, 0,
                doc.getLength());
        // annotate whole doc
        WaRPStream ds = new WaRPStream(this, true, 0, doc.getLength() + 1);
        ArrayList<SemanticAnnotation> annots = listMatchAnnotator.annotate(ds,
                listMatchAnnotator.annotatorID, gui.coupleTimeRegexWithListMatcher.getState(), true);
        if (annots != null) {
            for (SemanticAnnotation sema : annots) {
                semAnnotManager.addSemanticAnnotation(sema, false);
            }
            gui.statusBar.setText(" " + annots.size() + " added by ListMatcher ");
        }
        // update tooltips
        gui.supportModeLMButton.setToolTipText("ListMatcher ["
                + listMatchAnnotator.getNbrOfLexiconEntries()
                + " items] - Switch Annotation Support On/Off");
        gui.executeLMButton.setToolTipText("Apply ListMatcher ["
                + listMatchAnnotator.getNbrOfLexiconEntries() + " items]");

        updateLeftList();
        highlightDoc();

        gui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

}
