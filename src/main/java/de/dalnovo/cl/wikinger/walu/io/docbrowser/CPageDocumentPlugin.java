package de.dalnovo.cl.wikinger.walu.io.docbrowser;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.io.PageDocRepManager;
import de.dalnovo.cl.wikinger.walu.io.WaRPTransformer;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import wikinger.document.stub.page.CPageDocumentId;
import wikinger.document.stub.page.IPageDocumentRepository;

/**
 * Reads page documents from the repository and shows them in WALU.
 */
public class CPageDocumentPlugin {

	private IPageDocumentRepository m_pageDocService	= null;								// PageDocument repository service

	private WALU walu				= null;													// WALU

	// Constructor
	public CPageDocumentPlugin(IPageDocumentRepository pageDocService, WALU w){
		m_pageDocService = pageDocService;
		walu = w;
	}

	// read the page document and hand its paragraphs, with their annotations, to the main window
	public void createWaRPs(CPageDocumentId pageDocId){

		ArrayList<WaluRichParagraph> paragraphs = new ArrayList<WaluRichParagraph>();

		try {
			// The page document is in WALU's XML format, which the transformer reads from a file.
			File file = File.createTempFile("pagedoc", ".xml");
			file.deleteOnExit();
			Files.write(file.toPath(), m_pageDocService.getDocumentData(pageDocId));
			WaRPTransformer.getInstance().xmlToWaluRichParagraph(file.getPath(), paragraphs, walu.dynaSemMgr);
			file.delete();

			PageDocRepManager.callBackFromDocBrowser(paragraphs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
