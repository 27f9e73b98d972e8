package de.dalnovo.cl.wikinger.walu.annotation;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.listed;
import static org.junit.Assert.assertEquals;

import java.util.List;

import javax.swing.JButton;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;

/**
 * Annotating the selected text with a category button of the MarkupButtonManager.
 */
public class MarkupButtonTest
{
	/** a selection inside a word becomes the whole word; an overlapping one of the same category merges with it */
	@Test
	public void selectionIsWidenedToWholeWordsAndMergedWithAnOverlap() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Anna Meier wohnt in Bonn.", "");
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.select(6, 8);
			person(walu).doClick();
			assertEquals(List.of("PERSON Meier 5-10 Human checked"), listed(walu));
			walu.gui.textPane.select(2, 7);
			person(walu).doClick();
			assertEquals(List.of("PERSON Anna Meier 0-10 Human checked"), listed(walu));
		});
	}

	static JButton person(WALU walu)
	{
		return find(walu.gui.annotationButtonsPanel, JButton.class, b -> "PERSON".equals(b.getToolTipText()));
	}
}
