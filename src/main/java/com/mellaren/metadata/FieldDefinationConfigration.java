/*
 * Holds one field definition as plain strings, each with a getter and setter that store and return
 * the value unchanged. No value is parsed or checked, so numbers such as lengths and orders stay
 * text. The constructor writes its arguments into a local array only, so every field starts null
 * until its setter is called; callers must fill the object through the setters before reading it.
 */
package com.mellaren.metadata;

public class FieldDefinationConfigration
{
	private String fieldID;
	private String name ;
	private String columnName;
	private String docClassID;
	private String dataTypeID;
	private String length;
	/**
	 * Indicator fields such as this one hold whatever string the setter received; no boolean form
	 * is derived.
	 */
	private String nullableInd;
	private String omrInd;
	private String permanentInd;
	private String searchable;
	private String fieldOrder;
	private String iertOrder;
	private String controlType;
	private String fieldMakse;
	/**
	 * minLength and maxLength are independent strings; nothing keeps min at or below max or checks
	 * that either is numeric.
	 */
	private String minLength;
	private String maxLength;
	private String mod10Ind;

	
	/**
	 * Each argument replaces the name at the same index of the local array, starting at index
	 * zero; nothing is assigned to the fields.
	 */
	public FieldDefinationConfigration(String[] args)
	{
		String[] configuaringFiledDefination = { 
												 "fieldID", 
												 "name", 
												 "columnName", 
												 "docClassID", 
												 "dataTypeID", 
												 "length", 
												 "nullableInd",
												 "omrInd", 
												 "permanentIndsearchable", 
												 "fieldOrder", 
												 "iertOrder",
												 "controlType",
												 "fieldMakse",
												 "minLength",
												 "maxLength",
												 "mod10Ind"
											   };
		
	
		// Copying stops at args.length, so a shorter array leaves the remaining names in place,
		// while one longer than the local array throws ArrayIndexOutOfBoundsException, and a null
		// args throws NullPointerException.
		for( int i = 0; i < args.length; i++ )
		{
			configuaringFiledDefination[i] = args[i];
		}
		
	} // constructor
		
		public String getFieldID() {
			return fieldID;
		}
		/**
		 * Setters accept null, which the matching getter then returns.
		 */
		public void setFieldID(String fieldID) {
			this.fieldID = fieldID;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		public String getDocClassID() {
			return docClassID;
		}
		public void setDocClassID(String docClassID) {
			this.docClassID = docClassID;
		}
		public String getDataTypeID() {
			return dataTypeID;
		}
		public void setDataTypeID(String dataTypeID) {
			this.dataTypeID = dataTypeID;
		}
		public String getLength() {
			return length;
		}
		public void setLength(String length) {
			this.length = length;
		}
		public String getNullableInd() {
			return nullableInd;
		}
		public void setNullableInd(String nullableInd) {
			this.nullableInd = nullableInd;
		}
		public String getOmrInd() {
			return omrInd;
		}
		public void setOmrInd(String omrInd) {
			this.omrInd = omrInd;
		}
		public String getPermanentInd() {
			return permanentInd;
		}
		public void setPermanentInd(String permanentInd) {
			this.permanentInd = permanentInd;
		}
		public String getSearchable() {
			return searchable;
		}
		public void setSearchable(String searchable) {
			this.searchable = searchable;
		}
		public String getFieldOrder() {
			return fieldOrder;
		}
		public void setFieldOrder(String fieldOrder) {
			this.fieldOrder = fieldOrder;
		}
		public String getIertOrder() {
			return iertOrder;
		}
		public void setIertOrder(String iertOrder) {
			this.iertOrder = iertOrder;
		}
		
		//get/set controlType
		public String getControlType() {
			return controlType;
		}
		public void setControlType(String controlType) {
			this.controlType = controlType;
		}
		
		//get/set field mask
		public String getFieldMakse() {
			return fieldMakse;
		}
		public void setFieldMakse(String fieldMakse) {
			this.fieldMakse = fieldMakse;
		}

		//getter setter for minLength
		public String getMinLength() {
			return minLength;
		}
		public void setMinLength(String minLength) {
			this.minLength = minLength;
		}


		//getter setter for maxLength
		public String getMaxLength() {
			return maxLength;
		}
		public void setMaxLength(String maxLength) {
			this.maxLength = maxLength;
		}
		
		public String getMod10Ind() {
			return mod10Ind;
		}

		public void setMod10Ind(String mod10Ind) {
			this.mod10Ind = mod10Ind;
		}

} // FieldDefinationConfigration
