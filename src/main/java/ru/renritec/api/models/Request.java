/*
 * Collects what is needed to send one Command: query parameters, headers, allowed status codes, an
 * optional token, and either an explicit URL or a value for the command's URL template. Instances
 * are mutable and filled in before sending; getParametrizedUrl then resolves the final address.
 */
package ru.renritec.api.models;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Request
{
	public final Command					command;
	/**
	 * A list, so adding the same name twice sends both pairs.
	 */
	private final List<NameValuePair>		params;
	/**
	 * Header names are unique; adding a name again replaces its value.
	 */
	private final Map<String, String>		headers;
	private final List<Integer>				allowedStatusCodes;

	private String							url;
	private String							urlParameter;
	private String							token;

	public Request(Command _command)
	{
		command = _command;
		params = new ArrayList<NameValuePair>();
		headers = new HashMap<String, String>();
		allowedStatusCodes = new ArrayList<Integer>();
	}

	public void setToken(String _token)
	{
		token = _token;
	}

	public String getToken()
	{
		return token;
	}

	public void setUrlParameter(String _urlParameter)
	{
		urlParameter = _urlParameter;
	}

	public String getUrlParameter()
	{
		return urlParameter;
	}

	public void addParam(String _name, String _value)
	{
		params.add(new BasicNameValuePair(_name, _value));
	}

	public List<NameValuePair> getParams()
	{
		return params;
	}

	public void addHeader(String _name, String _value)
	{
		headers.put(_name, _value);
	}

	public Map<String, String> getHeaders()
	{
		return headers;
	}

	public void addAllowedStatusCode(int _statusCode)
	{
		allowedStatusCodes.add(_statusCode);
	}

	public boolean isStatusCodeAllowed(int _statusCode)
	{
		return allowedStatusCodes.contains(_statusCode);
	}

	public void setUrl(String _url)
	{
		url = _url;
	}

	public String getUrl()
	{
		return url;
	}

	public String getParametrizedUrl()
	{
		// build parametrized url
		String _url = null;
		// An explicit URL from setUrl takes precedence over the command's URL and its template.
		if (url == null)
		{
			if (command.isParametrizedUrl)
			{
				if (urlParameter == null)
				{
					// This exception is unchecked, so a missing setUrlParameter fails only when
					// the URL is first built.
					throw new RuntimeException("Request " + command.id
							+ " has URL with arg, but passed arg is null");
				}
				else
				{
					// With a template ending in api/video/%s/ and the parameter 42, this yields
					// api/video/42/.
					_url = String.format(command.url, urlParameter);
				}
			}
			else
			{
				_url = command.url;
			}
		}
		else
		{
			_url = url;
		}
		// if GET then add parameters to url
		if (command.method == Command.Method.GET && params.size() > 0)
		{
			final Uri uri = Uri.parse(_url);
			final Uri.Builder builder = uri.buildUpon();
			for (NameValuePair arg : params)
			{
				// Values are percent-encoded and appended after any existing query. For example,
				// the referer becomes referer=http%3A%2F%2Fandroid.renritec.ru%2F following
				// sqr4374_compat=1.
				builder.appendQueryParameter(arg.getName(), arg.getValue());
			}
			_url = builder.toString();
		}
		return _url;
	}
}
