/*
 * Parses the details sent with a 404 options reply: a url, a statistics url, an image, and a list
 * of per-language messages.
 */
package ru.renritec.models.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenritecBlockDetails
{
	public RenritecBlockDetails(JSONObject detail)
	{
		String url 		= "";
		String urlStats = "";
		String image 	= "";
		// The three strings are all or nothing: one missing key resets all three to empty.
		try
		{
			url 		= detail.getString("url");
			urlStats 	= detail.getString("url_stat");
			image 		= detail.getString("image");
		}
		catch(JSONException e)
		{
			url 		= "";
			urlStats 	= "";
			image 		= "";
			e.printStackTrace();
		}
		
		this.url 		= url;
		this.urlStatistics 	= urlStats;
		this.image 		= image;
		
		// Created before the try, so the list is never null.
		this.localizedMessages = new ArrayList<RenritecBlockLocalizedMessage>();
		
		// Messages are parsed separately from the strings. A missing languages array leaves the
		// list empty. An element that is not an object stops the loop, keeping only the entries
		// before it. Neither case affects the strings.
		try
		{
			JSONArray jLocalizedMessages = detail.getJSONArray("languages");
			
			for(int r = 0; r < jLocalizedMessages.length(); r++)
			{
				JSONObject jLocalizedMessage = jLocalizedMessages.getJSONObject(r);
				
				this.localizedMessages.add(new RenritecBlockLocalizedMessage(jLocalizedMessage));
			}
		}
		catch(JSONException e)
		{
			
		}
	}
	
	//--------------------------------
	// Data member
	//--------------------------------

	public final String url;
	public final String urlStatistics;
	public final String image;
	
	public final List<RenritecBlockLocalizedMessage> localizedMessages;
}
