package de.dalnovo.cl.wikinger.walu.gui;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.markup;
import static org.junit.Assert.*;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.search.SearchResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Highlighter;

import org.junit.Test;

/**
 * The search tab, the text search of the bottom bar, the right-click menu of the text and the
 * painters of the annotation and search highlights.
 */
public class TextPaneSearchTest
{
	// "Bonn" is at 20, 35 and 44; "Anna" at 26 carries a checked PERSON and an unchecked ROLLE
	static final String DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><document><text>"
		+ "<paragraph name=\"n\" paragraphID=\"1\">Anna Meier wohnt in Bonn, Anna mag Bonn.</paragraph>"
		+ "<paragraph name=\"n\" paragraphID=\"2\">In Bonn-Beuel lebt Anna.</paragraph></text><annotations>"
		+ markup("PERSON", "Anna Meier", 1, 0, true) + markup("ORGANISATION", "Bonn", 1, 20, false)
		+ markup("PERSON", "Anna", 1, 26, true) + markup("ROLLE", "Anna", 1, 26, false)
		+ "</annotations></document>";

	WALU walu;

	WALU open() throws Exception
	{
		walu = WaluTestSupport.newWalu();
		WaluTestSupport.openXML(walu, DOC);
		return walu;
	}

	@Test
	public void searchTabListsEveryOccurrenceAndMarksTheChosenOne() throws Exception
	{
		open();
		WaluTestSupport.onEDT(() -> {
			find(walu.gui.getJMenuBar(), JMenuItem.class, m -> "Search".equals(m.getText())).doClick();
			assertEquals(1, walu.gui.leftTabbedPane.getSelectedIndex());
			walu.gui.searchTextField.setText("Bonn");
			walu.gui.searchTextField.postActionEvent();
			JList list = walu.gui.searchResultList;
			assertEquals(3, list.getModel().getSize());
			assertEquals(" 3 found", walu.gui.statusBar.getText());
			int[] starts = { 20, 35, 44 };
			for (int i = 0; i < 3; i++) {
				SearchResult sr = (SearchResult)list.getModel().getElementAt(i);
				assertEquals(4, sr.getLength());
				assertEquals(starts[i], sr.getOffset() + 1);
			}
			String cell = ((JLabel)list.getCellRenderer().getListCellRendererComponent(list,
				list.getModel().getElementAt(1), 1, false, false)).getText();
			assertTrue(cell, cell.contains("Bonn, Anna mag <b>Bonn</b>. In Bonn-Beuel"));

			list.setSelectedIndex(1);
			assertEquals(35, walu.gui.textPane.getCaretPosition());
			assertEquals(1, searchMarks().size());
			assertEquals(35, searchMarks().get(0).getStartOffset());
			assertEquals(39, searchMarks().get(0).getEndOffset());
			// the annotation highlights are still there beside the mark
			assertTrue(walu.gui.textPane.getHighlighter().getHighlights().length > 4);

			// a new search replaces the list and drops the old mark; Clear empties the list
			walu.gui.searchTextField.setText("Beuel");
			walu.gui.searchTextField.postActionEvent();
			assertEquals(1, walu.gui.searchResultList.getModel().getSize());
			assertTrue(searchMarks().isEmpty());
			find(walu.gui, AbstractButton.class, b -> "Clear".equals(b.getText())).doClick();
			assertEquals(0, walu.gui.searchResultList.getModel().getSize());
		});
	}

	@Test
	public void singleCharactersAreSearchedOnlyIfNoLetterDigitDotSpaceOrComma() throws Exception
	{
		open();
		WaluTestSupport.onEDT(() -> {
			assertEquals(1, walu.search("-").getModel().getSize());
			assertEquals(3, walu.search("Bo").getModel().getSize());
			for (String s : new String[] { "a", "5", ".", " ", ",", "" })
				assertEquals(s, 0, walu.search(s).getModel().getSize());
		});
	}

	@Test
	public void textSearchStepsBothWaysAndWraps() throws Exception
	{
		open();
		WaluTestSupport.onEDT(() -> {
			JLabel label = find(walu.gui, JLabel.class, l -> "No Matches".equals(l.getText().trim()));
			AbstractButton next = find(walu.gui, AbstractButton.class, b -> "Search Forward".equals(b.getToolTipText()));
			AbstractButton prev = find(walu.gui, AbstractButton.class, b -> "Search Backward".equals(b.getToolTipText()));
			walu.gui.textSearchTextField.setText("Bonn");
			pressEnter();
			assertMatch(label, "1 of 3", 20);
			next.doClick();
			assertMatch(label, "2 of 3", 35);
			next.doClick();
			assertMatch(label, "3 of 3", 44);
			next.doClick();
			assertMatch(label, "1 of 3", 20);
			prev.doClick();
			assertMatch(label, "3 of 3", 44);
			prev.doClick();
			assertMatch(label, "2 of 3", 35);
			// Enter starts again at the first match
			pressEnter();
			assertMatch(label, "1 of 3", 20);

			walu.gui.textSearchTextField.setText("Berlin");
			pressEnter();
			assertEquals("No Matches", label.getText().trim());
			next.doClick();
			assertEquals("No Matches", label.getText().trim());
		});
	}

	@Test
	public void popupAnnotatesSelectionAndRemovesAnnotationsUnderClick() throws Exception
	{
		open();
		WaluTestSupport.onEDT(() -> {
			JPopupMenu popup = (JPopupMenu)walu.annotationPopup.getSelectedMenu().getParent();
			int entries = categoryEntries(popup).size();
			// one entry per category of the Annotation menu (less its separator and last item)
			assertEquals(walu.gui.annotationMenu.getItemCount() - 2, entries);
			walu.markupButtonManager.addAnnotationButtons();
			assertEquals(entries, categoryEntries(popup).size());

			rightClick(27);
			List<JMenuItem> under = items(walu);
			assertEquals(2, under.size());
			JMenuItem rolle = find(walu.annotationPopup.getSelectedMenu().getPopupMenu(), JMenuItem.class,
				m -> m.getText().contains("ROLLE"));
			rolle.doClick();
			assertFalse(has("ROLLE", 26, 30));
			assertTrue(has("PERSON", 26, 30));
			rightClick(27);
			for (JMenuItem m : items(walu))
				assertFalse(m.getText().contains("ROLLE"));

			rightClick(32);
			assertTrue(items(walu).isEmpty());
			assertFalse(walu.annotationPopup.getSelectedMenu().isEnabled());

			// a category entry annotates the selection
			walu.gui.textPane.select(35, 39);
			find(popup, JMenuItem.class, m -> m.getText().contains("<b>ORGANISATION</b>")).doClick();
			assertTrue(has("ORGANISATION", 35, 39));
			popup.setVisible(false);
		});
		// loading another document empties the submenu
		WaluTestSupport.openXML(walu, DOC);
		assertTrue(items(walu).isEmpty());
	}

	@Test
	public void paintersTellCheckedUncheckedDoubleAndSearchApart() throws Exception
	{
		open();
		WaluTestSupport.onEDT(() -> {
			walu.gui.searchTextField.setText("Bonn");
			walu.gui.searchTextField.postActionEvent();
			walu.gui.searchResultList.setSelectedIndex(1);
			BufferedImage img = paint();
			Color org = walu.dynaSemMgr.getColor("ORGANISATION");
			// checked: filled
			Rectangle r = rect(0, 10);
			assertNotEquals(Color.WHITE.getRGB(), img.getRGB(r.x + r.width / 2, r.y + 1));
			// unchecked: an outline in the category colour around an unfilled inside
			r = rect(20, 24);
			int x = r.x + r.width / 2;
			assertEquals(org.getRGB(), img.getRGB(x, r.y));
			assertEquals(Color.WHITE.getRGB(), img.getRGB(x, r.y + 2));
			// the second annotation on the same span: a double line at the bottom
			r = rect(26, 30);
			x = r.x + r.width / 2;
			int bottom = r.y + r.height - 1, fill = img.getRGB(x, r.y + 1);
			assertNotEquals(Color.WHITE.getRGB(), fill);
			assertEquals(fill, img.getRGB(x, bottom - 1));
			assertNotEquals(fill, img.getRGB(x, bottom));
			assertNotEquals(fill, img.getRGB(x, bottom - 2));
			// the chosen search result: a black frame, the inside left as it is
			r = rect(35, 39);
			x = r.x + r.width / 2;
			assertEquals(Color.BLACK.getRGB(), img.getRGB(x, r.y + 1));
			assertEquals(Color.WHITE.getRGB(), img.getRGB(x, r.y + 3));
		});
	}

	// ---- helpers

	List<Highlighter.Highlight> searchMarks()
	{
		List<Highlighter.Highlight> marks = new ArrayList<Highlighter.Highlight>();
		for (Highlighter.Highlight h : walu.gui.textPane.getHighlighter().getHighlights())
			if (h.getPainter() instanceof SearchHighLighter.SearchHighlightPainter)
				marks.add(h);
		return marks;
	}

	boolean has(String cat, int offset, int end)
	{
		for (SemanticAnnotation s : walu.semAnnotManager.getListOfAnnotatedElements())
			if (s.getSemanticCategory().getName().equals(cat) && s.getOffset() == offset && s.getEnd() == end)
				return true;
		return false;
	}

	void pressEnter()
	{
		KeyEvent e = new KeyEvent(walu.gui.textSearchTextField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
		for (KeyListener l : walu.gui.textSearchTextField.getKeyListeners())
			l.keyPressed(e);
	}

	void assertMatch(JLabel label, String text, int start)
	{
		assertEquals(text, label.getText().trim());
		assertEquals(start, walu.gui.textPane.getSelectionStart());
		assertEquals(start + 4, walu.gui.textPane.getSelectionEnd());
	}

	void rightClick(int pos)
	{
		Rectangle r = rect(pos, pos + 1);
		walu.gui.textPane.dispatchEvent(new MouseEvent(walu.gui.textPane, MouseEvent.MOUSE_RELEASED,
			System.currentTimeMillis(), 0, r.x + 1, r.y + r.height / 2, 1, true,
			MouseEvent.BUTTON3));
	}

	static List<JMenuItem> items(WALU walu)
	{
		List<JMenuItem> l = new ArrayList<JMenuItem>();
		for (Component c : walu.annotationPopup.getSelectedMenu().getMenuComponents())
			l.add((JMenuItem)c);
		return l;
	}

	static List<JMenuItem> categoryEntries(JPopupMenu popup)
	{
		List<JMenuItem> l = new ArrayList<JMenuItem>();
		for (Component c : popup.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem)c).getIcon() instanceof JListItemIconSemanticCategory)
				l.add((JMenuItem)c);
		return l;
	}

	Rectangle rect(int p0, int p1)
	{
		try {
			return walu.gui.textPane.modelToView2D(p0).getBounds()
				.union(walu.gui.textPane.modelToView2D(p1).getBounds());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	BufferedImage paint()
	{
		BufferedImage img = new BufferedImage(walu.gui.textPane.getWidth(), walu.gui.textPane.getHeight(),
			BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		walu.gui.textPane.paint(g);
		g.dispose();
		return img;
	}
}
