/*
 * Plain holder pairing a response body string with its integer status.
 */
package com.vellaria.transflonow;

public class ResponseData {

	public String responseString;
	public int responseStatus;
}
