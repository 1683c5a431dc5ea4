package ru.renritec.api.process;

import ru.renritec.api.models.Request;

/**
 * VolleyTransport passes 200 for every success and passes the real status only for codes the
 * request allows. Other HTTP errors, and errors without a response, go straight to processFailure.
 */
public interface Processor {
    /**
     * Content of response and status code passed to this callback. Processor should decide is it
     * successful or not even based on error code or parse errors.
     *
     * If processing fails, {@link #processFailure(ru.renritec.api.models.Request, ResponseListener)}
     * is called.
     *
     * @param _request         Corresponding request object, containing all request parameters
     * @param _response        Raw string contained in response, JSON or plain text
     * @param _responseListener Data consumer
     * @param _statusCode      Status code returned from server
     */
    void process(Request _request, int _statusCode, String _response, ResponseListener _responseListener);

    /**
     * Any proxy or other mediator, that knows, that processing goes wrong must notify corresponding
     * listener
     *
     * @param _request         Corresponding request object, containing all request parameters
     * @param _responseListener Data consumer
     */
    void processFailure(Request _request, ResponseListener _responseListener);
}
