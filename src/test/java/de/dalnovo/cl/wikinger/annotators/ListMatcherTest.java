package de.dalnovo.cl.wikinger.annotators;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.listed;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.menuItem;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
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
}
