package de.dalnovo.cl.wikinger.walu;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.listed;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.menuItem;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

/**
 * Edit > Undo and Redo of annotation changes.
 */
public class UndoRedoTest
{
	/** an added annotation is undone and redone, a check is undone */
	@Test
	public void addedAnnotationAndCheckAreUndone() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Anna Meier wohnt in Bonn.",
			WaluTestSupport.markup("GKPE", "Bonn", 1, 20, false).replace("Human", "list"));
		final List<String> added = List.of("PERSON Anna Meier 0-10 Human checked", "GKPE Bonn 20-24 list");
		WaluTestSupport.onEDT(() -> {
			walu.undoableAddAnnotationAction(walu.dynaSemMgr.coreSet.get("PERSON"), 0, 10, "Anna Meier", "", "Human", true, false);
			assertEquals(added, listed(walu));
			menuItem(walu, "Undo").doClick();
			assertEquals(List.of("GKPE Bonn 20-24 list"), listed(walu));
			menuItem(walu, "Redo").doClick();
			assertEquals(added, listed(walu));
			walu.gui.annotationCommentPanel.setUndoableChecked((SemanticAnnotation)walu.gui.annotationListModel.get(1), true);
			assertEquals("GKPE Bonn 20-24 list checked", listed(walu).get(1));
			menuItem(walu, "Undo").doClick();
			assertEquals(added, listed(walu));
		});
	}
}
