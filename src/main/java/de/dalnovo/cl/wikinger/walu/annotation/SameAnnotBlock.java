/*
 * Groups the text sections that share one annotated text, together with the category name and
 * colour and counters of how each section was added: checked, unchecked or not annotated. The
 * constructor counts its first section, and addTextSection counts each further section by an int
 * state. The checked flag becomes false once any unchecked section is recorded and never returns
 * to true. Sections can be sorted in place either by source offset or with categorized sections
 * first.
 */
package de.dalnovo.cl.wikinger.walu.annotation;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Information about semantic annotations.
 */
public class SameAnnotBlock
{
    private String annotText;
    private ArrayList<TextSection> textSections = new ArrayList<TextSection>();
    private Color sCatColor;
    private String sCatName;
    /**
     * Stays true only while no unchecked section has been recorded.
     */
    private boolean checked = true;
    private int checkedNumber = 0;
    private int uncheckedNumber = 0;
    private int notAnnotatedNumber = 0;

    public SameAnnotBlock(String annotText, boolean checked, Color sCatColor, String sCatName,
            TextSection firstTextSection)
    {
        super();
        // The counters change even when firstTextSection is null and no section is stored.
        if (checked == false)
        {
            this.checked = false;
            uncheckedNumber++;
        }
        else
            checkedNumber++;
        this.annotText = annotText;
        this.sCatColor = sCatColor;
        this.sCatName = sCatName;

        if (firstTextSection != null)
        {
            textSections.add(firstTextSection);
        }
    }

    public void addTextSection(int checkedState, TextSection textSection)
    {
        // State 0 counts as unchecked and clears checked, 1 as checked, and 2 as not annotated;
        // any other value counts nothing, but the section is still added.
        switch (checkedState)
        {
            case 0:
                this.checked = false;
                uncheckedNumber++;
                break;
            case 1:
                checkedNumber++;
                break;
            case 2:
                notAnnotatedNumber++;
                break;
            default:
                break;
        }
        textSections.add(textSection);
    }

    public boolean isChecked()
    {
        return checked;
    }
    
    public int getCheckedNumber()
    {
        return checkedNumber;
    }
    
    public Color getSCatColor()
    {
        return this.sCatColor;
    }
    
    public String getSCatName()
    {
        return this.sCatName;
    }
    
    public ArrayList<TextSection> getTextSections()
    {
        // Returns the list itself, so sorting or adding later is visible through this reference.
        return textSections;
    }
    
    public int getUncheckedNumber()
    {
        return uncheckedNumber;
    }
    
    public String getAnnotText()
    {
        return annotText;
    }
    
    public void sortTextSectionsByOffset( boolean b) //true for offset, false for annotation
    {
        // Both sorts reorder textSections in place.
        if(b)
            Collections.sort(textSections, new sortByOffset());
        else
            Collections.sort(textSections, new sortByAnnotation());
    }
    
    private class sortByOffset implements Comparator
    {
      public int compare (Object o1, Object o2)
      {
          // Orders sections by ascending source offset.
          return Integer.valueOf(((TextSection)o1).getSourceOffset()) .compareTo( Integer.valueOf(((TextSection)o2).getSourceOffset()) );
      }
    }
    
    private class sortByAnnotation implements Comparator
    {
      public int compare (Object o1, Object o2)
      {
        int returnValue = 0;

        // Sections whose annotation has no category sort after those with one; ties (both set or
        // both null) fall back to offset. Example: offset 5 without a category and offset 9 with
        // one sort as 9, then 5.
        if( ((TextSection)o1).getSemA().getSemanticCategory() == null && ((TextSection)o2).getSemA().getSemanticCategory() != null )
            returnValue = 1;

        if( ((TextSection)o1).getSemA().getSemanticCategory() != null && ((TextSection)o2).getSemA().getSemanticCategory() == null)
                returnValue = -1;

        if( returnValue == 0)
            return Integer.valueOf(((TextSection)o1).getSourceOffset()) .compareTo( Integer.valueOf(((TextSection)o2).getSourceOffset()) );
        else
            return returnValue;
      }
    }

    public int getNotAnnotatedNumber()
    {
        return notAnnotatedNumber;
    }
    
}
