package de.dalnovo.cl.wikinger.walu;

/**
 * The main class of the WALU application.
 */
public class startWALU 
{
	
	/**
	 * Starts Walu: the standard method for Java main applications
	 * @param args command line arguments (are none currently)
	 **/
	public static void main( String[] args) 
	{
		try {
			// The log is started before WALU is created so that startup is logged; any exception
			// from either is only printed.
			Logger.start("walu.log");
			new WALU();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
