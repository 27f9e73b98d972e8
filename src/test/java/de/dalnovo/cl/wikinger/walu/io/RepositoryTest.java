package de.dalnovo.cl.wikinger.walu.io;

import static de.dalnovo.cl.wikinger.walu.WaluTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.dalnovo.cl.wikinger.walu.WALU;
import de.dalnovo.cl.wikinger.walu.WaluTestSupport;
import de.dalnovo.cl.wikinger.walu.annotation.SemanticAnnotation;
import de.dalnovo.cl.wikinger.walu.io.docbrowser.CDocumentBrowser;
import de.dalnovo.cl.wikinger.walu.io.docbrowser.CLogin;
import de.dalnovo.cl.wikinger.walu.io.docbrowser.CNodeInfo;
import de.dalnovo.cl.wikinger.walu.io.docbrowser.CProgress;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import wikinger.core.stub.storage.RepositoryServer;

/**
 * RepositoryAccess and the document browser against the repository stand-in, started here on a free
 * loopback port.
 */
public class RepositoryTest
{
	static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<document>\n<text>\n"
			+ "<paragraph name=\"default\" paragraphID=\"1\">Otto von Bismarck in Berlin.</paragraph>\n"
			+ "<paragraph name=\"default\" paragraphID=\"2\">Am 1. April 1815 geboren.</paragraph>\n</text>\n<annotations>\n"
			+ "<markup semCat=\"PERSON\" cont=\"Otto von Bismarck\" paragraphID=\"1\" offset=\"0\" end=\"17\" annotator=\"t\"/>\n"
			+ "<markup semCat=\"DATUM_ZEIT\" cont=\"1. April 1815\" paragraphID=\"2\" offset=\"3\" end=\"16\" annotator=\"t\" checked=\"true\"/>\n"
			+ "</annotations>\n</document>\n";

	static File repo;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception
	{
		repo = Files.createTempDirectory("repo").toFile();
		url = startServer(repo);
		new File(repo, "BlaueReiheA").mkdir();
		Files.write(new File(repo, "BlaueReiheA/page.xml").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
		new File(repo, "BlaueReiheB").mkdir();
		for (int i = 100; i <= 201; i++)
			new File(repo, "BlaueReiheB/" + i + ".xml").createNewFile();
		new File(repo, "Other").mkdir();
		Files.write(new File(repo, "Other/other.xml").toPath(), PAGE.getBytes(StandardCharsets.UTF_8));
	}

	static String startServer(File folder) throws Exception
	{
		int port = freePort();
		RepositoryServer.main(new String[] { String.valueOf(port), folder.getPath() });
		return "http://localhost:" + port;
	}

	static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** runs RepositoryAccess.main and returns what it printed */
	static String runMain(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RepositoryAccess.main(args);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void mainImportsNewAndNewerFilesOnly() throws Exception
	{
		File dir = Files.createTempDirectory("import").toFile();
		new File(dir, "sub").mkdir();
		new File(dir, ".hidden").mkdir();
		File a = new File(dir, "a.txt");
		Files.write(a.toPath(), "Text A".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "sub/b.txt").toPath(), "Text B".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, ".hidden/c.txt").toPath(), "Text C".getBytes(StandardCharsets.UTF_8));

		String first = runMain(url, dir.getPath(), "imports");
		assertTrue(first, first.contains(a + " has been imported, size: 6, release: 1"));
		assertTrue(first, first.contains("b.txt has been imported"));
		assertFalse(first, first.contains("c.txt"));

		String second = runMain(url, dir.getPath(), "imports");
		assertTrue(second, second.contains(a + " is up-to-date, do not import"));
		assertTrue(second, second.contains("b.txt is up-to-date, do not import"));

		// a newer local file is imported again as the next release, also by a new server on the same folder
		a.setLastModified(System.currentTimeMillis() + 60000);
		String third = runMain(startServer(repo), dir.getPath(), "imports");
		assertTrue(third, third.contains(a + " has been imported, size: 6, release: 2"));
		assertTrue(third, third.contains("b.txt is up-to-date, do not import"));
	}

	@Test
	public void browserConnectsToEnteredServerAndOpensPageDocument() throws Exception
	{
		File dir = Files.createTempDirectory("mime").toFile();
		File mime = new File(dir, "notes.txt");
		Files.write(mime.toPath(), "Schöne Grüße".getBytes(StandardCharsets.UTF_8));
		runMain(url, dir.getPath(), "BlaueReiheA");

		final WALU walu = WaluTestSupport.newWalu();
		AtomicBoolean opened = openBrowser(walu);
		// the default server fails, and so does a wrong one entered in the dialog, which the dialog then shows
		login("http://docrepository.example", "http://localhost:" + freePort());
		login("http://localhost:", url);
		waitFor(opened);

		CDocumentBrowser browser = (CDocumentBrowser)window(CDocumentBrowser.class);
		final JTree tree = find(browser, JTree.class, t -> true);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
		assertEquals("localhost: docrep_0_11", root.toString());
		assertEquals(2, root.getChildCount());
		DefaultMutableTreeNode pool = child(root, "BlaueReiheA");
		assertEquals(2, pool.getChildCount());
		DefaultMutableTreeNode pageNode = child(pool, "page.xml");
		String[][] mimeAttributes = ((CNodeInfo)child(pool, mime.toURI().toString()).getUserObject()).getAttributes();
		assertEquals("text/plain", mimeAttributes[3][1]);
		// the abstract of a text shorter in characters than in bytes
		assertEquals("15", mimeAttributes[4][1]);
		assertEquals("Sch.ne.Gr..e", mimeAttributes[5][1]);

		// a pool shows 100 documents and "more ...", whose selection loads all of them
		final DefaultMutableTreeNode more = child(root, "BlaueReiheB");
		assertEquals(101, more.getChildCount());
		assertEquals("more ...", more.getLastChild().toString());
		WaluTestSupport.onEDT(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)more.getLastChild()).getPath())));
		assertEquals(102, child(root, "BlaueReiheB").getChildCount());
		assertEquals("201.xml", child(root, "BlaueReiheB").getLastChild().toString());
		for (Window w : Window.getWindows())
			assertFalse(w instanceof CProgress && w.isShowing());
		// selecting the root and the reloaded pool node clears the table
		WaluTestSupport.onEDT(() -> {
			tree.setSelectionPath(new TreePath(root.getPath()));
			tree.setSelectionPath(new TreePath(child(root, "BlaueReiheB").getPath()));
		});

		final TreePath path = new TreePath(pageNode.getPath());
		WaluTestSupport.onEDT(() -> {
			tree.setSelectionPath(path);
			button(browser, "Select").doClick();
		});
		assertFalse(browser.isDisplayable());
		assertTrue(walu.gui.isEnabled());
		String text = walu.gui.textPane.getText();
		assertEquals("Otto von Bismarck in Berlin.\nAm 1. April 1815 geboren.", text);
		ArrayList<SemanticAnnotation> annotations = walu.semAnnotManager.getListOfAnnotatedElements();
		assertEquals(2, annotations.size());
		for (SemanticAnnotation sema : annotations)
			assertEquals(sema.getText(), text.substring(sema.getOffset(), sema.getEnd()));
	}

	@Test
	public void browserClosesOnCancel() throws Exception
	{
		final WALU walu = WaluTestSupport.newWalu();
		AtomicBoolean opened = openBrowser(walu);
		dismissError();
		final CLogin login = (CLogin)window(CLogin.class);
		WaluTestSupport.onEDT(() -> button(login, "Cancel").doClick());
		waitFor(opened);
		WaluTestSupport.onEDT(() -> {});
		for (Window w : Window.getWindows())
			assertFalse(w instanceof CDocumentBrowser && w.isDisplayable());
		assertTrue(walu.gui.isEnabled());
	}

	/** File > Open Document Browser...; the flag is set when the browser's constructor has returned */
	static AtomicBoolean openBrowser(final WALU walu)
	{
		final AtomicBoolean opened = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> {
			walu.importRepositoryDoc();
			opened.set(true);
		});
		return opened;
	}

	/** closes the connection error, checks the address the login dialog offers and connects to another one */
	static void login(String offered, final String address) throws Exception
	{
		dismissError();
		final CLogin login = (CLogin)window(CLogin.class);
		assertTrue(find(login, JTextField.class, t -> true).getText().startsWith(offered));
		WaluTestSupport.onEDT(() -> {
			find(login, JTextField.class, t -> true).setText(address);
			button(login, "Connect").doClick();
		});
	}

	static void dismissError() throws Exception
	{
		final Window error = window(JDialog.class, "Connection Error");
		WaluTestSupport.onEDT(() -> error.dispose());
	}

	static Window window(Class<?> type) throws Exception
	{
		return window(type, null);
	}

	/** waits for a shown window of that type (and title) */
	static Window window(Class<?> type, String title) throws Exception
	{
		return WaluTestSupport.window(w -> type.isInstance(w) && (title == null || title.equals(((JDialog)w).getTitle())));
	}

	static void waitFor(AtomicBoolean flag) throws Exception
	{
		for (int i = 0; i < 200 && !flag.get(); i++)
			Thread.sleep(100);
		assertTrue(flag.get());
	}

	static DefaultMutableTreeNode child(DefaultMutableTreeNode node, String name)
	{
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i).toString().equals(name))
				return (DefaultMutableTreeNode)node.getChildAt(i);
		throw new AssertionError("no node " + name);
	}

	static JButton button(Container c, String text)
	{
		JButton b = find(c, JButton.class, k -> text.equals(k.getText()));
		if (b == null)
			throw new AssertionError("no button " + text);
		return b;
	}
}
