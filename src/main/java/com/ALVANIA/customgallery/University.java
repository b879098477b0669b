package com.ALVANIA.customgallery;

/**
 * One item of a picker: the text it shows.
 */
public class University {
	/**
	 * Null until setName is called; nothing checks it.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
