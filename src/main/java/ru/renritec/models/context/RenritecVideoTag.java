/*
 * Holds a tag's numeric id and name from JSON. A missing or mistyped key resets both, giving id 0
 * and an empty name.
 */
package ru.renritec.models.context;

import org.json.JSONException;
import org.json.JSONObject;

public class RenritecVideoTag
{
	public RenritecVideoTag(JSONObject rawJson)
	{
		int		id   = 0;
		String 	name = "";
		try
		{
			id = rawJson.getInt("id");
			name = rawJson.getString("name");
		}
		catch(JSONException e)
		{
			id = 0;
			name = "";
			e.printStackTrace();
		}

		this.id 	= id;
		this.name 	= name;
	}

	//--------------------------------
	// Data member
	//--------------------------------

	public final int id;
	public final String name;
}
