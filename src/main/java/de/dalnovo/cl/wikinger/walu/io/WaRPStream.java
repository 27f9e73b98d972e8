package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.annotators.Tokenizer;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;

import java.util.ArrayList;

/**
 * Main implementation of IWaRPStream which provides basic functionality
 * 
 * 
 */
public class WaRPStream implements IWaRPStream {

  private ArrayList<WaluRichParagraph> waluRichParagraphs;
  private int currentParagraphIndex;
  private int currentParagraphOffset;
  private Tokenizer tokenizer;
  private boolean createClassifiables = false;
  SemCatManagerDynamic dynaSemMgr;

  /**
   * Extends WaRPStream with another input stream.
   * 
   * @param inputFilePath
   */
  public void extendWarpStream(String inputFilePath) {
    try {
      // Paragraphs from this file are appended after the existing ones. Read errors are printed
      // and otherwise ignored, keeping whatever was parsed before the failure.
      WaRPTransformer.getInstance().xmlToWaluRichParagraph(inputFilePath, this.waluRichParagraphs,
              dynaSemMgr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Constructor
   * 
   * @param inputFilePaths stream of WaRP
   * @param createClassifiables should Classifiables be created for each token in the token stream?
   */
  public WaRPStream(String[] inputFilePaths, boolean createClassifiables) {
    this.waluRichParagraphs = new ArrayList<WaluRichParagraph>();
    this.dynaSemMgr = SemCatManagerDynamic.getInstance();
    this.createClassifiables = createClassifiables;
    // A file that fails is printed and skipped; the files after it are still read. Paragraphs
    // already parsed are kept.
    for (int i = 0; i < inputFilePaths.length; i++) {
      try {
        WaRPTransformer.getInstance().xmlToWaluRichParagraph(inputFilePaths[i],
                this.waluRichParagraphs, dynaSemMgr);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    initStream();
  }

  /**
   * Constructor
   * 
   * @param paragraphs
   * @param createClassifiables
   */
  public WaRPStream(ArrayList<WaluRichParagraph> paragraphs, boolean createClassifiables) {
    // The caller's list is used directly, not copied, so changes on either side are visible to the
    // other.
    this.waluRichParagraphs = paragraphs;
    this.dynaSemMgr = SemCatManagerDynamic.getInstance();
    this.createClassifiables = createClassifiables;
    initStream();
  }

  /**
   * Constructs a WaRPStream from a WALU-instance
   * 
   * @param walu WALU instance from which the stream will be constructed
   * @param startChar character offset for first paragraph in WaRP stream
   * @param endChar character offset for last paragraph in WaRP stream
   */
  public WaRPStream(WALU walu, boolean createClassifiables, int startChar, int endChar) {
    this.waluRichParagraphs = new ArrayList<WaluRichParagraph>();
    this.dynaSemMgr = SemCatManagerDynamic.getInstance();
    this.createClassifiables = createClassifiables;
    WaRPTransformer.getInstance().styledDocumentToWaRP(walu, this.waluRichParagraphs, startChar,
            endChar);
    initStream();
  }

  /**
   * Constructor
   * 
   * @param inputFilePath stream of WaRP
   * @param createClassifiables should Classifiables be created for each token in the token stream?
   */
  public WaRPStream(String inputFilePath, boolean createClassifiables) {
    this.waluRichParagraphs = new ArrayList<WaluRichParagraph>();
    this.dynaSemMgr = SemCatManagerDynamic.getInstance();
    this.createClassifiables = createClassifiables;
    try {
      WaRPTransformer.getInstance().xmlToWaluRichParagraph(inputFilePath, this.waluRichParagraphs,
              dynaSemMgr);
    } catch (Exception e) {
      e.printStackTrace();
    }
    initStream();
  }

  private void initStream() {
    if (createClassifiables) {
      tokenizer = Tokenizer.getInstance();
    }
    currentParagraphIndex = 0;
    currentParagraphOffset = 0;
  }

  /**
   * {@inheritDoc}
   * 
   */
  public void resetStream() {
    // Only moves the cursor back; paragraphs and any classifiables built for them are kept.
    currentParagraphIndex = 0;
    currentParagraphOffset = 0;
  }

  /**
   * {@inheritDoc}
   * 
   */
  public WaluRichParagraph nextToken() {
    if (hasNext()) {
      WaluRichParagraph waluRichPar = waluRichParagraphs.get(currentParagraphIndex);
      // Classifiables are built lazily on first read and kept on the paragraph, so a reset and
      // second pass reuse them.
      if (createClassifiables && waluRichPar.getClassifiables() == null)
        waluRichPar.createClassifiables(tokenizer);
      currentParagraphIndex++;
      return waluRichPar;
    } else {
      // When the stream is exhausted this returns null rather than throwing.
      return null;
    }
  }

  /**
   * {@inheritDoc}
   * 
   */
  public boolean hasNext() {
    return currentParagraphIndex < waluRichParagraphs.size();
  }

  /**
   * Turning this on after construction also fetches the tokenizer that nextToken will pass.
   */
  public void setCreateClassifiables(boolean b) {

    this.createClassifiables = b;
    if (b)
      tokenizer = Tokenizer.getInstance();

  }

}
