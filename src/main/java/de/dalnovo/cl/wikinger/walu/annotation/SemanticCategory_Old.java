/*
 * Stores a category name, display color, hot key and visible and left-list flags, with getters and
 * setters for each. The three-argument constructor passes true for both flags. Unlike CatStyle,
 * getHotKey returns whatever was stored, including null.
 */
package de.dalnovo.cl.wikinger.walu.annotation;

import java.awt.Color;

public class SemanticCategory_Old{
	/**
	 * Holds the name that getName and setName read and write.
	 */
	String semanticClassDescriptor;
	private Color color; 
	String hotKey;
	boolean visible;
	boolean leftList;
	public SemanticCategory_Old(Color color, String name, String hotKey){
		this(color, name, hotKey, true, true);
	}
	public SemanticCategory_Old(Color color, String name, String hotKey, boolean visible, boolean leftList){
		this.color = color;
		this.semanticClassDescriptor = name;
		this.hotKey = hotKey;
		this.visible = visible;
		this.leftList = leftList;
	}
	public Color getColor() {
		return color;
	}
	public String getName() {
		return semanticClassDescriptor;
	}
	public String getHotKey() {
		return hotKey;
	}
	public boolean isLeftList() {
		return leftList;
	}
	
	public void setLeftList(boolean leftList) {
		this.leftList = leftList;
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public void setName(String name) {
		this.semanticClassDescriptor = name;
	}
	public void setHotKey(String hotKey) {
		this.hotKey = hotKey;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
