package de.dalnovo.cl.wikinger.walu;

import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

/**
 * Manages the styles for the text document
 **/
public class DocStyleManager
{
	public Style style;

	/** default settings	**/
	final Color defaultBackground = Color.WHITE;
	final Color defaultForeground = Color.RED;
	final String defaultFontFamily = "Verdana";
	final int defaultFontSize = 11;

	/** hash (foreground+bold+size) which maps to style name from rng schema  **/
	private HashMap<String,String> style2DocStyleMap = new HashMap<String,String>();


	/**
	 * The no-argument constructor gives the default WALU style to the default style of a new
	 * StyleContext.
	 */
	public DocStyleManager()
	{
		style = new StyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		setDefaultWALUStyle();
	}

	/**
	 * creates the default document styles and indexes them by their visual attributes
	 * @param doc document the styles are meant for
	 */
	public HashMap<String,SimpleAttributeSet> createDefaultStyleSet(StyledDocument doc)
	{
		HashMap<String,SimpleAttributeSet> styles = new HashMap<String,SimpleAttributeSet>();
		styles.put("default", createNewDocStyle( false, 14, Color.black, "default" ) );
		styles.put("n", createNewDocStyle( false, 14, Color.black, "n" ) );
		styles.put("fn", createNewDocStyle( false, 11, Color.black, "fn" ) );
		styles.put("cmt", createNewDocStyle( false, 11, Color.gray, "cmt" ) );
		styles.put("titl", createNewDocStyle( true, 20, Color.black, "titl" ) );
		styles.put("eopg", createNewDocStyle( true, 10, Color.black, "eopg" ) );

		styles.put("koze", createNewDocStyle( false, 10, Color.gray, "koze" ) );
		styles.put("reg", createNewDocStyle( false, 12, Color.black, "reg" ) );
		styles.put("litv", createNewDocStyle( false, 9, Color.black, "litv" ) );
		styles.put("toc", createNewDocStyle( false, 10, Color.black, "toc" ) );
		styles.put("wrd", createNewDocStyle( false, 8,  Color.gray, "wrd" ) );

		//fill style2DocStyleMap
		Iterator it = styles.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry)it.next();
			String key = (String)entry.getKey();
			String bold       = "";
			String fground    = "";
			String size       = "";
			// Attributes missing from a set leave their part of the key empty rather than failing.
			for(Enumeration e1 = styles.get(key).getAttributeNames(); e1.hasMoreElements();)
			{
				Object temp = e1.nextElement();
				if(temp.toString().equalsIgnoreCase("size"))
					size = styles.get(key).getAttribute(temp).toString();
				if(temp.toString().equalsIgnoreCase("foreground"))
					fground = styles.get(key).getAttribute(temp).toString();
				if(temp.toString().equalsIgnoreCase("Bold"))
					bold = styles.get(key).getAttribute(temp).toString();
			}
			// The map is only filled when createDefaultStyleSet runs; mapStyle2DocStyleName
			// returns "" for every key before that.
			style2DocStyleMap.put(fground+bold+size, key);
		}
		return styles;

	}

	/**
	 * returns the xml-element-name for a (visual) doc style
	 * @param styleStr
	 */
	public String mapStyle2DocStyleName(String styleStr){
		if(style2DocStyleMap.containsKey(styleStr))
			return style2DocStyleMap.get(styleStr);
		// An empty string, not null, marks a visual style with no matching element name.
		return "";
	}



	/**
	 * Creates a new AttributeSet for Document Styles
	 * @param bold
	 * @param fsize
	 * @param c
	 * @return
	 */
	private SimpleAttributeSet createNewDocStyle(boolean bold, int fsize, Color c, String name)
	{
		SimpleAttributeSet sa = new SimpleAttributeSet();
		sa.addAttribute(StyleConstants.NameAttribute, name);

		/** attribute definitions */
		StyleConstants.setFontFamily(sa, defaultFontFamily);
		StyleConstants.setFontSize(sa, fsize);
		StyleConstants.setForeground(sa, c);
		StyleConstants.setBold(sa, bold);
		StyleConstants.setBackground(sa, Color.white );
		return sa;
	}



	/**
	 * This constructor does not apply the default WALU style; callers must call
	 * setDefaultWALUStyle themselves if they want it.
	 */
	public DocStyleManager(Style style)
	{
		this.style = style;
	}

	public Style getStyle()
	{
		return style;
	}

	public void setDefaultWALUStyle()
	{
		StyleConstants.setBackground( style, defaultBackground );
		StyleConstants.setForeground( style, defaultForeground );
		StyleConstants.setFontFamily( style, defaultFontFamily );
		StyleConstants.setFontSize( style, defaultFontSize );
	}

}
