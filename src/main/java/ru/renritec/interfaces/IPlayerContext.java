package ru.renritec.interfaces;

/**
 * This bundles the options and track info models and is returned by
 * IRenritecPlayer.getPlayerContext.
 */
public interface IPlayerContext {
    String getVideoHash();

    IOptionsModel getOptionsModel();
    
    ITrackInfoModel getTrackInfoModel();
    
    boolean isValid();
}
