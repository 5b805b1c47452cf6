package com.raltaren.model;

import java.util.LinkedHashMap;

/**
 * LinkedHashMap keeps ids in insertion order. Setting an existing id replaces its name but keeps
 * its position.
 */
public class PropertiesList {
	
	/**
     * Hash map for all property ids and their corresponding names
     */
	private LinkedHashMap<String, String> propertyNames = new LinkedHashMap<String, String>();

	public LinkedHashMap<String, String> getPropertyNames() {
		return propertyNames;
	}

	public void setPropertyName(String key, String value) {
		this.propertyNames.put(key, value);
	}

}
