/*
 * Builds the player's requests from the shared Constants commands and sends them through the
 * inherited Api transport, routing each JSON reply to one JSonProcessor. Its getInstance hides
 * Api.getInstance and keeps a separate singleton with its own Transport.
 */
package ru.renritec.api;

import org.apache.http.HttpStatus;

import ru.renritec.api.models.Request;
import ru.renritec.api.process.JsonProcessor;
import ru.renritec.interfaces.ModelResponceListener;

public class RenritecPlayerApi extends Api
{
	private static RenritecPlayerApi					instance		= null;
	private JsonProcessor processor;

	public static synchronized RenritecPlayerApi getInstance()
	{
		if (instance == null)
		{
			instance = new RenritecPlayerApi();
		}
		return instance;
	}

	private RenritecPlayerApi()
	{
		processor = new JSonProcessor();
	}

	public void requestPlayOptions(String _videoId, String _signature, ModelResponceListener _responseHandler)
	{
		Request request = new Request(Constants.PLAY_OPTIONS);
		request.setUrlParameter(_videoId);
		// The signature is optional; when present, it is sent as the p query parameter.
		if (_signature != null)
		{
			request.addParam("p", _signature);
		}
		request.addParam("referer", Constants.REFERER);
		// The referer is sent both as a query parameter and as a header.
		request.addHeader("Referer", Constants.REFERER);
		request.addHeader("User-Agent", Constants.USER_AGENT);
		// Marks 404 as allowed for this request, as reported by Request.isStatusCodeAllowed.
		request.addAllowedStatusCode(HttpStatus.SC_NOT_FOUND);
		sendRequest(request, processor, _responseHandler);
	}

	public void requestTrackInfo(String _videoId, String _signature, ModelResponceListener _responseHandler)
	{
		Request request = new Request(Constants.TRACK_INFO);
		request.setUrlParameter(_videoId);
		if (_signature != null)
		{
			request.addParam("p", _signature);
		}
		request.addParam("referer", Constants.REFERER);
		request.addHeader("Referer", Constants.REFERER);
		sendRequest(request, processor, _responseHandler);
	}

	public void requestVideo(String _videoId, ModelResponceListener _responseHandler)
	{
		Request request = new Request(Constants.VIDEO);
		request.setUrlParameter(_videoId);
		sendRequest(request, processor, _responseHandler);
	}

	public void requestVideoStreams(String _balancerUrl, ModelResponceListener _responseHandler)
	{
		Request request = new Request(Constants.VIDEO_STREAMS);
		// The balancer URL replaces the command's null URL, and the referer is then appended as a
		// query parameter.
		request.setUrl(_balancerUrl);
		request.addParam("referer", Constants.REFERER);
		sendRequest(request, processor, _responseHandler);
	}

	public void requestYast(String _trackId)
	{
		Request request = new Request(Constants.YAST);
		request.setUrlParameter(_trackId);
		request.addParam("referer", Constants.REFERER);
		// Builds the URL locally, with the referer appended because YAST is a GET, and sends it
		// without a processor or listener.
		callUrlIgnoringResponse(request.getParametrizedUrl());
	}
}
