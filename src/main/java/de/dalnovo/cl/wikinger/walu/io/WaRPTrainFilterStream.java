package de.dalnovo.cl.wikinger.walu.io;

/**
 * Subclass of WaRPFilterStream used for training set
 * 
 *
 */
public class WaRPTrainFilterStream extends WaRPFilterStream {

  public WaRPTrainFilterStream(IWaRPStream wrpStream) {
    super(wrpStream);
  }

  @Override
  protected boolean filterCondition(WaluRichParagraph wrp) {

    // Filter for training documents
    return (wrp.getAnnotList() != null && wrp.getAnnotList().size() > 1);
  }

}
