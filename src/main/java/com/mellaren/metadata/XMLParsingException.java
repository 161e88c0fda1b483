/*
 * Checked exception XMLUtils raises when building a DOM document fails, carrying only the
 * failure's message.
 */
package com.mellaren.metadata;

public final class XMLParsingException extends Exception
{
	private static final long serialVersionUID = -3572557450782470381L;

	public XMLParsingException()
	{
		super();
	}
	
	public XMLParsingException( String errorMsg )
	{
		super( errorMsg );
	}
}
