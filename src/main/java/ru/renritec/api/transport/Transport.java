package ru.renritec.api.transport;

import ru.renritec.api.models.Request;
import ru.renritec.api.process.Processor;
import ru.renritec.api.process.ResponseListener;

public interface Transport {

    /**
     * @param _request Request parameters
     * @param _processor Instance that will convert result to Java categories structures
     * @param _responseListener Closure of processed data
     */
    void sendRequest(Request _request, Processor _processor, ResponseListener _responseListener);

    /**
     * We just need to call that url. We don't care what it responds.
     * @param _url Called url
     */
    void callUrlIgnoringResponse(String _url);

    /**
     * _commandId must equal the id that sendRequest used as the request tag. Every queued request
     * for that command is dropped.
     */
    void cancel(int _commandId);
}
