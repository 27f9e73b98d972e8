/*
 * Loads a whitespace-separated word list into a table once, when constructed, and answers lookups
 * against it: entryLookup reports whether a word is a key, and getVal returns its mapped value or
 * an empty string.
 */
package de.dalnovo.cl.wikinger.walu;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.regex.Pattern;

/** dictionary lookup backed by a word list file */

public class LexAccess{

	// -----------------------------------------
	// Deklarationen
	// -----------------------------------------

	Hashtable h = new Hashtable();

	// -----------------------------------------
	// Konstruktor
	// -----------------------------------------

	public LexAccess(String path){

		String    line;
		String[]  ar_str;
		Pattern   p_split = Pattern.compile("\\s+");

		try{
			BufferedReader lexStream = new BufferedReader(new FileReader(path));

			while((line = lexStream.readLine()) != null){
				try {
					ar_str = p_split.split(line);
					// A second token "in" maps the word to itself, and any other second token
					// becomes its value, so "abc xyz" stores abc to xyz. A line with a single
					// token makes ar_str[1] throw, and the catch stores the whole line as its own
					// value.
					if (ar_str[1].equals("in"))
						h.put(ar_str[0], ar_str[0]);
					else 
						h.put(ar_str[0], ar_str[1]);
				}
				catch (Exception e) { h.put(line, line);  }
			}
			// If reading fails, the message below is printed and the table keeps the lines read so
			// far.
			lexStream.close();
		}
		catch(IOException e){System.out.println("LexAccess - Fehler beim Lesen der Datei");};
	}

	// -----------------------------------------
	// Zugriff
	// -----------------------------------------

	public boolean entryLookup(String wort){

		if (h.containsKey(wort))
			return true;
		else
			return false;
	}
	
	public String getVal(String wort) {
		if (h.containsKey(wort))
			return (String) h.get(wort);
		else
			return "";
	}
}
