package com.vellaria.model;

/**
 * 
 * Model for storing state on the field
 */
public class FieldModel {
	private String Name = null;    
	private String Caption = null;    
	private String Value = null;
	private String FieldType = null;
	private int Length = 0;
	private boolean Required = false;
	
	/**
	 * Get the name of the field
	 * @return
	 */
	public String getName() {
		return Name;
	}
	
	/**
	 * Get Field Type
	 * @return The type of field
	 */
	public String getFieldType() {
		return FieldType;
	}
	
	/**
	 * Get the length of the field.
	 * @return
	 */
	public int getLength() {
		return Length;
	}
	
	/**
	 * Sets the value of the field
	 * @param newValue
	 */
	public void setValue(String newValue) {
		Value = newValue;
	}

	/**
	 * Gets the value of the field
	 * @return
	 */
	public String getValue() {
		return Value;
	}

	/**
	 * Set the Name of the field model
	 * @param name
	 */
	public void setName(String name) {
		Name = name;
	}
	
	/**
	 * Set the type of the field model
	 * @param type
	 */
	public void setType(String type) {
		// The value set here is what getFieldType returns.
		FieldType = type;
	}

/**
	 * Set the Caption of the field model
	 * @param caption
	 */
	public void setCaption(String caption) {
		Caption = caption;
	}
	
	/**
	 * Get the Caption of the field model
	 * @return
	 */
	public String getCaption() {
		return Caption;
	}

	/**
	 * Set the length of the Field Model
	 * 
	 * @param length
	 */
	public void setLength(int length){
		Length = length;
	}
	
	/**
	 * Get the boolean if this is required
	 * @return
	 */
	public boolean getRequired(){
		return Required;
	}
	
	/**
	 * Set the required attribute with an integer
	 * @param boolInt <int> The int representative of a boolean (0 = false, all other ints are true).
	 */
    public void setRequiredInt(int boolInt){
    	// Any nonzero value counts as true, for example -1 or 2.
    	if (boolInt == 0){
    		Required = false;
    	} else {
    		Required = true;
    	}
    }
    /**
     * Return the required value as an integer
     * 
     * @return <int> An Integer representing the boolean value of Required.
     */
    public int getRequiredInt(){
    	// Always returns 0 or 1, so setting 5 reads back as 1.
    	int retValue = 0;
    	if (Required == true){
    		retValue = 1;
    	}
    	return retValue;
    }
}
