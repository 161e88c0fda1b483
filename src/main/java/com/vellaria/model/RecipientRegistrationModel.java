package com.vellaria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Model for storing state on the recipients needed during registration
 */
public class RecipientRegistrationModel {
	private String recipientId = null;
	private List<IdValueModel> fields;
	/**
	 * This is a Boolean object and may be null. Unboxing it to boolean would throw.
	 */
	private Boolean isDefault;
	
	public RecipientRegistrationModel() {
		super();
		
		// Starts with an empty list rather than null.
		fields = new ArrayList<IdValueModel>();
	}
	
	public RecipientRegistrationModel(String recipientId, Boolean isDefault, List<IdValueModel> fields) {
		super();
		
		this.recipientId = recipientId;
		this.isDefault = isDefault;
		// Stores the caller's list reference as given, including null.
		this.fields = fields;
	}

	/**
	 * Get Recipient Id
	 * @return
	 */
	public String getRecipientId() {
		return recipientId;
	}
	
	/**
	 * Set Recipient Id
	 * @param recipientId
	 */
	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}
	
	/**
	 * Get Fields
	 * @return
	 */
	public List<IdValueModel> getFields() {
		return fields;
	}
	
	/**
	 * Set Fields
	 * @param fields
	 */
	public void setFields(List<IdValueModel> fields) {
		this.fields = fields;
	}
	
	/**
	 * Get Is Default
	 * @return
	 */
	public Boolean getIsDefault() {
		return isDefault;
	}

	/**
	 * Set Is Default
	 * @param isDefault
	 */
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
