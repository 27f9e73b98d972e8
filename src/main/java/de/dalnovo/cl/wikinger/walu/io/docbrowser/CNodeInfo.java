/*
 * Pairs a tree label with an attribute table and a class tag; toString returns the label, which
 * the browser shows and also matches to recognise "more ..." nodes.
 */
package de.dalnovo.cl.wikinger.walu.io.docbrowser;

public class CNodeInfo {

	private String szName = null;
	private String[][] attributes = (String[][])null;
	private String szClass = null;
	
	public CNodeInfo(String szName, String[][] attributes, String szClass) {
		this.szName = szName;
		this.attributes = attributes;	
		this.szClass = szClass;
	}

	public String [][]getAttributes() {
		return(attributes);
	}
	
	public String getContentClass() {
		return(szClass);
	}
	
	public String toString() {
		return(szName);
	}

}
