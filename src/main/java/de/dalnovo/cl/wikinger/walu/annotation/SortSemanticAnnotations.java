package de.dalnovo.cl.wikinger.walu.annotation;

import java.awt.Color;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.text.BadLocationException;

/**
 * Groups the annotations by annotation text and category for the sorted annotation view, and
 * makes the keyword-in-context lines of a group.
 */
public class SortSemanticAnnotations
{
    private SemAnnotManager semAnnotManager;
    /**
     * "All" or the name of the only category the order list shows.
     */
    private String semCat;
    private boolean byFrequency = true;
    /**
     * The blocks by their key "annotation text as category name".
     */
    private LinkedHashMap<String, SameAnnotBlock> index = new LinkedHashMap<String, SameAnnotBlock>();
    private LinkedList<SameAnnotBlock> orderList = new LinkedList<SameAnnotBlock>();

    public SortSemanticAnnotations(SemAnnotManager semAnnotManager, String semCat, int radius)
    {
        this.semAnnotManager = semAnnotManager;
        this.semCat = semCat;
        fillTheIndex(radius);
    }

    /**
     * Rebuilds the blocks from the manager's current annotations; a search block is dropped.
     */
    public void fillTheIndex(int radius)
    {
        index.clear();
        for (SemanticAnnotation semA : semAnnotManager.getListOfAnnotatedElements())
        {
            String name = semA.getSemanticCategory().getName();
            TextSection textSection = new TextSection(semA, semA.getOffset());
            SameAnnotBlock block = index.get(semA.getText() + " as " + name);
            if (block == null)
                index.put(semA.getText() + " as " + name, new SameAnnotBlock(semA.getText(), semA.isChecked(),
                        semA.getSemanticCategory().getGuiAttribs().getColor(), name, textSection));
            else
                block.addTextSection(semA.isChecked() ? 1 : 0, textSection);
        }
        String docText = getDocText();
        for (SameAnnotBlock block : index.values())
            extend(block, docText, radius);
        makeOrder();
    }

    /**
     * Makes the search block of the text: one section per occurrence in the document. An
     * occurrence annotated exactly there keeps its annotation; any other gets a new annotation
     * without a category and counts as not annotated.
     */
    public SameAnnotBlock makeAnnotBlock(String text, int radius)
    {
        // Built checked and without a first section, so the block counts no unchecked section.
        SameAnnotBlock block = new SameAnnotBlock(text, true, Color.GRAY, "search", null);
        String docText = getDocText();
        int pos = docText.indexOf(text);
        while (pos > -1 && text.length() > 0)
        {
            SemanticAnnotation semA = null;
            for (SemanticAnnotation other : semAnnotManager.searchAnnotationsInWindow(pos, pos + text.length()))
            {
                if (other.getOffset() == pos && other.getEnd() == pos + text.length())
                    semA = other;
            }
            if (semA == null)
                block.addTextSection(2, new TextSection(new SemanticAnnotation(text, null, pos, pos + text.length()), pos));
            else
                block.addTextSection(semA.isChecked() ? 1 : 0, new TextSection(semA, pos));
            pos = docText.indexOf(text, pos + text.length());
        }
        extend(block, docText, radius);
        index.put(text + " as search", block);
        makeOrder();
        return block;
    }

    /**
     * Gives each section its line: radius characters of context, the annotation text, radius
     * characters of context and a line end.
     */
    public void extendSameAnnotBlock(SameAnnotBlock block, int radius)
    {
        extend(block, getDocText(), radius);
    }

    private void extend(SameAnnotBlock block, String docText, int radius)
    {
        int length = block.getAnnotText().length();
        for (TextSection textSection : block.getTextSections())
        {
            int start = textSection.getSourceOffset() - radius;
            StringBuilder line = new StringBuilder();
            for (int i = start; i < start + radius + length + radius; i++)
            {
                // White space shows as a space and context beyond the document is padded, so the
                // line stays a copy of the document from start on and the columns stay fixed.
                if (i < 0 || i >= docText.length() || Character.isWhitespace(docText.charAt(i)))
                    line.append(' ');
                else
                    line.append(docText.charAt(i));
            }
            line.append('\n');
            textSection.setLine(line.toString(), radius, radius, semAnnotManager.searchAnnotationsInWindow(
                    textSection.getSourceOffset(), textSection.getSourceOffset() + length));
        }
    }

    private String getDocText()
    {
        try
        {
            return semAnnotManager.walu.doc.getText(0, semAnnotManager.walu.doc.getLength());
        }
        catch (BadLocationException e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The blocks in the reverse of the screen order, as the GUI inserts each one at the top.
     */
    public LinkedList<SameAnnotBlock> getOrderListLabel()
    {
        return orderList;
    }

    public void sortByFrequency(boolean b)
    {
        byFrequency = b;
        makeOrder();
    }

    public void setOrder(String semCat)
    {
        this.semCat = semCat;
        makeOrder();
    }

    public SameAnnotBlock getValueFromIndex(String key)
    {
        return index.get(key);
    }

    /**
     * Screen order: by frequency the largest block first, else A to Z; ties go by text and then
     * by category name.
     */
    private void makeOrder()
    {
        orderList = new LinkedList<SameAnnotBlock>();
        for (SameAnnotBlock block : index.values())
        {
            if (semCat.equals("All") || block.getSCatName().equals(semCat))
                orderList.add(block);
        }
        Collections.sort(orderList, Collections.reverseOrder(new Comparator<SameAnnotBlock>()
        {
            public int compare(SameAnnotBlock b1, SameAnnotBlock b2)
            {
                int c = 0;
                if (byFrequency)
                    c = Integer.compare(b2.getTextSections().size(), b1.getTextSections().size());
                if (c == 0)
                    c = b1.getAnnotText().compareToIgnoreCase(b2.getAnnotText());
                if (c == 0)
                    c = b1.getAnnotText().compareTo(b2.getAnnotText());
                if (c == 0)
                    c = b1.getSCatName().compareTo(b2.getSCatName());
                return c;
            }
        }));
    }
}
