package de.dalnovo.cl.wikinger.walu;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies everything printed to System.out and System.err into a log file;
 * the console still shows it.
 */
public class Logger
{
	private static PrintStream console = null;
	private static PrintStream consoleErr = null;
	private static FileOutputStream log = null;

	/**
	 * Starts logging into the given file (overwritten at every start)
	 * @param file name of the log file
	 */
	public static synchronized void start(String file) throws FileNotFoundException
	{
		stop();
		log = new FileOutputStream(file);
		console = System.out;
		consoleErr = System.err;
		System.setOut(new PrintStream(new Tee(console), true));
		System.setErr(new PrintStream(new Tee(consoleErr), true));
	}

	/**
	 * Flushes and closes the log file and gives the streams back to the console
	 */
	public static synchronized void stop()
	{
		if (log == null)
			return;
		System.out.flush();
		System.err.flush();
		System.setOut(console);
		System.setErr(consoleErr);
		try {
			log.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		log = null;
	}

	/** writes to the console stream and to the log file */
	private static class Tee extends OutputStream
	{
		private final OutputStream out;

		Tee(OutputStream out)
		{
			this.out = out;
		}

		public void write(int b) throws IOException
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
			synchronized (Logger.class) {
				if (log != null)
					log.write(b, off, len);
			}
		}

		public void flush() throws IOException
		{
			out.flush();
		}
	}
}
