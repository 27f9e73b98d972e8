package de.dalnovo.cl.wikinger.annotators;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.listed;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.menuItem;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.onEDT;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluProperties;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

/**
 * The ListMatcher with the shipped lists of waluRes/lists/, run from the Annotators menu.
 */
public class ListMatcherTest
{
	/** words of the lists and a date get unchecked "list" annotations; removing the unchecked ones keeps a checked one */
	@Test
	public void applyAddsUncheckedListAnnotationsAndRemoveKeepsCheckedOnes() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Konrad Adenauer wurde am 3. Mai 1945 in Köln Reichskanzler.", "");
		WaluTestSupport.onEDT(() -> {
			menuItem(walu, "Apply ListMatcher").doClick();
			assertEquals(List.of("PERSON Konrad Adenauer 0-15 list", "DATUM_ZEIT 3. Mai 1945 25-36 list", "GKPE Köln 40-44 list",
				"ROLLE Reichskanzler 45-58 list"), listed(walu));
			walu.gui.annotationCommentPanel.setUndoableChecked((SemanticAnnotation)walu.gui.annotationListModel.get(2), true);
			menuItem(walu, "Remove All Unchecked").doClick();
			assertEquals(List.of("GKPE Köln 40-44 list checked"), listed(walu));
		});
	}

	/** an entry with a roman numeral, added as annotating does, is found again in the text */
	@Test
	public void entryWithRomanNumeralMatches() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Kaiser Karl IV. starb in Prag.", "");
		onEDT(() -> {
			walu.listMatchAnnotator.addItem("Karl IV.", "PERSON", 0);
			menuItem(walu, "Apply ListMatcher").doClick();
			assertEquals(List.of("PERSON Karl IV. 7-15 list"), listed(walu));
		});
	}

	/** Reload after declining to save an added entry reads the lists without it */
	@Test
	public void reloadDropsUnsavedEntries() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Zzyzx Quarkbaum traf Konrad Adenauer.", "");
		onEDT(() -> walu.listMatchAnnotator.addItem("Zzyzx Quarkbaum", "PERSON", 0));
		SwingUtilities.invokeLater(() -> menuItem(walu, "Reload ListMatcher").doClick());
		JDialog ask = (JDialog)WaluTestSupport.window(w -> w instanceof JDialog && find(w, JButton.class, b -> b.getText().equals("NO")) != null);
		onEDT(() -> find(ask, JButton.class, b -> b.getText().equals("NO")).doClick());
		onEDT(() -> {
			menuItem(walu, "Apply ListMatcher").doClick();
			assertEquals(List.of("PERSON Konrad Adenauer 21-36 list"), listed(walu));
		});
	}

	/** Store reports a list file it cannot write */
	@Test
	public void storeReportsAFailedWrite() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		Map<File, byte[]> lists = new HashMap<File, byte[]>();
		for (File f : new File(WaluProperties.getProps().getLocalDir() + "lists").listFiles())
			lists.put(f, Files.readAllBytes(f.toPath()));
		File person = new File(WaluProperties.getProps().getLocalDir() + "lists/PERSON.txt");
		try {
			person.delete();
			person.mkdir();
			onEDT(() -> {
				walu.listMatchAnnotator.addItem("Zzyzx Quarkbaum", "PERSON", 0);
				menuItem(walu, "Store ListMatcher").doClick();
				assertEquals(" ListMatcher did not store - writing a list file failed!", walu.gui.statusBar.getText());
			});
		} finally {
			person.delete();
			for (Map.Entry<File, byte[]> e : lists.entrySet())
				Files.write(e.getKey().toPath(), e.getValue());
		}
	}
}
