package com.vellaria.model;

/**
 * 
 * Model for storing state on the registration once it is being sent
 */
public class SendRegistrationModel 
{
	private String UserId;
	private String DeviceType;
	private String Email;
	private String FirstName;
	private String LastName;
	private String DeviceOsVersion;
	private String DefaultRecipient;
	/**
	 * Keeps the caller's array reference without copying it.
	 */
	private RecipientModel[] Recipients;
	
	/**
	 * Sets the Recipient Models that the receiving model is expecting
	 * @param recipientList
	 */
	public void setRecipients(RecipientModel[] recipientList){
		Recipients = recipientList;
	}

	/**
	 * Sets the first name string within the receiving model.
	 * @param firstName
	 */
	public void setFirstName(String firstName){
		FirstName = firstName;
	}
	
	/**
	 * Sets the user ID string within the receiving model
	 * @param newUserId
	 */
	public void setUserId(String newUserId){
		UserId = newUserId;
	}
	
	/**
	 * Sets the email address string in the receiving model
	 * @param newEmail
	 */
	public void setEmail(String newEmail){
		Email = newEmail;
	}
	
	/**
	 * Get the email address that is currently set in this module
	 * @return Email
	 */
	public String getEmail(){
		// Email is the only field here that can be read back through a getter.
		return Email;
	}
	
	
	/**
	 * Sets the last name string within the receiving model
	 * @param lastName
	 */
	public void setLastName(String lastName){
		LastName = lastName;
	}
	
	/**
	 * Sets the default recipient ID within the receiving model
	 * @param defaultRecipient
	 */
	public void setDefaultRecipient(String defaultRecipient){
		DefaultRecipient = defaultRecipient;
	}
	
	/**
	 * Set the Device type (i.e. iPhone, Android, etc.) within the receiving model
	 */
	public void setDeviceType(String deviceType){
		DeviceType = deviceType;
	}
	
	/**
	 * Set the Device OS Version within the receiving model.
	 * @param deviceOsVersion
	 */
	public void setDeviceOsVersion(String deviceOsVersion){
		DeviceOsVersion = deviceOsVersion;
	}
}
