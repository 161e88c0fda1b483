package com.vellaria.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Model for storing state on the recipients during migration
 */
public class MigrationConfigModel {
	private List<RecipientRegistrationModel> recipients;
	
	public MigrationConfigModel() {
		super();
		
		// Starts with an empty list rather than null.
		recipients = new ArrayList<RecipientRegistrationModel>();
	}
	
	public MigrationConfigModel(List<RecipientRegistrationModel> recipients) {
		super();
		
		// Stores the caller's list reference as given, including null.
		this.recipients = recipients;
	}

	/**
	 * Get Recipients
	 * @return
	 */
	public List<RecipientRegistrationModel> getRecipients() {
		return recipients;
	}

	/**
	 * Set Recipients
	 * @param recipients
	 */
	public void setRecipients(List<RecipientRegistrationModel> recipients) {
		this.recipients = recipients;
	}
}
