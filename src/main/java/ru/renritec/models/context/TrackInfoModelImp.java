/*
 * Holds track metadata for one video. load marks the model as loading, clears every field and
 * requests track info from the player API with itself as listener. onSuccess copies the fields
 * from the JSON reply without checking the status code, then passes the reply to the base class.
 * Until a reply is parsed, the getters return the reset defaults.
 */
package ru.renritec.models.context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.RenritecPlayerApi;
import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.interfaces.ITrackInfoModel;
import ru.renritec.interfaces.ModelResponceListener;
import ru.renritec.models.RenritecModelImp;

public class TrackInfoModelImp extends RenritecModelImp implements ITrackInfoModel, ModelResponceListener
{
	//--------------------------------
	// Data member
	//--------------------------------
	
	private boolean isLicensed;
	private String gpmdId;
	private String gpmdPuid1;
	private String authorId;
	private String categoryId;
	private String videoId;
	
	private String title;
	private int duration;
	
	private List<RenritecVideoTag> tags;
	
	//--------------------------------
	// Construct
	//--------------------------------
	
	public TrackInfoModelImp(IPlayerCallback callback, Object context)
	{
		super(callback, context);
	}
	
	//========================================
	// ModelResponceListener
	//========================================
	
	@Override
	public void onSuccess(int statusCode, JSONObject rawJson)
	{
		// Parsing stops at the first missing or mistyped key: fields read earlier keep their new
		// values, and the rest stay as they were. Example: with no category object, tags are
		// filled, but categoryId, videoId, title and duration keep their earlier values.
		try
		{
			this.isLicensed	= rawJson.getBoolean("is_licensed");
			this.gpmdId		= rawJson.getString("gpmd_id");
			this.gpmdPuid1	= rawJson.getString("gpmd_puid1");
			
			// Cleared first because author is optional. A reply without it, or with an author
			// lacking id, leaves an empty id instead of a value from an earlier reply.
			this.authorId = "";
			JSONObject jAuthor	= rawJson.optJSONObject("author");
			if(jAuthor != null)
			{
				this.authorId = jAuthor.getString("id");
			}	
			
			//--------------------------------------------------
			// Tags
			//--------------------------------------------------
			
			this.tags = new ArrayList<RenritecVideoTag>();
			
			JSONArray jTags = rawJson.getJSONArray("tags");
			
			for(int r = 0; r < jTags.length(); r++)
			{
				JSONObject jTag = jTags.getJSONObject(r);
								
				this.tags.add(new RenritecVideoTag(jTag));
			}
			
			//--------------------------------------------------
			// Etc
			//--------------------------------------------------
			
			this.categoryId	= rawJson.getJSONObject("category").getString("id");
			
			this.videoId = rawJson.getString("id");
			this.title = rawJson.getString("title");
			
			this.duration = rawJson.getInt("duration");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		// Called even when parsing stopped early, so the base class always receives the reply.
		super.onSuccess(statusCode, rawJson);
	}
	
	//========================================
	// ITrackInfoModel
	//========================================
	
	@Override
	public void load(String videoHash)
	{
		_isLoading = true;
		
		reset();
		
		RenritecPlayerApi.getInstance().requestTrackInfo(videoHash, null, this);
	}
	
	@Override
	public void reset()
	{
		this.isLicensed = false;
		this.gpmdId		= "";
		this.gpmdPuid1	= "";
		this.authorId	= "";
		// Null rather than empty; getTags returns a new list each call and an empty one while this
		// is null.
		this.tags		= null;
		this.categoryId	= "";
		this.videoId	= "";
		this.title 		= "";
		this.duration 	= 0;
	}
	
	//========================================
	// Getters/Setters
	//========================================
	
	@Override
	public List<RenritecVideoTag> getTags() { return new ArrayList<RenritecVideoTag>(this.tags != null ? this.tags : new ArrayList<RenritecVideoTag>()); }

	@Override
	public boolean isLicensed() { return this.isLicensed; }
	
	@Override
	public String getGpmdId() { return this.gpmdId; }
	
	@Override
	public String getGpmdPuid1() { return this.gpmdPuid1; }
	
	@Override
	public String getAuthorId() { return this.authorId; }
	
	@Override
	public String getCategoryId() { return this.categoryId; }
	
	@Override
	public String getVideoId() { return this.videoId; }

	@Override
	public String getTitle() { return this.title; }
	@Override
	public int getDuration() { return this.duration; }
}
