package de.dalnovo.cl.wikinger.walu.io;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.io.docbrowser.CDocumentBrowser;

import java.util.ArrayList;

public class PageDocRepManager {

	/**
	 * Holds the application instance between opening the browser and its callback.
	 */
	private static WALU walu = null;

	
	/**
	 * Diese statische Methode gibt den Dokumentenbrowser fuer 
	 * die Repositorium
	 */
	public static void importPageDoc(WALU w) {
		walu = w;
		// The main window stays disabled while the document browser is open.
		walu.gui.setEnabled(false);
		new CDocumentBrowser(w);
	}
	
	
	/**
	 * Diese statische Methode uebernimmt die uebergebene Array-Liste, in der
	 * das Seitendokument als WaluRichParagraphs enthalten ist.
	 * @param paragraphs Liste der einzelnen Paragraphs des Dokuments
	 */
	public static void callBackFromDocBrowser(ArrayList<WaluRichParagraph> paragraphs) {
		// A null or empty list from the browser leaves the current document unchanged.
		if(paragraphs!=null) {
			if(paragraphs.size() > 0) {
				// es wurde etwas eingegeben
				WaRPStream ds = new WaRPStream(paragraphs,false);
				WaRPTransformer.getInstance().wrpStreamToStyledDocument(ds,walu);
			}
		}
	}
	
	
	
	public static void importPageDoc() {
		walu = null;
	}
	public static void printMemUsage(){
		// Reports used heap in megabytes, dividing bytes by one million.
		System.out.println(" MemoryInUse:"+Math.round((Runtime.getRuntime().totalMemory() -Runtime.getRuntime().freeMemory())/1000000L));
	}
}
