package de.dalnovo.cl.wikinger.walu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;

/**
 * Shared by the tests: creates the program and opens a document the way File > Open does.
 */
public class WaluTestSupport
{
	/** the program's main object, created on the event thread as startWALU does it */
	public static WALU newWalu() throws Exception
	{
		final WALU[] walu = new WALU[1];
		SwingUtilities.invokeAndWait(() -> walu[0] = new WALU());
		return walu[0];
	}

	/** a temporary file, deleted on exit, holding the text in UTF-8 */
	public static File tempFile(String suffix, String text) throws Exception
	{
		File file = File.createTempFile("walu", suffix);
		file.deleteOnExit();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** writes the XML text to a temporary file and opens it in the program like the GUI's Open */
	public static File openXML(final WALU walu, String xml) throws Exception
	{
		final File file = tempFile(".xml", xml);
		onEDT(() -> walu.gui.textPane.setDocument(walu.openXMLDoc(file.getPath())));
		return file;
	}

	/** writes the plain text to a temporary file and imports it in the program like the GUI's Import */
	public static void importText(final WALU walu, String text) throws Exception
	{
		final File file = tempFile(".txt", text);
		onEDT(() -> walu.gui.textPane.setDocument(walu.importDoc(file.getPath())));
	}

	/** runs the code on the event thread and waits for it */
	public static void onEDT(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
	}

	/** a new program showing a document of one paragraph with the text, and the markup elements */
	public static WALU open(String text, String markups) throws Exception
	{
		WALU walu = newWalu();
		openXML(walu, "<?xml version=\"1.0\"?><document><text><paragraph name=\"n\" paragraphID=\"1\">" + text
			+ "</paragraph></text><annotations>" + markups + "</annotations></document>");
		return walu;
	}

	/** a markup element of the program's XML format, with end = offset + length of the text */
	public static String markup(String cat, String text, int par, int offset, boolean checked)
	{
		return "<markup semCat=\"" + cat + "\" cont=\"" + text + "\" paragraphID=\"" + par + "\" offset=\"" + offset
			+ "\" end=\"" + (offset + text.length()) + "\" annotator=\"Human\"" + (checked ? " checked=\"true\"" : "") + "/>\n";
	}

	/** the first component below root (menus included) of that type that passes the test, or null */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		Component[] children = root instanceof JMenu ? ((JMenu)root).getMenuComponents() : root.getComponents();
		for (Component c : children) {
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container)c, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** waits for a shown window that passes the test */
	public static Window window(Predicate<Window> test) throws Exception
	{
		for (int i = 0; i < 200; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w.isShowing() && test.test(w))
					return w;
		throw new AssertionError("no such window");
	}

	/** the item of the main window's menus whose text starts with the given one */
	public static JMenuItem menuItem(WALU walu, String text)
	{
		return find(walu.gui.getJMenuBar(), JMenuItem.class, m -> m.getText().startsWith(text));
	}

	/** the entries of the annotation list as "CATEGORY text offset-end annotator [checked] [#comment]" */
	public static List<String> listed(WALU walu)
	{
		List<String> entries = new ArrayList<String>();
		for (Object o : walu.gui.annotationListModel.toArray()) {
			SemanticAnnotation s = (SemanticAnnotation)o;
			entries.add(s.getSemanticCategory().getName() + " " + s.getText() + " " + s.getOffset() + "-" + s.getEnd() + " "
				+ s.getAnnotator() + (s.isChecked() ? " checked" : "") + (s.getComment().isEmpty() ? "" : " #" + s.getComment()));
		}
		return entries;
	}
}
