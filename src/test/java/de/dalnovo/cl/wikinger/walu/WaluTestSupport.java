package de.dalnovo.cl.wikinger.walu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
}
