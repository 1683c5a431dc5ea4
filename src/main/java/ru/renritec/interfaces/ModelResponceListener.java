/*
 * Response listener that receives a status code with raw JSON, or a failure.
 */
package ru.renritec.interfaces;

import org.json.JSONObject;

import ru.renritec.api.process.ResponseListener;

public interface ModelResponceListener extends ResponseListener {
    public void onSuccess(int _statusCode, JSONObject _rawJson);

    public void onFailure();
}
