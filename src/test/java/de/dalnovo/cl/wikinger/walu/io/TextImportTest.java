package de.dalnovo.cl.wikinger.walu.io;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;

/**
 * File > Import of a plain text: title, paragraphs joined over lines and hyphens, footnote, page break.
 */
public class TextImportTest
{
	@Test
	public void importJoinsLinesAndHyphenatedWordsAndMarksTitleFootnoteAndPageBreak() throws Exception
	{
		File text = File.createTempFile("walu", ".txt");
		text.deleteOnExit();
		Files.write(text.toPath(), ("DIE STADT KÖLN\n\nIm Jahr 1920 war die Stadt-\nverwaltung neu und der Ober-\n"
			+ "bürgermeister hieß Adenauer.\n\n1 Vgl. Akten der Stadt.\n\f\n\nWeiter im Text.\n").getBytes(StandardCharsets.UTF_8));
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.onEDT(() -> walu.gui.textPane.setDocument(walu.importDoc(text.getPath())));

		// each paragraph as "style: text", but the empty one after the last line end
		List<String> paragraphs = new ArrayList<String>();
		Element root = walu.doc.getDefaultRootElement();
		for (int i = 0; i < root.getElementCount() - 1; i++) {
			Element p = root.getElement(i);
			paragraphs.add(p.getAttributes().getAttribute(StyleConstants.NameAttribute) + ": "
				+ walu.doc.getText(p.getStartOffset(), p.getEndOffset() - p.getStartOffset()).trim());
		}
		assertEquals(List.of("titl: DIE STADT KÖLN", "default: ",
			"n: Im Jahr 1920 war die Stadtverwaltung neu und der Oberbürgermeister hieß Adenauer.", "default: ",
			"fn: 1 Vgl. Akten der Stadt.", "eopg: endOfPage", "default: ", "n: Weiter im Text."), paragraphs);
	}
}
