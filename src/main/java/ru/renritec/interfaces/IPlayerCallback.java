package ru.renritec.interfaces;

public interface IPlayerCallback {
    /**
     * RenritecModelImp calls this with itself and its stored context, on success and on failure
     * alike.
     */
    void completeBlock(Object _sender, Object _context);
}
