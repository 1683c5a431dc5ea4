/*
 * Holds playback options for one video. load clears the old state, marks the model as loading and
 * requests options from the player API with itself as listener. On HTTP 200, onSuccess fills the
 * track id, thumbnail, balancer and advertisements; on 404 it fills the block details; then it
 * passes the reply to the base class. The model is valid only with a balancer, and blocked when
 * block details exist or it is not valid.
 */
package ru.renritec.models.context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.RenritecPlayerApi;
import ru.renritec.interfaces.IOptionsModel;
import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.interfaces.ModelResponceListener;
import ru.renritec.models.RenritecModelImp;
import ru.renritec.models.advertisement.RenritecAdvertisement;
import ru.renritec.models.video.RenritecBalancer;

public class OptionsModelImp extends RenritecModelImp implements IOptionsModel, ModelResponceListener
{
	public OptionsModelImp(IPlayerCallback callback, Object context)
	{
		super(callback, context);
	}
	
	@Override
	public void load(String videoHash)
	{
		_isLoading = true;
		
		reset();
		
		// Stored after reset, because reset blanks this field.
		this.videoHash = videoHash;
		
		RenritecPlayerApi.getInstance().requestPlayOptions(videoHash, null, this);
	}
	
	@Override
	public void onSuccess(int statusCode, JSONObject rawJson)
	{
		switch(statusCode)
		{
			// Fields read before a missing key keep their values, and the later ones stay as reset
			// left them. The balancer is built before the advert array is read, so a reply without
			// advert still leaves the model valid, with a null advertisement.
			case HttpURLConnection.HTTP_OK:
				try
				{
					this.trackId 		= rawJson.getString("id");
					this.thumbnailUrl	= rawJson.getString("thumbnail_url");
					this.balancer 		= new RenritecBalancer(rawJson.getJSONObject("video_balancer"), this._callback);
					this.advertisement	= new RenritecAdvertisement(rawJson.getJSONArray("advert"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
				break;
				
			case HttpURLConnection.HTTP_NOT_FOUND:
				
				try
				{
					this.blockDetails = new RenritecBlockDetails(rawJson.getJSONObject("detail"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				break;
		}
		
		// Runs for every status code, including codes neither case handles, so the base class sees
		// each reply even when nothing was parsed.
		super.onSuccess(statusCode, rawJson);
	}
	
	@Override
	public void reset()
	{
		this.advertisement	= null;
		this.blockDetails	= null;
		this.balancer 		= null;
		this.videoHash		= "";
		this.trackId		= "";
		this.thumbnailUrl	= "";
	}
	
	@Override
	public boolean isBlocked()
	{
		// Example: a 404 sets block details, so the model is blocked. A 200 without video_balancer
		// leaves the balancer null, which also counts as blocked.
		return this.blockDetails != null || !this.isValid();
	}
	
	@Override
	public boolean isValid()
	{
		return this.balancer != null;
	}
	
	//========================================
	// Getters/Setters
	//========================================
	
	@Override
	public String getVideoHash()
	{
		// Falls back to an empty string if load was given null.
		return this.videoHash != null ? this.videoHash : "";
	}
	
	@Override
	public String getTrackId()
	{
		return this.trackId;
	}
	
	@Override
	public String getThumbnailUrl()
	{
		return this.thumbnailUrl;
	}
	
	public RenritecAdvertisement getAdvertisement()
	{
		return this.advertisement;
	}
	
	public RenritecBalancer getBalancer()
	{
		return this.balancer;
	}
	
	@Override
	public RenritecBlockDetails getBlockDetails()
	{
		return this.blockDetails;
	}
	
	//--------------------------------
	// Data member
	//--------------------------------
	
	private String							videoHash;
	private String							trackId;
	private String							thumbnailUrl;
	private RenritecBalancer					balancer;
	private RenritecAdvertisement				advertisement;
	private RenritecBlockDetails				blockDetails;
}
