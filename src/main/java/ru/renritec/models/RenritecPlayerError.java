/*
 * Unchecked Error that carries an error type and two integer codes alongside its message.
 */
package ru.renritec.models;

public class RenritecPlayerError extends Error {
    public final RenritecPlayerErrorType type;
    public final int what;
    public final int extra;

    public RenritecPlayerError(RenritecPlayerErrorType errorType, int what, int extra, String msg) {
        super(msg);

        this.what = what;
        this.extra = extra;
        this.type = errorType;
    }
    
    /**
     * True only when both codes are 0; the type and the message are not checked.
     */
    public boolean isEmpty() {
        return what == 0 && extra == 0;
    }
}
