package com.vellaria.model;

import garlator.android.mvc.BaseModel;

/**
 * 
 * Model for storing state on the registration
 */
public class RegistrationModel 
                extends BaseModel
{
	private String UserId;
	private String Email;
	private String FirstName;
	private String LastName;
	/**
	 * Null until setRecipients is called. addRecipient needs this array and its argument both
	 * non-null, or it throws NullPointerException.
	 */
	private RecipientModel[] Recipients = null;

         /**
         * Set the recipients that the model for the registration process has
         * @param recipientList
         */
        public void setRecipients(RecipientModel[] recipientList){
                Recipients = recipientList;
        }

	/**
	 * Set the first name that the model for the registration process has
	 * @param firstName
	 */
	public void setFirstName(String firstName){
	        FirstName = firstName;
	}
	
	/**
	 * Set the user ID that the model for the registration process has
	 * @param newUserId
	 */
	public void setUserId(String newUserId){
		UserId = newUserId;
	}
	
	/**
	 * Set the email that the model for the registration process has
	 * @param newEmail
	 */
	public void setEmail(String newEmail){
		Email = newEmail;
	}
	
	/**
	 * Set the last name that the model for the registration process has
	 * @param lastName
	 */
	public void setLastName(String lastName){
	        LastName = lastName;
	}
	
	/**
	 * Get the recipients that the model for the registration process has
	 * @return RecipientModel[]
	 */
	public RecipientModel[] getRecipients(){
		return Recipients;
	}
	
	/**
	 * Get the array of recipients that the model for registration process has
	 * @return RecipientModel[]
	 */
	public RecipientModel[] getRecipientArray(){
		// Returns the same array as getRecipients.
		return Recipients;
	}
	
	/**
	 * Get the first name the model has set
	 * @return String
	 */
	public String getFirstName(){
        return FirstName;
    }
	
	/**
	 * Get the user ID the model has set
	 * @return String
	 */
	public String getUserId(){
        return UserId;
    }
	
	/**
	 * Get the email that the model has set
	 * @return String
	 */
	public String getEmail(){
		return Email;
	}
	
	/**
	 * Get the last name that the model has set
	 * @return String
	 */
	public String getLastName(){
        return LastName;
    }
	
	/**
	 * Append the given recipients to the recipients this model has.
	 * @param recipients
	 */
	public void addRecipient(RecipientModel[] recipients){
		// The new length is the sum of both arrays. Example: 2 existing and 3 new recipients give
		// 5.
		RecipientModel[] newArray = new RecipientModel[recipients.length + Recipients.length];
		int i = 0;
		//Add the existing values
		for(i=0; i<Recipients.length; i++){
			newArray[i] = Recipients[i];
		}
		//Add the new values
		int sourceIndex=0;
		// New recipients go after the existing ones, in their original order.
		for(i=Recipients.length; i<newArray.length; i++){
			RecipientModel recipient = recipients[sourceIndex];
			newArray[i] = recipient;
			sourceIndex++;
		}
		
		Recipients = newArray;
	}
}
