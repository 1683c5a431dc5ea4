/*
 * Sends API requests through a Volley queue with no cache and routes each outcome to a Processor
 * and a ResponseListener. sendRequest builds a JSON-bodied request, adds an Authorization header
 * for PRIVATE commands and tags the request with the command id, which cancel uses. Success always
 * reaches the processor with status 200. Network errors and timeouts reach only a
 * FallibleResponseListener. Other HTTP errors reach process if the request allows the status code,
 * and processFailure otherwise. callUrlIgnoringResponse sends a plain GET and drops its result.
 */
package ru.renritec.api.transport;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import ru.renritec.api.models.Command;
import ru.renritec.api.models.Request;
import ru.renritec.api.process.FallibleResponseListener;
import ru.renritec.api.process.Processor;
import ru.renritec.api.process.ResponseListener;

public class VolleyTransport implements Transport {

    private static final String TAG = "VolleyTransport";
    /**
     * One queue for every request this instance sends.
     */
    private final RequestQueue requestQueue;

    public VolleyTransport() {
        // NoCache keeps Volley from storing responses, and start() launches the dispatcher
        // threads; until it runs, added requests are not sent.
        Network network = new BasicNetwork(new HurlStack());
        Cache cache = new NoCache();
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    @Override
    public void sendRequest(final Request _request, final Processor _processor, final ResponseListener _responseListener) {
        if (_responseListener == null) {
            throw new IllegalArgumentException("_responseListener must be not null");
        }

        final Command command = _request.command;
        String url = _request.getParametrizedUrl();
        final int requestMethod = mapRequestMethod(command.method);
        // Null when there are no parameters, so the request then carries no JSON body.
        final JSONObject requestContent = buildRequestContent(_request.getParams());

        // Only PRIVATE commands get extra handling. A PRIVATE request with a null or empty token
        // throws here, before anything is queued.
        switch (command.type) {
            case PRIVATE:
                if (_request.getToken() == null || _request.getToken().length() == 0) {
                    throw new RuntimeException("Request " + command.name + " is PRIVATE, but passed token is null or empty");
                }
                // A token abc gives the header value "Token abc", which reaches Volley through the
                // getHeaders override below.
                _request.addHeader("Authorization", String.format("Token %s", _request.getToken()));
                break;
        }

        // Volley calls this only for 2xx answers, so the status is reported as HTTP_OK whatever
        // the real code was. With a null processor the response is dropped and the listener hears
        // nothing.
        final Response.Listener<JSONObject> httpSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (_processor != null) {
                    _processor.process(_request, HttpURLConnection.HTTP_OK, response.toString(), _responseListener);
                }
            }
        };

        final Response.ErrorListener httpErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If this is a network error or timeout - notify response listener about this
                if (error instanceof NetworkError || error instanceof TimeoutError) {
                    // A listener that is not a FallibleResponseListener gets no notice of network
                    // errors or timeouts.
                    if (_responseListener instanceof FallibleResponseListener) {
                        ((FallibleResponseListener) _responseListener).onRequestFailure();
                    }
                }
                else if (_processor != null) {
                    // Null when no server response is attached to the error; that case goes to
                    // processFailure.
                    NetworkResponse networkResponse = error.networkResponse;
                    if (networkResponse != null) {
                        // Request end up with some code different to Volley hardcoded ones
                        int statusCode = networkResponse.statusCode;
                        // For example, if the request allows 404, a 404 body is passed to process
                        // with status 404, while a 500 it does not allow goes to processFailure.
                        if (_request.isStatusCodeAllowed(statusCode)) {
                            String errorResponse = null;
                            try {
                                // If decoding throws, errorResponse stays null and null is passed
                                // to process.
                                errorResponse = new String(networkResponse.data, "UTF-8");
                            } catch (UnsupportedEncodingException _e) {
                            }
                            _processor.process(_request, statusCode, errorResponse, _responseListener);
                        }
                        else {
                            // Treating non-allowed error codes as internal failure
                            _processor.processFailure(_request, _responseListener);
                        }
                    }
                    else {
                        _processor.processFailure(_request, _responseListener);
                    }
                }
            }
        };

        JsonObjectRequest requestObject = new JsonObjectRequest(requestMethod, url, requestContent, httpSuccessListener, httpErrorListener) {

            /**
             * Passes the request headers, including the Authorization header of private
             * requests, to Volley
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return _request.getHeaders();
            }
        };

        requestObject.setShouldCache(false);
        // Every request of one command shares this tag, so cancel removes all queued requests for
        // that command.
        requestObject.setTag(_request.command.id);

        requestQueue.add(requestObject);
    }

    @Override
    public void callUrlIgnoringResponse(String _url) {
        // Both listeners are empty and no tag is set, so the caller gets no signal and cancel
        // cannot remove this request.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, _url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    @Override
    public void cancel(final int _commandId) {
        // Tags are boxed ids, so they are compared by value: cancelAll(tag) compares references.
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(com.android.volley.Request<?> request) {
                // Untagged requests (null tag) and tags of another type never match.
                return Integer.valueOf(_commandId).equals(request.getTag());
            }
        });
    }

    /**
     * Only POST is mapped explicitly; every other method value is sent as GET.
     */
    private int mapRequestMethod(Command.Method _method) {
        switch (_method) {
            case POST:
                return com.android.volley.Request.Method.POST;
            default:
                return com.android.volley.Request.Method.GET;
        }
    }

    /**
     * Builds a flat JSON object of string values, where a repeated name keeps its last value
     * because put overwrites. Returns null for a null or empty list, and also when any put throws,
     * which drops the whole body.
     */
    private JSONObject buildRequestContent(List<NameValuePair> _arguments) {
        if (_arguments == null || _arguments.size() <= 0) {
            return null;
        }

        JSONObject requestContent = new JSONObject();
        try {
            for (NameValuePair nameValuePair : _arguments) {
                requestContent.put(nameValuePair.getName(), nameValuePair.getValue());
            }
        } catch (JSONException _e) {
            return null;
        }

        return requestContent;
    }
}
