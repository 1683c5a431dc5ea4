/*
 * Adapts the generic JSON processor callbacks to a ModelResponceListener, passing it the status
 * code and the parsed object on success, or a bare failure call otherwise.
 */
package ru.renritec.api;

import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.models.Request;
import ru.renritec.api.process.JsonProcessor;
import ru.renritec.api.process.ResponseListener;
import ru.renritec.interfaces.ModelResponceListener;

public class JSonProcessor extends JsonProcessor
{

	@Override
	public void process(Request _request, int _statusCode, JSONObject _jObject, ResponseListener _responseListener)
			throws JSONException
	{
		// A null listener drops the result; a listener of any other type throws
		// ClassCastException.
		if (_responseListener != null)
		{
			((ModelResponceListener) _responseListener).onSuccess(_statusCode, _jObject);
		}
	}

	@Override
	public void processFailure(Request _request, ResponseListener _responseListener)
	{
		if (_responseListener != null)
		{
			((ModelResponceListener) _responseListener).onFailure();
		}
	}
}
