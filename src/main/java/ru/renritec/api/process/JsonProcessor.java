/*
 * Parses the raw response text into a JSONObject and hands it to the subclass's JSON overload. A
 * parse error goes to processFailure instead of reaching the subclass, and so does any exception
 * thrown by that overload.
 */
package ru.renritec.api.process;

import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.models.Request;

public abstract class JsonProcessor implements Processor {
    @Override
    public final void process(Request _request, int _statusCode, String _response, ResponseListener _responseListener) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(_response);
        } catch (JSONException e) {
            processFailure(_request, _responseListener);
            return;
        }

        // Catching Exception rather than only JSONException also turns runtime errors in subclass
        // code into failures.
        try {
            process(_request, _statusCode, jObject, _responseListener);
        } catch (Exception e) {
            processFailure(_request, _responseListener);
        }
    }

    public abstract void process(Request _request, int _statusCode, JSONObject _jsonObject, ResponseListener _responseListener)
            throws JSONException;
}
