package de.dalnovo.cl.wikinger.walu.annotation;

import java.util.ArrayList;

/**
 * One occurrence of an annotation text, shown as one line of the sorted annotation view: the
 * annotation text with a fixed context on both sides and a line end.
 */
public class TextSection
{
    private SemanticAnnotation semA;
    private int sourceOffset;
    private String text = "";
    private int ignoreLeft = 0;
    private int ignoreRight = 0;
    private int targetOffset = 0;
    private ArrayList<SemanticAnnotation> sourceSemAs = new ArrayList<SemanticAnnotation>();

    /**
     * sourceOffset is where the annotation text starts in the document; the line is set later by
     * setLine.
     */
    TextSection(SemanticAnnotation semA, int sourceOffset)
    {
        this.semA = semA;
        this.sourceOffset = sourceOffset;
    }

    /**
     * The line copies the document from sourceOffset - ignoreLeft on; sourceSemAs are the
     * document's annotations that overlap the annotation text of the line.
     */
    void setLine(String text, int ignoreLeft, int ignoreRight, ArrayList<SemanticAnnotation> sourceSemAs)
    {
        this.text = text;
        this.ignoreLeft = ignoreLeft;
        this.ignoreRight = ignoreRight;
        this.sourceSemAs = sourceSemAs;
    }

    public SemanticAnnotation getSemA()
    {
        return semA;
    }

    public String getText()
    {
        return text;
    }

    /**
     * The length of the whole line, including its line end.
     */
    public int getLength()
    {
        return text.length();
    }

    public int getSourceOffset()
    {
        return sourceOffset;
    }

    public int getIgnoreLeft()
    {
        return ignoreLeft;
    }

    /**
     * The right context only; the line end after it is not counted.
     */
    public int getIgnoreRight()
    {
        return ignoreRight;
    }

    public int getTargetOffset()
    {
        return targetOffset;
    }

    public void setTargetOffset(int targetOffset)
    {
        this.targetOffset = targetOffset;
    }

    public ArrayList<SemanticAnnotation> getSourceSemAs()
    {
        return sourceSemAs;
    }
}
