/*
 * Constructor copies each argument, in order, over the matching slot of a local five-entry array
 * of names.
 */
package com.mellaren.metadata;

public class DocTypeConfigration 
{
	public DocTypeConfigration( String[] args )
	{
		String[] configuaringDocType = { "docTypeID", 
										 "docClassID", 
										 "name", 
										 "displayOrder",
										 "description" };
		
		for( int i = 0; i < args.length; i++ )
		{
			configuaringDocType[i] = args[i];
		}
	}
}
