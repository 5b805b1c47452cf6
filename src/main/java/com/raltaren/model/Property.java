/*
 * Bean pairing a property's int id with its name; the name has a setter only.
 */
package com.raltaren.model;

/**
 * One property of the server's list: its numeric id and display name.
 */
public class Property {
	int id;
	String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

}
