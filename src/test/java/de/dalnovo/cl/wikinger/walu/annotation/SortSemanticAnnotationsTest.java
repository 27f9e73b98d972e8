package de.dalnovo.cl.wikinger.walu.annotation;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.markup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.Highlighter;

import org.junit.Test;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.gui.GUI;
import de.dalnovo.cl.wikinger.walu.gui.SortAnnotListRenderer;

/**
 * The sorted annotation view (third tab) as the GUI builds it from SortSemanticAnnotations.
 */
public class SortSemanticAnnotationsTest
{
	/** "Karl traf Anna in Bonn.\nDann sah Karl Anna und Karl in Bonn." */
	static final String DOC = "<?xml version=\"1.0\"?>\n<document>\n<text>\n"
		+ "<paragraph name=\"n\" paragraphID=\"1\">Karl traf Anna in Bonn.</paragraph>\n"
		+ "<paragraph name=\"n\" paragraphID=\"2\">Dann sah Karl Anna und Karl in Bonn.</paragraph>\n"
		+ "</text>\n<annotations>\n"
		+ markup("PERSON", "Karl", 1, 0, true) + markup("PERSON", "Anna", 1, 10, true)
		+ markup("GKPE", "Bonn", 1, 18, true) + markup("PERSON", "Karl", 2, 9, false)
		+ markup("PERSON", "Anna", 2, 14, false) + markup("PERSON", "Karl", 2, 23, true)
		+ "</annotations>\n</document>\n";

	@SuppressWarnings("unchecked")
	static <T> T edt(Callable<T> c) throws Exception
	{
		Object[] r = new Object[1];
		WaluTestSupport.onEDT(() -> {
			try
			{
				r[0] = c.call();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		return (T) r[0];
	}

	static Object field(Object o, String name) throws Exception
	{
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** opens the document and switches to the SortAnnot tab */
	static WALU openSortView() throws Exception
	{
		WALU walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, DOC);
		WaluTestSupport.onEDT(() -> walu.gui.leftTabbedPane.setSelectedIndex(2));
		return walu;
	}

	/** the list as shown: "text as category checked/total" */
	static List<String> groups(GUI gui) throws Exception
	{
		return edt(() -> {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < gui.sortAnnotList.getModel().getSize(); i++)
			{
				SameAnnotBlock b = (SameAnnotBlock) gui.sortAnnotList.getModel().getElementAt(i);
				l.add(b.getAnnotText() + " as " + b.getSCatName() + " " + b.getCheckedNumber() + "/"
					+ (b.getCheckedNumber() + b.getUncheckedNumber()));
			}
			return l;
		});
	}

	static AbstractButton button(Container c, String tip)
	{
		for (Component k : c.getComponents())
			if (k instanceof AbstractButton && tip.equals(((AbstractButton) k).getToolTipText()))
				return (AbstractButton) k;
		return null;
	}

	static SemanticAnnotation find(WALU walu, String cat, int offset)
	{
		for (SemanticAnnotation s : walu.semAnnotManager.getListOfAnnotatedElements())
			if (s.getOffset() == offset && s.getSemanticCategory().getName().equals(cat))
				return s;
		return null;
	}

	/** builds the list's context menu for the selected group and clicks the entry */
	static void contextMenu(GUI gui, String entry) throws Exception
	{
		WaluTestSupport.onEDT(() -> {
			try
			{
				Method build = GUI.class.getDeclaredMethod("buildSortAnnotContextMenu");
				build.setAccessible(true);
				build.invoke(gui);
				for (Component c : ((JPopupMenu) field(gui, "sortAnnotContextMenu")).getComponents())
					if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(entry))
						((AbstractButton) c).doClick();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void sortAnnotTabGroupsLaysOutChecksAndDeletes() throws Exception
	{
		WALU walu = openSortView();
		GUI gui = walu.gui;
		assertEquals(Arrays.asList("Karl as PERSON 2/3", "Anna as PERSON 1/2", "Bonn as GKPE 1/1"), groups(gui));
		JComboBox sortBox = (JComboBox) field(gui, "sortAnnotListSortComboBox");
		WaluTestSupport.onEDT(() -> sortBox.setSelectedIndex(1));
		assertEquals(Arrays.asList("Anna as PERSON 1/2", "Bonn as GKPE 1/1", "Karl as PERSON 2/3"), groups(gui));
		WaluTestSupport.onEDT(() -> sortBox.setSelectedIndex(0));

		// one line per occurrence, in document order: 30 characters of context, the text, 30, line end
		WaluTestSupport.onEDT(() -> gui.sortAnnotList.setSelectedIndex(0));
		String view = edt(() -> gui.textPane.getText());
		String doc = "Karl traf Anna in Bonn. Dann sah Karl Anna und Karl in Bonn.";
		assertEquals(3 * 65, view.length());
		assertEquals(" ".repeat(30) + doc.substring(0, 34) + "\n", view.substring(0, 65));
		assertEquals(doc.substring(3, 60) + " ".repeat(7) + "\n", view.substring(65, 130));
		assertEquals(doc.substring(17, 60) + " ".repeat(21) + "\n", view.substring(130));
		// each annotation text is painted whole
		List<String> painted = new ArrayList<String>();
		for (Highlighter.Highlight h : gui.textPane.getHighlighter().getHighlights())
			painted.add(h.getStartOffset() + "-" + h.getEndOffset());
		assertTrue(painted.containsAll(Arrays.asList("30-34", "95-99", "160-164")));

		// Check on the unchecked second Karl, Delete on the third
		Container panel = gui.sortAnnotControlPanel;
		WaluTestSupport.onEDT(() -> {
			gui.textPane.setCaretPosition(65 + 31);
			button(panel, "Check Annotation").doClick();
		});
		assertTrue(find(walu, "PERSON", 33).isChecked());
		assertEquals("Karl as PERSON 3/3", groups(gui).get(0));
		WaluTestSupport.onEDT(() -> {
			gui.textPane.setCaretPosition(130 + 31);
			button(panel, "Delete Annotation").doClick();
		});
		assertNull(find(walu, "PERSON", 47));
		assertEquals("Karl as PERSON 2/2", groups(gui).get(1));
		assertTrue(groups(gui).contains("Karl as NONE 1/1"));
		assertEquals(2, edt(() -> gui.textPane.getText()).length() / 65);

		// "Remove All Annotations" of the Anna group, also from the Annotations list
		WaluTestSupport.onEDT(() -> gui.sortAnnotList.setSelectedIndex(0));
		assertEquals("Anna as PERSON 1/2", groups(gui).get(0));
		contextMenu(gui, "Remove All Annotations");
		assertNull(find(walu, "PERSON", 10));
		for (String entry : WaluTestSupport.listed(walu))
			assertTrue(entry, entry.matches("\\w+ (Karl|Bonn) .*"));

		WaluTestSupport.onEDT(() -> gui.leftTabbedPane.setSelectedIndex(0));
		assertSame(walu.doc, gui.textPane.getDocument());
	}

	@Test
	public void categoryBoxFiltersTheGroups() throws Exception
	{
		WALU walu = openSortView();
		GUI gui = walu.gui;
		WaluTestSupport.onEDT(() -> gui.chooseCategory.setSelectedItem("PERSON"));
		assertEquals(Arrays.asList("Karl as PERSON 2/3", "Anna as PERSON 1/2"), groups(gui));
		// a rebuild of the view keeps the category
		WaluTestSupport.onEDT(() -> gui.makeSortAnnotView(false, "PERSON", "", false));
		assertEquals(Arrays.asList("Anna as PERSON 1/2", "Karl as PERSON 2/3"), groups(gui));
		WaluTestSupport.onEDT(() -> gui.chooseCategory.setSelectedItem("GKPE"));
		assertEquals(Arrays.asList("Bonn as GKPE 1/1"), groups(gui));
		WaluTestSupport.onEDT(() -> gui.chooseCategory.setSelectedItem("ROLLE"));
		assertEquals(0, groups(gui).size());
		WaluTestSupport.onEDT(() -> gui.chooseCategory.setSelectedItem("All"));
		assertEquals(3, groups(gui).size());
	}

	@Test
	public void searchBlockShowsHitsAndAnnotateAllAnnotatesThem() throws Exception
	{
		WALU walu = openSortView();
		GUI gui = walu.gui;
		JTextField field = (JTextField) field(gui, "sortAnnotSearchTextField");
		AbstractButton search = (AbstractButton) field(gui, "sortAnnotSearchButton");
		SortAnnotListRenderer renderer = new SortAnnotListRenderer();
		String[] label = new String[1];
		WaluTestSupport.onEDT(() -> {
			field.setText("Dann");
			search.doClick();
			label[0] = ((JLabel) renderer.getListCellRendererComponent(gui.sortAnnotList,
				gui.sortAnnotList.getSelectedValue(), 0, true, false)).getText();
		});
		assertEquals("Dann as search (#1)", label[0]);
		assertEquals(" ".repeat(6) + "Karl traf Anna in Bonn. Dann sah Karl Anna und Karl in Bon\n",
			edt(() -> gui.textPane.getText()));
		WaluTestSupport.onEDT(() -> {
			field.setText("Berlin");
			search.doClick();
			label[0] = ((JLabel) renderer.getListCellRendererComponent(gui.sortAnnotList,
				gui.sortAnnotList.getSelectedValue(), 0, true, false)).getText();
		});
		assertEquals("Berlin as search (#NO RESULT)", label[0]);

		// "Bonn" has a group of its own, so the button selects that; the search block is made
		// as the button does it when no group matches
		WaluTestSupport.onEDT(() -> {
			field.setText("Bonn");
			gui.makeSortAnnotView(false, "All", "SEARCH", false);
		});
		SameAnnotBlock block = edt(() -> (SameAnnotBlock) gui.sortAnnotList.getSelectedValue());
		assertEquals("search", block.getSCatName());
		assertEquals(1, block.getNotAnnotatedNumber());
		assertEquals(2, block.getTextSections().size());
		assertSame(find(walu, "GKPE", 18), block.getTextSections().get(0).getSemA());
		assertNull(block.getTextSections().get(1).getSemA().getSemanticCategory());
		assertEquals(55, block.getTextSections().get(1).getSourceOffset());

		contextMenu(gui, "Annotate All as PERSON");
		assertNull(find(walu, "GKPE", 18));
		assertTrue(find(walu, "PERSON", 18).isChecked());
		assertEquals("Bonn", find(walu, "PERSON", 55).getText());
		assertEquals(59, find(walu, "PERSON", 55).getEnd());
		assertTrue(groups(gui).contains("Bonn as PERSON 2/2"));
	}

	@Test
	public void linePositionsMapBackToTheDocument() throws Exception
	{
		WALU walu = openSortView();
		GUI gui = walu.gui;
		String doc = walu.doc.getText(0, walu.doc.getLength());
		WaluTestSupport.onEDT(() -> gui.sortAnnotList.setSelectedIndex(0));
		String view = edt(() -> gui.textPane.getText());
		int[] sources = { 0, 33, 47 };
		for (int line = 0; line < 3; line++)
			for (int col = 0; col < 65; col++)
			{
				int pos = line * 65 + col;
				int source = edt(() -> gui.getPosForSortAnnot(pos));
				assertEquals(sources[line] - 30 + col, source);
				if (col < 64 && source >= 0 && source < doc.length() && doc.charAt(source) != '\n')
					assertEquals(doc.charAt(source), view.charAt(pos));
			}

		// annotating the text selected in the second line marks it in the document
		WaluTestSupport.onEDT(() -> {
			gui.textPane.select(65 + 30, 65 + 34);
			button(gui.annotationButtonsPanel, "ROLLE").doClick();
		});
		SemanticAnnotation role = find(walu, "ROLLE", 33);
		assertEquals("Karl", role.getText());
		assertEquals(37, role.getEnd());
	}

	/** a line is painted with every annotation that overlaps its annotation text, however they lie in the search tree */
	@Test
	public void lineShowsTheAnnotationsOverlappingItsText() throws Exception
	{
		WALU walu = WaluTestSupport.open("Karl Meier GmbH in Bonn am Rhein.", markup("PERSON", "Meier", 1, 5, true)
			+ markup("ORGANISATION", "Karl Meier GmbH", 1, 0, true) + markup("GKPE", "Bonn", 1, 19, true)
			+ markup("EINRICHTUNG", "GmbH in Bonn am Rhein", 1, 11, true) + markup("ROLLE", "GmbH", 1, 11, true));
		WaluTestSupport.onEDT(() -> {
			walu.gui.leftTabbedPane.setSelectedIndex(2);
			walu.gui.chooseCategory.setSelectedItem("ROLLE");
		});
		List<String> painted = new ArrayList<String>();
		for (SemanticAnnotation s : edt(() -> ((SameAnnotBlock) walu.gui.sortAnnotList.getModel().getElementAt(0))
			.getTextSections().get(0).getSourceSemAs()))
			painted.add(s.getSemanticCategory().getName());
		assertEquals(Arrays.asList("EINRICHTUNG", "ORGANISATION", "ROLLE"), painted.stream().sorted().toList());
	}

	@Test
	public void radiusLargerThanTheTextBeforeIsPadded() throws Exception
	{
		WALU walu = openSortView();
		GUI gui = walu.gui;
		WaluTestSupport.onEDT(() -> {
			gui.sortSemAnnotRadar = 12;
			gui.makeSortAnnotView(true, "All", "Anna as PERSON", false);
		});
		assertEquals("  Karl traf Anna in Bonn. Da\n", edt(() -> gui.textPane.getText()).substring(0, 29));
		assertEquals(-2, (int) edt(() -> gui.getPosForSortAnnot(0)));
		assertEquals(10, (int) edt(() -> gui.getPosForSortAnnot(12)));
		// Next selects the annotation text of the line
		WaluTestSupport.onEDT(() -> {
			gui.textPane.setCaretPosition(0);
			button(gui.sortAnnotControlPanel, "Next Annotation").doClick();
		});
		assertEquals("Anna", edt(() -> gui.textPane.getSelectedText()));
		assertEquals(12, (int) edt(() -> gui.textPane.getSelectionStart()));
	}
}
