package de.dalnovo.cl.wikinger.walu.gui;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static org.junit.Assert.*;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemCatManagerDynamic;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

import java.awt.Color;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.junit.Test;

/**
 * The colour column of the options dialog and the "Add Annotation Class" dialog, driven as a user
 * would through the program's own windows.
 */
public class OptionsDialogTest
{
	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><text>"
		+ "<paragraph name=\"n\" paragraphID=\"1\">Anna Meier wohnt in Bonn.</paragraph></text><annotations>"
		+ WaluTestSupport.markup("PERSON", "Anna Meier", 1, 0, true) + "</annotations></document>";

	SemCatManagerDynamic mgr = SemCatManagerDynamic.getInstance();

	@Test
	public void colourAndVisibilityAppliedOnSaveOnly() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, DOC);
		Color old = mgr.getColor("PERSON");
		Color chosen = new Color(10, 200, 30);
		assertEquals(old.getRGB() & 0xffffff, highlightRGB(walu));

		OptionsDialog dialog = newDialog(walu);
		JTable table = find(dialog, JTable.class, c -> true);
		int row = rowOf(table, "PERSON");
		AnnotationTabModel model = (AnnotationTabModel)table.getModel();
		assertEquals(old, renderedColour(table, row));
		// Cancel in the chooser changes nothing, OK puts the colour into the row only
		chooseColour(table, row, Color.BLUE, UIManager.getString("ColorChooser.cancelText"));
		assertEquals(old, model.listData.get(row).getColor());
		chooseColour(table, row, chosen, UIManager.getString("ColorChooser.okText"));
		assertEquals(chosen, model.listData.get(row).getColor());
		assertEquals(chosen, renderedColour(table, row));
		assertEquals(old, mgr.getColor("PERSON"));
		click(dialog, "Save");
		assertEquals(chosen, mgr.getColor("PERSON"));
		assertEquals(chosen.getRGB() & 0xffffff, highlightRGB(walu));
		assertEquals(chosen.getRGB(), buttonRGB(walu, "PERSON"));

		// Cancel discards an unticked box
		dialog = newDialog(walu);
		find(dialog, JTable.class, c -> true).setValueAt(false, row, 1);
		click(dialog, "Cancel");
		assertTrue(mgr.getAnnotationType("PERSON").getGuiAttribs().isVisible());

		// the two visibility columns keep their rule; Save hides highlights and button
		dialog = newDialog(walu);
		table = find(dialog, JTable.class, c -> true);
		model = (AnnotationTabModel)table.getModel();
		table.setValueAt(false, row, 1);
		assertFalse(model.listData.get(row).isLeftList());
		table.setValueAt(true, row, 2);
		assertTrue(model.listData.get(row).isVisible());
		table.setValueAt(false, row, 2);
		assertTrue(model.listData.get(row).isVisible());
		table.setValueAt(false, row, 1);
		click(dialog, "Save");
		assertFalse(mgr.getAnnotationType("PERSON").getGuiAttribs().isLeftList());
		assertEquals(-1, highlightRGB(walu));
		assertEquals(-1, buttonRGB(walu, "PERSON"));
		assertEquals(0, walu.gui.annotationListModel.getSize());
	}

	@Test
	public void addAnnotationClassRefusesEmptyOrUsedName() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, DOC);
		SwingUtilities.invokeLater(() -> walu.markupButtonManager.addAnnotationButton());
		final Window panel = WaluTestSupport.window(w -> w instanceof AnnotationClassPanel);
		final JTextField name = find(panel, JTextField.class,
			c -> SwingUtilities.getAncestorOfClass(JColorChooser.class, c) == null);
		final JButton ok = find(panel, JButton.class, c -> "OK".equals(c.getText()));
		int size = mgr.coreSet.size();
		for (final String bad : new String[] { "  ", "PERSON" }) {
			WaluTestSupport.onEDT(() -> name.setText(bad));
			SwingUtilities.invokeLater(() -> ok.doClick());
			Window msg = WaluTestSupport.window(w -> w != panel && find(w, JOptionPane.class, c -> true) != null);
			WaluTestSupport.onEDT(() -> find(msg, JButton.class, c -> true).doClick());
			WaluTestSupport.window(w -> w == panel);
			assertEquals(size, mgr.coreSet.size());
		}

		final Color colour = new Color(250, 120, 5);
		WaluTestSupport.onEDT(() -> {
			name.setText("TESTKLASSE");
			find(panel, JColorChooser.class, c -> true).setColor(colour);
			ok.doClick();
		});
		assertFalse(panel.isShowing());
		SemCatManagerDynamic.SemCat cat = mgr.getAnnotationType("TESTKLASSE");
		assertEquals(colour, cat.getGuiAttribs().getColor());
		assertNotNull(cat.getMlAttribs());
		assertEquals(colour.getRGB(), buttonRGB(walu, "TESTKLASSE"));

		// the new button annotates the selected word with the new category
		WaluTestSupport.onEDT(() -> {
			walu.gui.textPane.select(20, 24);
			find(walu.gui.annotationButtonsPanel, JButton.class, c -> "TESTKLASSE".equals(c.getToolTipText())).doClick();
		});
		boolean found = false;
		for (SemanticAnnotation sema : walu.semAnnotManager.getListOfAnnotatedElements())
			found |= sema.getSemanticCategory() == cat && sema.getText().equals("Bonn");
		assertTrue(found);
		mgr.coreSet.remove("TESTKLASSE");
	}

	/** a row copied from the options table (Ctrl+C) ends with its colour */
	@Test
	public void copiedRowCarriesTheColour() throws Exception
	{
		OptionsDialog dialog = newDialog(WaluTestSupport.newWalu());
		final JTable table = find(dialog, JTable.class, c -> true);
		final int row = rowOf(table, "PERSON");
		final Clipboard clip = new Clipboard("test");
		WaluTestSupport.onEDT(() -> {
			table.setRowSelectionInterval(row, row);
			table.getTransferHandler().exportToClipboard(table, clip, TransferHandler.COPY);
		});
		String copied = (String)clip.getData(DataFlavor.stringFlavor);
		assertTrue(copied, copied.endsWith("\t" + ((AnnotationTabModel)table.getModel()).listData.get(row).getColor()));
	}

	OptionsDialog newDialog(final WALU walu) throws Exception
	{
		final OptionsDialog[] dialog = new OptionsDialog[1];
		WaluTestSupport.onEDT(() -> dialog[0] = new OptionsDialog(walu));
		return dialog[0];
	}

	int rowOf(JTable table, String name)
	{
		for (int i = 0; i < table.getRowCount(); i++)
			if (name.equals(table.getValueAt(i, 0)))
				return i;
		throw new AssertionError(name);
	}

	Color renderedColour(JTable table, int row)
	{
		return table.prepareRenderer(table.getCellRenderer(row, 3), row, 3).getBackground();
	}

	/** clicks the colour cell, picks the colour in the chooser and leaves it with the named button */
	void chooseColour(final JTable table, final int row, final Color colour, final String button) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			table.editCellAt(row, 3);
			((JButton)table.getEditorComponent()).doClick();
		});
		final Window chooser = WaluTestSupport.window(w -> find(w, JColorChooser.class, c -> true) != null);
		WaluTestSupport.onEDT(() -> {
			find(chooser, JColorChooser.class, c -> true).setColor(colour);
			find(chooser, JButton.class, c -> button.equals(c.getText())).doClick();
		});
		while (table.isEditing())
			Thread.sleep(20);
	}

	void click(final Container c, final String text) throws Exception
	{
		WaluTestSupport.onEDT(() -> find(c, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	/** the colour (without alpha) of the highlights in the text pane, -1 if there are none */
	int highlightRGB(WALU walu)
	{
		int rgb = -1;
		for (Highlighter.Highlight h : walu.gui.textPane.getHighlighter().getHighlights())
			rgb = ((DefaultHighlighter.DefaultHighlightPainter)h.getPainter()).getColor().getRGB() & 0xffffff;
		return rgb;
	}

	/** the colour the icon of the category's annotation button paints, -1 if there is no button */
	int buttonRGB(WALU walu, final String cat)
	{
		JButton b = find(walu.gui.annotationButtonsPanel, JButton.class, c -> cat.equals(c.getToolTipText()));
		if (b == null)
			return -1;
		BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		b.getIcon().paintIcon(b, img.getGraphics(), 0, 0);
		return img.getRGB(5, 5);
	}
}
