/*
 * Builds one annotation control per visible semantic category in the shared SemCatManagerDynamic
 * core set: a fixed-size button in the GUI button panel, an entry in the WALU popup menu and an
 * item in the GUI annotation menu. All three call adjustSelection, which reads the text pane
 * selection, trims or extends it over spaces, widens it to whole words and passes the range to
 * WALU's undoable add-annotation action. addAnnotationButtons empties all three containers first,
 * so it can be called again to rebuild them. Document reads go through getTextFromDoc, which
 * yields an empty string when a read fails.
 */
package de.dalnovo.cl.wikinger.walu.annotation;

import de.dalnovo.cl.wikinger.walu.RegexCollection;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.gui.AnnotationClassPanel;
import de.dalnovo.cl.wikinger.walu.gui.GUI;
import de.dalnovo.cl.wikinger.walu.gui.JListItemIconSemanticCategory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * Creates annotation buttons (manually annotate data)
 * 
 */
public class MarkupButtonManager {

    RegexCollection regexlib = new RegexCollection();
    public GUI gui;
    /**
     * Shared singleton whose coreSet supplies the categories that buttons and menu items are built
     * from.
     */
    SemCatManagerDynamic dynaSemMgr = SemCatManagerDynamic.getInstance();
    WALU walu;
    
    public MarkupButtonManager(GUI gui, WALU walu) {
        super();
        this.gui = gui;
        this.walu = walu;
    }

    public void addAnnotationButtons() {
        gui.annotationButtonsPanel.removeAll();
        gui.annotationButtonsPanel.repaint();
        gui.annotationMenu.removeAll();
        // All three targets are emptied before refilling, so repeated calls rebuild the controls
        // rather than duplicating them.
        walu.annotationPopup.removeAllEntriesFromPopupMenu();

        Set set = dynaSemMgr.coreSet.keySet();
        // Counts every key, including hidden categories and a skipped NONE, and feeds the row
        // count in the grid layout below.
        final int setLength = set.size();
        final Iterator iter = set.iterator();
        int i = 0;
        while (iter.hasNext()) {
   
            final SemCatManagerDynamic.SemCat semanticAnnotationType = dynaSemMgr.coreSet.get(iter.next());
            // With negative annotations switched on, the NONE category gets no button and no menu
            // entries.
            if (walu.negativeAnnots == true && semanticAnnotationType.getName().equalsIgnoreCase("NONE"))
                continue;
            if (semanticAnnotationType.getGuiAttribs().isVisible()) {

                final JButton jAnnotationButton = new JButton();
                String buttonLabel = semanticAnnotationType.getName();
                jAnnotationButton.setPreferredSize(new Dimension(115, 25));
                jAnnotationButton.setSize(115, 25);
                jAnnotationButton.setMinimumSize(new Dimension(115, 25));
                jAnnotationButton.setHorizontalAlignment(SwingConstants.LEFT);
                jAnnotationButton.setToolTipText(buttonLabel);

                // Names longer than 10 characters keep their first 9 plus a dot, so "Organisation"
                // shows as "Organisat."; the tooltip keeps the full name.
                if (buttonLabel.length() > 10) {
                    // crop here, if buttonLabel greater defined length
                    buttonLabel = buttonLabel.substring(0, 9) + ".";
                }

                // Each colour channel becomes two hex digits; red 10 gives "a", which is padded to
                // "0a".
                String cRed = Integer.toHexString(semanticAnnotationType.getGuiAttribs().getColor().getRed());
                if (cRed.length() < 2)
                    cRed = '0' + cRed;
                String cGreen = Integer.toHexString(semanticAnnotationType.getGuiAttribs().getColor().getGreen());
                if (cGreen.length() < 2)
                    cGreen = '0' + cGreen;
                String cBlue = Integer.toHexString(semanticAnnotationType.getGuiAttribs().getColor().getBlue());
                if (cBlue.length() < 2)
                    cBlue = '0' + cBlue;

                // RRGGBB form of the category colour; for example (255, 8, 0) gives "ff0800".
                String tipString = cRed + cGreen + cBlue;

                jAnnotationButton.setText(buttonLabel);
                jAnnotationButton.setIcon(new JListItemIconSemanticCategory(semanticAnnotationType.getGuiAttribs()
                        .getColor(), false, true));

                jAnnotationButton.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                                                
                        adjustSelection(semanticAnnotationType);

                        // Tab index 2 is the sort-annotation view; after annotating there, the
                        // sort control moves on to its next item.
                        if (gui.leftTabbedPane.getSelectedIndex() == 2) {
                            gui.sortAnnotControlPanel.goNext();
                        }
                    }
                });

                // Adds selfmade GridBagConstraints to panel
                final int modulo = (setLength / Math.max(gui.annotationButtonsPanel.getWidth() / 110, 1)) + 1; // grows with # of
                                                                                                    // buttons and
                                                                                                    // size of window
                gui.annotationButtonsPanel.add(jAnnotationButton, new GridBagConstraints(GridBagConstraints.RELATIVE, i
                        % modulo, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
                        1, 1, 1, 1), 0, 0)); // inset
                // The layout must be revalidated after each add so the new button is placed and
                // shown.
                gui.annotationButtonsPanel.revalidate();
                // i counts only buttons actually added, and gridy is i % modulo, where modulo is
                // setLength / max(width / 110, 1) + 1. Example: 20 categories in a 450-pixel panel
                // give 450 / 110 = 4, so modulo = 20 / 4 + 1 = 6, and buttons wrap over rows 0 to
                // 5.
                i++;

                // ---- add CategoryNames, HotKeys and Color to JPopupMenu
                String buttonLabelContainer = "<HTML><b>" + semanticAnnotationType.getName() + "</b> ";
                // Popup labels are HTML: the category name in bold, followed by its hotkey in
                // grey.
                buttonLabelContainer += "<font color=\"#808080\">" + semanticAnnotationType.getGuiAttribs().getHotKey();
                final JMenuItem jItem = new JMenuItem(buttonLabelContainer);
                jItem.addActionListener(new ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        adjustSelection(semanticAnnotationType);

                    }
                });
                // The popup also receives the category colour and hotkey with each item.
                walu.annotationPopup
                .addMenuItem(jItem, semanticAnnotationType.getGuiAttribs().getColor(), semanticAnnotationType.getGuiAttribs().getHotKey());

                // ---- add GUI Annotation Menu Item
                JMenuItem jMenuItemName = new JMenuItem();
                jMenuItemName.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        adjustSelection(semanticAnnotationType);
                    }
                });
                jMenuItemName.setText(semanticAnnotationType.getName());
                String hotKeyString = semanticAnnotationType.getGuiAttribs().getHotKey();
                // The hotkey text is parsed by KeyStroke.getKeyStroke(String), which returns null
                // for text it cannot parse.
                if (hotKeyString != "")
                    jMenuItemName.setAccelerator(KeyStroke.getKeyStroke(semanticAnnotationType.getGuiAttribs().getHotKey()));
                gui.annotationMenu.add(jMenuItemName);

            }
        }
        // After the category items come a separator and an "Add Annotation Class..." item that
        // would open the dialog; that item is added disabled.
        gui.annotationMenu.addSeparator();
        JMenuItem jMenuItemName = new JMenuItem();
        jMenuItemName.setText("Add Annotation Class...");
        jMenuItemName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addAnnotationButton();
            }
        });
        jMenuItemName.setEnabled(false);
        gui.annotationMenu.add(jMenuItemName);
    }

    // adjusts the selected range to whole words and adds it as an annotation of the given category

    private void adjustSelection(SemCatManagerDynamic.SemCat semanticAnnotationType) {
        int markupStart = gui.textPane.getSelectionStart();
        int markupEnd   = gui.textPane.getSelectionEnd();
        // The original end is kept so the caret can be collapsed there once the annotation exists.
        int selendIndex = markupEnd; // store for deselection
        
        if (gui.leftTabbedPane.getSelectedIndex() == 2) {
            // In the sort view, the GUI maps the selection to the positions that should be
            // annotated, replacing start and end.
            int[] returnArray = gui.getPosForSortAnnot(markupStart, markupEnd);
            markupStart = returnArray[0]; // start
            markupEnd = returnArray[1]; // end
        }

        // An empty selection (start equal to end) adds nothing.
        if (markupEnd - markupStart > 0)
        {
            /*
             * adjust the cursor after adding the annotation. 
             */
            gui.textPane.select(selendIndex,selendIndex);   
            
            // For a normal category, spaces are trimmed inward. Example: " Rom " at 10..15 moves
            // start to 11, and scanning back from 14 stops at 13, which returns 14, giving [11,14)
            // "Rom".
            if (! semanticAnnotationType.getName().equalsIgnoreCase("none")) {
                markupStart = adjustStartPositionOfMarkup(markupStart);
                markupEnd   = adjustEndPositionOfMarkup(markupEnd -1) ;
            }
            else
            {
                // For NONE the helpers are swapped: end moves forward over following spaces and
                // start moves back over preceding ones, so the range grows over adjoining spaces.
                markupEnd   = adjustStartPositionOfMarkup(markupEnd);
                markupStart = adjustEndPositionOfMarkup(markupStart-1) ;
            }
             // Both ends are then widened to word boundaries, so selecting "ikin" inside
             // "Wikinger" annotates the whole word.
             markupStart = adjustStartPositionOfMarkupWord(markupStart);
             markupEnd   = adjustEndPositionOfMarkupWord(markupEnd); 
      
            // The annotated text is read from the document over the final range, the annotator is
            // recorded as "Human", and merging follows the annotation manager's setting.
            walu.undoableAddAnnotationAction(semanticAnnotationType, markupStart, markupEnd, getTextFromDoc(
                    markupStart, markupEnd - markupStart), "", "Human", true, walu.semAnnotManager.mergeAnnotations,
                    true);
        }
    }
    
    private int adjustStartPositionOfMarkupWord(int markupStart)
    {
    
        // The range is widened only when the start lies on a letter; the loop then walks left
        // while the previous character is a letter, stopping at offset 0.
        if(Character.isLetter((getTextFromDoc(markupStart,1)).charAt(0)))
        {
            while (markupStart > 0 && Character.isLetter((getTextFromDoc(markupStart-1,1)).charAt(0)))
            {
                markupStart--;
            }
        }
        
        return markupStart;
    }
    
    private int adjustEndPositionOfMarkupWord(int markupEnd)
    {
        // The range is widened only when the last included character is a letter; end then
        // advances while the next character is a letter.
        if(Character.isLetter((getTextFromDoc(markupEnd-1,1)).charAt(0)))
        {
            while ( Character.isLetter((getTextFromDoc(markupEnd,1)).charAt(0)))
            {
                markupEnd++;
            }
        }
        return markupEnd;
    }
    
    private int adjustStartPositionOfMarkup(int start)
    {
        // Only the space character ' ' is skipped; tabs and line breaks stop the scan.
        while( getTextFromDoc(start,1).equals(" "))
                start++;
        return start;
    }
    
    private int adjustEndPositionOfMarkup(int end)
    {
        while( getTextFromDoc(end,1).equals(" "))
            end--;
        // The scan stops on the last non-space character, and adding 1 turns it into an exclusive
        // end offset.
        return end+1;
    }
    
    private String getTextFromDoc(int offset, int length)
    {
        String str ="";
        
        try
        {
            str = walu.doc.getText(offset, length) ;
        }
        catch(Exception e)
        {
            // A failed read is printed and an empty string is returned in place of an exception.
            System.out.println(e + " in MarkupButtonManager.getTextFromDoc at "+offset);
        }
        return str;
    }

    /**
     * Creates a Dialog window to add a new Annotation button to the GUI.
     */
    public void addAnnotationButton() {
        AnnotationClassPanel panel = new AnnotationClassPanel(this);
        // Because the dialog is modal, setVisible(true) blocks until it is closed.
        panel.setModal(true);
        panel.setVisible(true);

    }
}
