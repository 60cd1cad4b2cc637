/*
 * A tree node holding a title, rows of strings and child nodes. The constructor and setters turn a
 * null argument into an empty value, so later size calls never meet null. Row counting and lookup
 * join this node's rows with those of its first child only, while toString prints every child.
 */
package com.zenlenex.feconnect;

import java.util.ArrayList;
import java.util.List;

public class NPT_SetupContainer {
	private String title;
	private List<List<String>> values;
	private List<NPT_SetupContainer> subContainers;
	
	String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title == null ? "" : title;
	}
	
	public List<List<String>> getValues() {
		return values;
	}
	
	public void setValues(List<List<String>> values) {
		this.values = values == null ? new ArrayList<List<String>>() : values;
	}
	
	public List<NPT_SetupContainer> getSubContainers() {
		return subContainers;
	}
	
	public void setSubContainers(List<NPT_SetupContainer> subContainers) {
		this.subContainers = subContainers == null ? new ArrayList<NPT_SetupContainer>() : subContainers;
	}
	
	public NPT_SetupContainer (String title, List<List<String>> values, List<NPT_SetupContainer> subContainers) {
		this.title = title == null ? "" : title;
		this.values = values == null ? new ArrayList<List<String>>() : values;
		this.subContainers = subContainers == null ? new ArrayList<NPT_SetupContainer>() : subContainers;
	}
	
	/**
	 * Example: 3 own rows and a first child with 2 rows give 5. Further children and deeper levels
	 * are not counted.
	 */
	public int numberOfRows() {
		int rows = 0;
		rows += this.values.size();
		if (this.subContainers.size() > 0) {
			rows += this.subContainers.get(0).values.size();
		}
		return rows;
	}
	
	/**
	 * Example with 3 own rows: index 1 returns own row 1, and index 4 returns the first child's
	 * row 1. An index past both gives an empty list, and going past the own rows with no child
	 * throws IndexOutOfBoundsException.
	 */
	public List<String> getData(int index, boolean fromSubContainers) {
		List<String> returnValue = new ArrayList<String>();
		if (fromSubContainers) {
			// Reads the first child directly, so the index counts from that child's first row.
			returnValue = this.subContainers.get(0).getData(index, false);
		}
		else {
			if (index < this.values.size()) {
				// Returns the stored row list itself rather than a copy.
				returnValue = this.values.get(index);
			}
			else {
				int subIndex = index - this.values.size();
				if (subIndex < this.subContainers.get(0).values.size()) {
					returnValue = this.subContainers.get(0).getData(subIndex, false);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Prints the title, then each row on its own line, then every child recursively inside braces.
	 */
	public String toString() {
		String str = this.title;
		for (int i = 0; i < this.values.size(); i++) {
			str += "\n" + this.values.get(i).toString();
		}
		for (int i = 0; i < this.subContainers.size(); i++) {
			str += "\n{\n" + this.subContainers.get(i).toString() + "\n}\n";
		}
		return str;
	}
}
