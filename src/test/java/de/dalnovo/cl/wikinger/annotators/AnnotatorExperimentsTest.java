package de.dalnovo.cl.wikinger.annotators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.WaRPStream;
import de.dalnovo.cl.wikinger.walu.io.WaluRichParagraph;

/**
 * The maxent and SVM annotator experiments, on small annotated documents written into waluRes/testXML/.
 */
public class AnnotatorExperimentsTest
{
	static final String DIR = WaluProperties.getProps().getLocalDir();
	static final String[] NAMES = {"Karl Müller", "Hans Schmidt", "Otto Weber", "Paul Becker", "Max Koch"};
	static final String[] ROLES = {"Professor", "Pfarrer", "Bischof"};
	static final String[] PLACES = {"Universität Bonn", "Gymnasium Trier"};
	static final String[] CATS = {"PERSON", "DATUM_ZEIT", "ROLLE", "EINRICHTUNG"};

	List<File> written = new ArrayList<File>();

	@After
	public void removeDocuments()
	{
		for (File f : written)
			f.delete();
	}

	/** footnote paragraphs "NAME wurde YEAR ROLE an der PLACE." with checked annotations of the four spans */
	void writeDoc(String path, int first, int count) throws Exception
	{
		StringBuilder text = new StringBuilder(), markup = new StringBuilder();
		for (int p = 1; p <= count; p++) {
			int k = first + p;
			String[] spans = {NAMES[k % 5], String.valueOf(1850 + k), ROLES[k % 3], PLACES[k % 2]};
			String par = spans[0] + " wurde " + spans[1] + " " + spans[2] + " an der " + spans[3] + ".";
			text.append("<paragraph name=\"fn\" paragraphID=\"" + p + "\">" + par + "</paragraph>\n");
			for (int i = 0; i < spans.length; i++)
				markup.append(WaluTestSupport.markup(CATS[i], spans[i], p, par.indexOf(spans[i]), true));
		}
		File file = new File(DIR + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<document><text>\n" + text + "</text><annotations>\n" + markup
			+ "</annotations></document>\n").getBytes(StandardCharsets.UTF_8));
		written.add(file);
	}

	/** the annotators of the annotations in the main window, with the category of each */
	static TreeSet<String> annotatorsInWindow(WALU walu)
	{
		TreeSet<String> found = new TreeSet<String>();
		for (SemanticAnnotation sema : walu.semAnnotManager.getListOfAnnotatedElements())
			found.add(sema.getAnnotator() + " " + sema.getSemanticCategory().getName());
		return found;
	}

	@Test
	public void maxentTrainsEachLevelAndAnnotatesTheHeldOutFile() throws Exception
	{
		writeDoc("testXML/Train1.xml", 0, 15);
		writeDoc("testXML/Wendmar2.xml", 20, 3);
		WALU walu = WaluTestSupport.newWalu();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			WaluTestSupport.onEDT(() -> new TestMaxentAnnotator(walu).doTest());
		} finally {
			System.setOut(out);
		}

		for (String model : new String[] {"DATUM_ZEIT_ROLLE_BIOGRAPHISCHES_EREIGNIS_1", "PERSON_NAMENSZUSATZ_GKPE_2",
			"ORGANISATION_EINRICHTUNG_3"})
			assertTrue(model, new File(DIR + "res/" + model + "_testMaxentModel.txt").isFile());
		// the held-out document is shown with its own annotations and those of the three levels
		assertEquals("Hans Schmidt wurde 1871 Professor an der Gymnasium Trier.", walu.doc.getText(0, 57));
		assertEquals(new TreeSet<String>(List.of("maxent1 DATUM_ZEIT", "maxent1 ROLLE", "maxent2 PERSON",
			"maxent3 EINRICHTUNG", "Human DATUM_ZEIT", "Human EINRICHTUNG", "Human PERSON", "Human ROLLE")), annotatorsInWindow(walu));
		// scores per category, counted per token: the three two-token names of the held-out file
		String nl = System.lineSeparator();
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("PERSON:" + nl + "   Precision: 6/6 = 100.0%" + nl
			+ "   Recall: 6/6 = 100.0%" + nl + "   F-Measure: 100.0(%)"));
	}

	/** five documents numbering their paragraphs 1..n as File > Save does, Aschoff3.xml held out */
	public static void copySvmExample(List<File> written) throws Exception
	{
		new File(DIR + "testXML/all").mkdirs();
		for (File f : new File("test-classes/svm-example").listFiles()) {
			File copy = new File(DIR + "testXML/all/" + f.getName());
			written.add(copy);
			Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	public void svmLearnsEachCategoryAndFindsThemInTheHeldOutFile() throws Exception
	{
		copySvmExample(written);
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.onEDT(() -> new TestSVMAnnotator().trainAndTest(true, walu));

		for (String cat : new String[] {"ABGETRENNTER_NAMENSBESTANDTEIL", "ROLLE", "GKPE", "PERSON", "ORGANISATION",
			"BIOGRAPHISCHES_EREIGNIS"})
			assertTrue(cat, new File(DIR + "exp/x" + cat + ".model").isFile());
		// one prediction per token of the held-out file
		assertEquals(68, Files.readAllLines(new File(DIR + "exp/x.prd").toPath()).size());
		// the word with an umlaut has the surface code of a capitalised word (12) at the window's centre (3)
		for (String line : Files.readAllLines(new File(DIR + "exp/x.tmp").toPath()))
			if (line.endsWith("#Bürgermeister"))
				assertTrue(line, line.contains(" 312:"));
		// only categories of the training documents are predicted; of those, more than half of the svm_ spans lie on a
		// checked annotation of their category, and more than half of those are found
		List<SemanticAnnotation> all = walu.semAnnotManager.getListOfAnnotatedElements();
		List<String> learnt = List.of("ROLLE", "PERSON", "ORGANISATION");
		for (SemanticAnnotation a : all)
			if (a.getAnnotator().equals("svm_"))
				assertTrue(a.getSemanticCategory().getName(), learnt.contains(a.getSemanticCategory().getName()));
		for (String cat : learnt) {
			List<SemanticAnnotation> predicted = all.stream().filter(a -> a.getSemanticCategory().getName().equals(cat)
				&& a.getAnnotator().equals("svm_")).toList();
			List<SemanticAnnotation> gold = all.stream().filter(a -> a.getSemanticCategory().getName().equals(cat)
				&& !a.getAnnotator().equals("svm_") && a.isChecked()).toList();
			long onGold = predicted.stream().filter(p -> gold.stream().anyMatch(g -> overlap(p, g))).count();
			long found = gold.stream().filter(g -> predicted.stream().anyMatch(p -> overlap(p, g))).count();
			assertTrue(cat + " " + onGold + "/" + predicted.size() + ", " + found + "/" + gold.size(),
				2 * onGold > predicted.size() && 2 * found > gold.size());
		}
	}

	/** the predictions for the held-out file do not depend on which of its annotations are checked */
	@Test
	public void svmPredictionsDoNotUseTheCheckedAnnotationsOfTheHeldOutFile() throws Exception
	{
		copySvmExample(written);
		new TestSVMAnnotator().trainAndTest(true, null);
		List<String> predicted = Files.readAllLines(new File(DIR + "exp/x.prd").toPath());
		File held = new File(DIR + "testXML/all/Aschoff3.xml");
		Files.writeString(held.toPath(), Files.readString(held.toPath()).replace(" checked=\"true\"", ""));
		new TestSVMAnnotator().trainAndTest(true, null);
		assertEquals(predicted, Files.readAllLines(new File(DIR + "exp/x.prd").toPath()));
	}

	static boolean overlap(SemanticAnnotation a, SemanticAnnotation b)
	{
		return a.getOffset() < b.getEnd() && b.getOffset() < a.getEnd();
	}

	@Test
	public void markupsOfSeveralFilesStayInTheirOwnFile() throws Exception
	{
		writeDoc("testXML/all/Train1.xml", 0, 2);
		writeDoc("testXML/all/Train2.xml", 10, 2);
		WaRPStream ds = new WaRPStream(new String[] {DIR + "testXML/all/Train1.xml", DIR + "testXML/all/Train2.xml"}, false);
		for (int p = 0; p < 4; p++) {
			WaluRichParagraph par = ds.nextToken();
			assertEquals(4, par.getAnnotList().size());
			for (SemanticAnnotation a : par.getAnnotList())
				assertEquals(a.getText(), par.getParagraph().substring(a.getOffset(), a.getEnd()));
		}
	}

	/** the diagnostic main counts the three-letter pieces of its corpus, read at its fixed path below target/ */
	@Test
	public void substringMapCountsThePiecesOfTheCorpus() throws Exception
	{
		File corpus = new File("Z:/WIKINGER/corpus/WaluXml/utfCorpus.txt"), map = new File(corpus.getPath() + ".map");
		corpus.getParentFile().mkdirs();
		Files.write(corpus.toPath(), "Banane Ananas\nBANANE\n".getBytes(StandardCharsets.UTF_8));
		written.add(map);
		for (File f = corpus; f != null; f = f.getParentFile())
			written.add(f);
		SubstringRepresentationManager.main(new String[0]);
		TreeSet<String> counts = new TreeSet<String>();
		for (String line : Files.readAllLines(map.toPath()))
			counts.add(line.replaceAll("\t\\d+\t", " "));
		assertEquals(new TreeSet<String>(List.of("ana 4", "nan 3", "ban 2", "ane 2", "nas 1")), counts);
	}
}
