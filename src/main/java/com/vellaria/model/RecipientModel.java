package com.vellaria.model;

/**
 * 
 * Model for storing state on the recipient (various contact information). Usually this is 1 per type, but can be multiple depending 
 * on the defined configuration
 * 
 */
public class RecipientModel {  
	private String RecipentId;
	private String Description;
    private String RecipientType;
	/**
	 * Null until setFields is called.
	 */
	private FieldModel[] Fields;

	/**
	 * Set the ID of this recipient
	 * @param newID
	 */
	public void setID(String newID){
		RecipentId = newID;
	}
	
	 /**
	 * Get the ID of this recipient
	 * @return
	 */
	public String getID(){
		return RecipentId;
	}

	/**
	 * Set the type
	 * @param type
	 */
	public void setType(String type){
		RecipientType = type;
	}
	
	/**
	 * Get the type
	 * @return
	 */
	public String getType(){
		return RecipientType;
	}

	/**
	 * Set the description
	 * @param newDescription
	 */
	public void setDescription(String newDescription){
		Description = newDescription;
	}
	
	/**
	 * Get the description
	 * @return
	 */
	public String getDescription(){
		return Description;
	}
	
	/**
	 * Set the Field values
	 * @param fields
	 */
	public void setFields(FieldModel[] fields){
		// Keeps the caller's array reference, so later changes to that array show up here.
		Fields = fields;
	}
	
	/**
	 * Get the Field Values
	 * @return
	 */
	public FieldModel[] getFields(){
		return Fields;
	}
}
