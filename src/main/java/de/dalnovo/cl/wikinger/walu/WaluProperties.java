/*
 * Holds the resource and configuration file paths in a lazily created singleton backed by a static
 * map. All paths are relative to ../waluRes/, so they resolve against the working directory. Every
 * getProps call also checks that the four configuration files exist and ends the program if any is
 * absent.
 */
package de.dalnovo.cl.wikinger.walu;

import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Manages the paths of the resource and configuration files
 **/
public class WaluProperties
{
	
	private static WaluProperties instance = null;
	private static HashMap<String, String> properties = new HashMap<String, String>();
	
	private static String lDir = "../waluRes/";
	
	private static String waluConf = null;


	/** message shown when resource files are missing **/
	
	public static String epitaph = "Missing, corrupt or out-of-date Resource Files!\n\n"
		+"The Resources are expected in Directory:\n\n"+ new File(lDir)+"   \n"+new File("").getAbsolutePath()
		+" (current directory)\n\n"
		+"A complete Version of the Resources can be obtained from:\n"
		+"svn+ssh://repository.example/data/svnrepos/waluRes\n\n"
		+"Get the Resources and Restart WALU!";
	
	
	
	/**
	 * Constructor
	 */
	private WaluProperties() 
	{
		lDir = "../waluRes/";
		waluConf = lDir+"waluConf/";
		
		properties.put("lDir", lDir);
		properties.put("listIndex", waluConf+"lists.xml");
		properties.put("catFile", waluConf+"categories.xml");
		properties.put("annotatorFile", waluConf+"annotators.xml");
		properties.put("styleFile", waluConf+"styles.xml");
	}

	public static WaluProperties getProps() {
		
		if (instance == null)
			instance = new WaluProperties();
		// The check runs on every call, not only the first, so a file that disappears after
		// startup also stops the program at the next call.
		testConfigFiles();
		return instance;
	}
	
	
	private static void testConfigFiles() {

		if ( !(new File( instance.getCatFile() ).exists() &&
		new File( instance.getListIndex() ).exists() &&
		new File( instance.getAnnotatorFile() ).exists() && 
		new File( instance.getStyleFile() ).exists() ))
		{
			// With a null parent the dialog has no owner window. It blocks until dismissed, and
			// only then is the message printed and the program ended.
			JOptionPane.showMessageDialog( null, WaluProperties.epitaph, "Missing Configuration Files", JOptionPane.ERROR_MESSAGE);
			System.out.println(epitaph );
			System.exit( 0 );			
		}
	}
	


	public String getLocalDir() {
		return properties.get("lDir");
	}
	
	public String getListIndex() {
		return properties.get("listIndex");
	}



	public String getCatFile() {
		return properties.get("catFile");
	}



	public String getAnnotatorFile() {
		return properties.get("annotatorFile");
	}



	public String getStyleFile() {
		return properties.get("styleFile");
	}

	
	/**
	 * Standalone check that prints the key and path of each configured entry whose file or
	 * directory does not exist, lDir included.
	 */
	public static void main(String[] args) {
		getProps();
		for (String k : properties.keySet())
		{
			getProps();
			if (! new File( properties.get(k) ).exists() )
			{
				System.out.println("did not find: "+k+":"+getProps().properties.get(k));
			}
		}
    }
	
}
