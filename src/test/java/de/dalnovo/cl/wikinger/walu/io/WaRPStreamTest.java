package de.dalnovo.cl.wikinger.walu.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;

import org.junit.Test;

import de.dalnovo.cl.wikinger.annotators.Classifiable;
import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

/**
 * The paragraph streams the annotator experiments read, on small documents in the program's XML format.
 */
public class WaRPStreamTest
{
	static final String PAR = "Karl Müller wurde 1871 Erzbischof in Trier.";

	/** a document of the paragraph elements and markup elements, read as a stream like the experiments do */
	static WaRPStream stream(String paragraphs, String markups, boolean classifiables) throws Exception
	{
		File file = WaluTestSupport.tempFile(".xml", "<document><text>\n" + paragraphs + "</text><annotations>\n" + markups
			+ "</annotations></document>\n");
		return new WaRPStream(file.getPath(), classifiables);
	}

	static String paragraph(int id, String segment, String text)
	{
		return "<paragraph name=\"fn\" paragraphID=\"" + id + "\"" + (segment == null ? "" : " segmentID=\"" + segment + "\"")
			+ ">" + text + "</paragraph>\n";
	}

	/** the category names on each token */
	static List<String> tokenCategories(WaluRichParagraph wrp)
	{
		List<String> cats = new ArrayList<String>();
		for (Classifiable c : wrp.getClassifiables()) {
			String s = c.getText();
			for (SemanticAnnotation a : c.getAnnotList())
				s += " " + a.getSemanticCategory().getName();
			cats.add(s);
		}
		return cats;
	}

	@Test
	public void labelsProjectedOnAParagraphWithoutAnnotationsStayOffTheOtherTokens() throws Exception
	{
		WaluRichParagraph wrp = stream(paragraph(1, null, PAR), "", true).nextToken();
		List<String> labels = new ArrayList<String>(List.of("PERSON", "PERSON"));
		while (labels.size() < wrp.getClassifiables().length)
			labels.add("NONE");
		wrp.projectTokenizedLabels(labels, "svm_");
		assertEquals("Karl Müller", wrp.getAnnotList().get(0).getText());
		assertEquals(List.of("Müller PERSON", "wurde NONE", "1871 NONE", "Erzbischof NONE", "in NONE", "Trier NONE", ". NONE"),
			tokenCategories(wrp).subList(1, 8));
	}

	@Test
	public void anAnnotationInsideAWordLeavesTheLaterOnesOnTheirTokens() throws Exception
	{
		String markups = WaluTestSupport.markup("PERSON", "Karl Müller", 1, 0, true)
			+ WaluTestSupport.markup("ROLLE", "bischof", 1, PAR.indexOf("bischof"), true)
			+ WaluTestSupport.markup("GKPE", "Trier", 1, PAR.indexOf("Trier"), true);
		assertEquals(List.of("Karl PERSON", "Müller PERSON", "wurde NONE", "1871 NONE", "Erzbischof ROLLE", "in NONE",
			"Trier GKPE", ". NONE"), tokenCategories(stream(paragraph(1, null, PAR), markups, true).nextToken()));
	}

	@Test
	public void classifiablesTurnedOnAfterConstruction() throws Exception
	{
		WaRPStream ds = stream(paragraph(1, null, PAR), "", false);
		ds.setCreateClassifiables(true);
		assertEquals(8, ds.nextToken().getClassifiables().length);
	}

	@Test
	public void aMarkupWithAFurtherAttributeIsStillRead() throws Exception
	{
		String markup = WaluTestSupport.markup("PERSON", "Karl Müller", 1, 0, true).replace("<markup", "<markup source=\"Liste\"");
		assertEquals("Karl Müller", stream(paragraph(1, null, PAR), markup, false).nextToken().getAnnotList().get(0).getText());
	}

	@Test
	public void aParagraphWithoutSegmentIsShownWithoutTheSegmentOfTheOneBefore() throws Exception
	{
		WaRPStream ds = stream(paragraph(1, "s1", PAR) + paragraph(2, null, PAR), "", false);
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.onEDT(() -> WaRPTransformer.getInstance().wrpStreamToStyledDocument(ds, walu));
		Element root = walu.doc.getDefaultRootElement();
		assertEquals("s1", root.getElement(0).getAttributes().getAttribute("segmentID"));
		assertNull(root.getElement(1).getAttributes().getAttribute("segmentID"));
	}
}
