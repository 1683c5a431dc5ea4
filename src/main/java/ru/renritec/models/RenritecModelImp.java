/*
 * Base model that serves as a ModelResponceListener. On success or failure it clears the loading
 * flag and, if a callback was given, passes itself and the stored context to completeBlock.
 * onSuccess ignores the status code and the JSON, and load and reset are empty here.
 */
package ru.renritec.models;

import org.json.JSONObject;

import ru.renritec.interfaces.IPlayerCallback;
import ru.renritec.interfaces.ModelResponceListener;

public class RenritecModelImp implements ModelResponceListener {

    /**
     * Protected, so subclasses can set it when a load starts; both completion paths clear it.
     */
    protected boolean _isLoading;
    protected final IPlayerCallback _callback;
    protected final Object _context;

    public RenritecModelImp(){
        _callback = null;
        _context = null;
    }

    public RenritecModelImp(IPlayerCallback callback){
        _callback = callback;
        _context = null;
    }

    public RenritecModelImp(IPlayerCallback callback, Object context) {
        _callback = callback;
        _context = context;
    }

    public final boolean isLoading(){ return _isLoading; }

    public void load(String videoHash){}

    public void reset(){}

    public void onSuccess(int _statusCode, JSONObject _rawJson){
        _isLoading = false;
        if(_callback != null)
            _callback.completeBlock(this, _context);
    }

    public void onFailure(){
        _isLoading = false;
        if(_callback != null)
            _callback.completeBlock(this, _context);
    }
}
