package de.dalnovo.cl.wikinger.walu.gui;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.listed;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.markup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextArea;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

/**
 * The annotation list and the "Current Annotation" panel below it.
 */
public class CommentPanelTest
{
	/** ticking "checked", a comment, another category and Delete change the selected annotation and the list */
	@Test
	public void panelChangesTheSelectedAnnotation() throws Exception
	{
		final WALU walu = WaluTestSupport.open("Anna Meier wohnt in Bonn.",
			(markup("PERSON", "Anna Meier", 1, 0, false) + markup("GKPE", "Bonn", 1, 20, false)).replace("Human", "list"));
		final CommentPanel panel = walu.gui.annotationCommentPanel;
		final JComboBox combo = find(panel, JComboBox.class, c -> true);
		WaluTestSupport.onEDT(() -> {
			walu.gui.annotationList.setSelectedIndex(0);
			assertEquals("PERSON", combo.getSelectedItem());
			// ticking moves on to the next entry
			find(panel, JCheckBox.class, c -> true).doClick();
			assertEquals("GKPE", combo.getSelectedItem());
			find(panel, JTextArea.class, c -> true).setText("unsicher");
			button(panel, "Add Comment").doClick();
			assertEquals(List.of("PERSON Anna Meier 0-10 list checked", "GKPE Bonn 20-24 list #unsicher"), listed(walu));
		});
		// the category is changed only by a choice in the focused box
		focus(combo);
		WaluTestSupport.onEDT(() -> combo.setSelectedItem("ORGANISATION"));
		focus(button(panel, "Delete Annotation"));
		WaluTestSupport.onEDT(() -> {
			assertEquals(List.of("PERSON Anna Meier 0-10 list checked", "ORGANISATION Bonn 20-24 Human checked #unsicher"),
				listed(walu));
			button(panel, "Delete Annotation").doClick();
			assertEquals(List.of("PERSON Anna Meier 0-10 list checked"), listed(walu));
		});
	}

	/** "WALU" of the greeting annotated, a visit to the SortAnnot tab: a caret move in the text still selects it in the list */
	@Test
	public void caretSelectsInTheListAfterTheSortAnnotTab() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.select(0, 4);
			find(walu.gui.annotationButtonsPanel, JButton.class, c -> "PERSON".equals(c.getToolTipText())).doClick();
			walu.gui.leftTabbedPane.setSelectedIndex(2);
			walu.gui.leftTabbedPane.setSelectedIndex(0);
			walu.gui.annotationList.clearSelection();
		});
		focus(walu.gui.textPane);
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.setCaretPosition(2);
			assertEquals("WALU", ((SemanticAnnotation)walu.gui.annotationList.getSelectedValue()).getText());
		});
	}

	/** an imported text with "Bonn" annotated: a caret move in the text selects it in the list */
	@Test
	public void caretSelectsInTheListAfterAnImport() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.importText(walu, "Anna wohnt in Bonn.\n");
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.select(14, 18);
			find(walu.gui.annotationButtonsPanel, JButton.class, c -> "GKPE".equals(c.getToolTipText())).doClick();
			walu.gui.annotationList.clearSelection();
		});
		focus(walu.gui.textPane);
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.setCaretPosition(16);
			assertEquals("Bonn", ((SemanticAnnotation)walu.gui.annotationList.getSelectedValue()).getText());
		});
	}

	static AbstractButton button(CommentPanel panel, String tip)
	{
		return find(panel, AbstractButton.class, b -> tip.equals(b.getToolTipText()));
	}

	/** gives the component the keyboard focus, as a click on it does */
	static void focus(final Component c) throws Exception
	{
		WaluTestSupport.onEDT(() -> c.requestFocusInWindow());
		for (int i = 0; i < 50 && !c.isFocusOwner(); i++)
			Thread.sleep(100);
		assertTrue(c.isFocusOwner());
	}
}
