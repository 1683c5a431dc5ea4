/*
 * Holds one language code and title from a block message. If either key is missing, both become
 * empty strings.
 */
package ru.renritec.models.context;

import org.json.JSONException;
import org.json.JSONObject;

public class RenritecBlockLocalizedMessage
{
	public RenritecBlockLocalizedMessage(JSONObject localizedMessage)
	{
		String name 	= "";
		String title	= "";
		try
		{
			name 	= localizedMessage.getString("lang");
			title 		= localizedMessage.getString("title");
		}
		catch(JSONException e)
		{
			name 	= "";
			title	= "";
			e.printStackTrace();
		}
		
		this.name 	= name;
		this.title		= title;
	}
	
	//--------------------------------
	// Data member
	//--------------------------------

	public final String name;
	public final String title;
}
