package de.dalnovo.cl.wikinger.walu.io;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.gui.MsgBoxForImport;

/**
 * File > Import of a plain text: title, paragraphs joined over lines and hyphens, footnote, page break.
 */
public class TextImportTest
{
	/**
	 * imports the text as File > Import does, answering the import's question with the button whose
	 * text holds answer (none if null); returns each paragraph as "style: text", but the empty one
	 * after the last line end
	 */
	static List<String> importText(String text, final String answer) throws Exception
	{
		final File file = WaluTestSupport.tempFile(".txt", text);
		final WALU walu = WaluTestSupport.newWalu();
		FutureTask<StyledDocument> task = new FutureTask<StyledDocument>(() -> walu.importDoc(file.getPath()));
		SwingUtilities.invokeLater(task);
		if (answer != null) {
			final Window box = WaluTestSupport.window(w -> w instanceof MsgBoxForImport);
			WaluTestSupport.onEDT(() -> WaluTestSupport.find(box, JButton.class, b -> b.getText().contains(answer)).doClick());
		}
		StyledDocument doc = task.get(20, TimeUnit.SECONDS);

		List<String> paragraphs = new ArrayList<String>();
		Element root = doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount() - 1; i++) {
			Element p = root.getElement(i);
			paragraphs.add(p.getAttributes().getAttribute(StyleConstants.NameAttribute) + ": "
				+ doc.getText(p.getStartOffset(), p.getEndOffset() - p.getStartOffset()).trim());
		}
		return paragraphs;
	}

	@Test
	public void importJoinsLinesAndHyphenatedWordsAndMarksTitleFootnoteAndPageBreak() throws Exception
	{
		assertEquals(List.of("titl: DIE STADT KÖLN", "default: ",
			"n: Im Jahr 1920 war die Stadtverwaltung neu und der Oberbürgermeister hieß Adenauer.", "default: ",
			"fn: 1 Vgl. Akten der Stadt.", "eopg: endOfPage", "default: ", "n: Weiter im Text."),
			importText("DIE STADT KÖLN\n\nIm Jahr 1920 war die Stadt-\nverwaltung neu und der Ober-\n"
				+ "bürgermeister hieß Adenauer.\n\n1 Vgl. Akten der Stadt.\n\f\n\nWeiter im Text.\n", null));
	}

	@Test
	public void importOfTextEndingWithPageBreak() throws Exception
	{
		assertEquals(List.of("n: Erste Seite.", "eopg: endOfPage"), importText("Erste Seite.\n\f\n", null));
	}

	@Test
	public void footnoteBeforePageBreakEndsThere() throws Exception
	{
		assertEquals(List.of("n: Text.", "default: ", "fn: 1 Vgl. Akten der Stadt.", "eopg: endOfPage", "n: Weiter im Text. Mehr Text."),
			importText("Text.\n\n1 Vgl. Akten der Stadt.\n\f\nWeiter im Text.\nMehr Text.\n", null));
	}

	@Test
	public void numberedLineEndingALongFirstPage() throws Exception
	{
		List<String> p = importText("Eine Zeile Text.\n".repeat(52) + "\nEs kamen\n5 Männer und 3 Frauen.\n\f\nWeiter.\n", null);
		assertEquals(List.of("eopg: endOfPage", "n: Weiter."), p.subList(p.size() - 2, p.size()));
	}

	@Test
	public void lastLineEndingWithHyphen() throws Exception
	{
		assertEquals(List.of("n: Ein Satz mit Binde-"), importText("Ein Satz mit Binde-\n", null));
	}

	@Test
	public void hyphenatedLineFollowedByNoTextLine() throws Exception
	{
		assertEquals(List.of("n: Ein Satz mit Binde-", "default: "), importText("Ein Satz mit Binde-\n\n", null));
	}

	@Test
	public void columnsFromTheFirstLineAnsweredYesAreReadLeftThenRight() throws Exception
	{
		StringBuilder text = new StringBuilder();
		List<String> expected = new ArrayList<String>();
		for (char c = 'a'; c <= 'g'; c++) {
			text.append("links Zeile ").append(c).append("      rechts Zeile ").append(c).append('\n');
			expected.add(expected.size() / 2, "reg: links Zeile " + c);
			expected.add("reg: rechts Zeile " + c);
		}
		expected.addAll(List.of("default: ", "n: Weiter im Text.", "n: Ende."));
		assertEquals(expected, importText(text + "\nWeiter im Text.\nEnde.\n", "YES"));
	}
}
