/*
 * Holds one id and value pair, set only by the constructor. With no getters, only serialization
 * reads them.
 */
package com.vellaria.model;

/**
 * 
 * Model for one recipient field (name and value) sent during migration
 */
public class IdValueModel {
	// Gson writes these names as the JSON keys of the migration request
	private String id;
	private String value;
	
	public IdValueModel(String id, String value) {
		super();
		
		this.id = id;
		this.value = value;
	}
}
