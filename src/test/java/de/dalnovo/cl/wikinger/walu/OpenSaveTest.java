package de.dalnovo.cl.wikinger.walu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.gui.GUI;

/**
 * Opening and saving the program's own XML documents, and the start-up log.
 */
public class OpenSaveTest
{
	static final String DOC = "<?xml version=\"1.0\"?>\n<document>\n<text>\n"
		+ "<paragraph name=\"titl\" paragraphID=\"1\">Konrad Adenauer in Köln</paragraph>\n"
		+ "<paragraph name=\"n\" paragraphID=\"2\">Er wurde Reichskanzler.</paragraph>\n"
		+ "<paragraph name=\"n\" paragraphID=\"3\">&quot;Müller &amp; Söhne&quot; in Köln</paragraph>\n"
		+ "</text>\n<annotations>\n"
		+ "<markup semCat=\"PERSON\" cont=\"Konrad Adenauer\" paragraphID=\"1\" offset=\"0\" end=\"15\" annotator=\"user\" checked=\"true\"/>\n"
		+ "<markup semCat=\"ROLLE\" cont=\"Reichskanzler\" paragraphID=\"2\" offset=\"9\" end=\"22\" annotator=\"list\"/>\n"
		+ "<markup semCat=\"GKPE\" cont=\"Köln\" paragraphID=\"3\" offset=\"20\" end=\"24\" annotator=\"user\"/>\n"
		+ "</annotations>\n</document>\n";

	@Test
	public void openSaveAndReopenKeepsTextAndAnnotations() throws Exception
	{
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, DOC);

		String text = "Konrad Adenauer in Köln\nEr wurde Reichskanzler.\n\"Müller & Söhne\" in Köln";
		assertEquals(text, walu.doc.getText(0, walu.doc.getLength()));
		assertEquals("titl", walu.doc.getParagraphElement(0).getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute));
		ArrayList<SemanticAnnotation> annots = walu.semAnnotManager.getListOfAnnotatedElements();
		assertEquals(3, annots.size());
		assertEquals(3, walu.gui.annotationListModel.getSize());
		SemanticAnnotation person = annots.get(0), role = annots.get(1);
		assertSame(walu.dynaSemMgr.coreSet.get("PERSON"), person.getSemanticCategory());
		assertTrue(person.isChecked());
		// offsets of the second paragraph are made absolute
		assertEquals(24 + 9, role.getOffset());
		assertEquals("Reichskanzler", text.substring(role.getOffset(), role.getEnd()));
		assertFalse(role.isChecked());
		assertEquals("list", role.getAnnotator());

		File saved = File.createTempFile("walu-saved", ".xml");
		saved.deleteOnExit();
		WaluTestSupport.onEDT(() -> walu.exportXMLFile(saved.getPath()));
		WaluTestSupport.openXML(walu, new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		assertEquals(text, walu.doc.getText(0, walu.doc.getLength()));
		annots = walu.semAnnotManager.getListOfAnnotatedElements();
		assertEquals(3, annots.size());
		assertEquals("Konrad Adenauer", annots.get(0).getText());
		assertEquals(0, annots.get(0).getOffset());
		assertTrue(annots.get(0).isChecked());
		assertEquals("ROLLE", annots.get(1).getSemanticCategory().getName());
		assertEquals(33, annots.get(1).getOffset());
		assertEquals(46, annots.get(1).getEnd());
		assertFalse(annots.get(1).isChecked());
		// the text escaped on save and the offsets after it
		assertEquals("Köln", text.substring(annots.get(2).getOffset(), annots.get(2).getEnd()));
	}

	/** a paragraph's segmentID is saved with that paragraph only */
	@Test
	public void segmentIdStaysWithItsParagraph() throws Exception
	{
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, "<?xml version=\"1.0\"?><document><text><paragraph name=\"n\" paragraphID=\"1\">Eins</paragraph>"
			+ "<paragraph name=\"n\" paragraphID=\"2\" segmentID=\"s2\">Zwei</paragraph><paragraph name=\"n\" paragraphID=\"3\">Drei</paragraph>"
			+ "</text><annotations></annotations></document>");
		File saved = File.createTempFile("walu-saved", ".xml");
		saved.deleteOnExit();
		WaluTestSupport.onEDT(() -> walu.exportXMLFile(saved.getPath()));
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("paragraphID=\"2\" segmentID=\"s2\">Zwei<"));
		assertEquals(xml, 2, xml.split("segmentID").length);
	}

	/** a markup attribute the program does not know is skipped, the annotation loaded */
	@Test
	public void unknownMarkupAttributeIsSkipped() throws Exception
	{
		WALU walu = WaluTestSupport.open("Konrad Adenauer", WaluTestSupport.markup("PERSON", "Konrad Adenauer", 1, 0, false)
			.replace("/>", " source=\"ocr\"/>"));
		assertEquals(List.of("PERSON Konrad Adenauer 0-15 Human"), WaluTestSupport.listed(walu));
	}

	@Test
	public void loggerCopiesTheConsoleIntoTheFileUntilStopped() throws Exception
	{
		PrintStream console = System.out;
		File log = File.createTempFile("walu", ".log");
		log.deleteOnExit();
		Logger.start(log.getPath());
		System.out.println("logged line");
		System.err.println("logged error");
		Logger.stop();
		System.out.println("not logged");
		assertSame(console, System.out);
		String content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(content.contains("logged line") && content.contains("logged error"));
		assertFalse(content.contains("not logged"));
	}

	/** File > Exit with unsaved changes, the save prompt answered No, in the program as startWALU starts it */
	@Test
	public void exitWithoutSavingClosesTheWindowAndStopsTheLog() throws Exception
	{
		WaluTestSupport.onEDT(() -> startWALU.main(new String[0]));
		final GUI gui = (GUI)WaluTestSupport.window(w -> w instanceof GUI);
		WaluTestSupport.openXML(gui.walu, DOC);
		WaluTestSupport.onEDT(() -> gui.walu.undoableAddAnnotationAction(gui.walu.dynaSemMgr.coreSet.get("GKPE"), 19, 23,
			"Köln", "", "Human", true, false));
		System.out.println("before exit");
		SwingUtilities.invokeLater(() -> WaluTestSupport.menuItem(gui.walu, "Exit").doClick());
		answer(UIManager.getString("OptionPane.noButtonText"));
		WaluTestSupport.onEDT(() -> assertFalse(gui.isDisplayable()));
		System.out.println("after exit");
		File log = new File("walu.log");
		String content = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		log.delete();
		assertTrue(content.contains("before exit"));
		assertFalse(content.contains("after exit"));
	}

	/** File > Exit with unsaved changes to an imported text, Yes on the save prompt, then Cancel in the file chooser */
	@Test
	public void exitWithTheSaveChooserCancelledKeepsTheWindow() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.importText(walu, "Konrad Adenauer in Köln\n");
		WaluTestSupport.onEDT(() -> walu.undoableAddAnnotationAction(walu.dynaSemMgr.coreSet.get("GKPE"), 19, 23, "Köln", "",
			"Human", true, false));
		SwingUtilities.invokeLater(() -> WaluTestSupport.menuItem(walu, "Exit").doClick());
		answer(UIManager.getString("OptionPane.yesButtonText"));
		final Window chooser = WaluTestSupport.window(w -> WaluTestSupport.find(w, JFileChooser.class, c -> true) != null);
		WaluTestSupport.onEDT(() -> WaluTestSupport.find(chooser, JFileChooser.class, c -> true).cancelSelection());
		// the ListMatcher has learnt "Köln" and asks as well
		answer("NO");
		WaluTestSupport.onEDT(() -> assertTrue(walu.gui.isDisplayable()));
		assertTrue(walu.documentChanged);
		WaluTestSupport.onEDT(() -> walu.gui.dispose());
	}

	/** clicks the button of that text in the next message window */
	static void answer(final String button) throws Exception
	{
		final Window prompt = WaluTestSupport.window(w -> WaluTestSupport.find(w, JOptionPane.class, p -> true) != null);
		WaluTestSupport.onEDT(() -> WaluTestSupport.find(prompt, JButton.class, b -> button.equals(b.getText())).doClick());
	}
}
