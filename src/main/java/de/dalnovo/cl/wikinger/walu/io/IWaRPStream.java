package de.dalnovo.cl.wikinger.walu.io;

import opennlp.maxent.DataStream;

/**
 * Extends the OpenNLP <code>DataStream</code> interface to fit the Walu's needs in paragraph based
 * processing by POS taggers and/or chunkers.
 *
 */
public interface IWaRPStream extends DataStream {
	
	/**
	 * Returns the current <code>WaluRichParagraph</code>.
	 * 
	 * @return               The saved <code>WaluRichParagraph</code>
	 */
	WaluRichParagraph nextToken();
	
	/**
	 * Returns whether there are more elements left in the stream. 
	 * 
	 * @return               <code>true</code> if there are more elements, <code>false</code>
	 *                       if the last element is accessed
	 */
	boolean hasNext();
	
	/**
	 * Resets the stream and returns it to it's initial position.
	 */
	void resetStream();
}
