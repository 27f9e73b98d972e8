package de.dalnovo.cl.wikinger.walu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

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

	/** writes the XML text to a temporary file and opens it in the program like the GUI's Open */
	public static File openXML(final WALU walu, String xml) throws Exception
	{
		final File file = File.createTempFile("walu", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		onEDT(() -> walu.gui.textPane.setDocument(walu.openXMLDoc(file.getPath())));
		return file;
	}

	/** runs the code on the event thread and waits for it */
	public static void onEDT(Runnable r) throws Exception
	{
		SwingUtilities.invokeAndWait(r);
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
}
