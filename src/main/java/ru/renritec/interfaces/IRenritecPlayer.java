package ru.renritec.interfaces;

import ru.renritec.models.RenritecPlayerError;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.advertisement.RenritecAdvertisementState;

/**
 * Each control call takes the plugin that asks for it and returns a boolean. All of them except
 * lock, unlock and the view calls match a value of RenritecPlayerOperation.
 */
public interface IRenritecPlayer {

    boolean removeListener(IRenritecPlayerListener _listener);

    boolean addListener(IRenritecPlayerListener _listener);

    boolean isPlaying();

    boolean isAutoPlay();
    
    /**
     * Tells RenritecPlayer that plugin would like to fix RenritecPlayer in current state
     * @param _plugin - Plugin that called the method
     */
    boolean lock(IRenritecPlayerPlugin _plugin);

    /**
     * Tells RenritecPlayer that plugin would like to unfix RenritecPlayer in state defined by lock
     * @param _plugin - Plugin that called the method
     */
    boolean unlock(IRenritecPlayerPlugin _plugin);

    /**
     * Tells if player ready to start playing
     */
    boolean play(IRenritecPlayerPlugin _plugin);

    /**
     * Tells if player ready to start pause
     */
    boolean pause(IRenritecPlayerPlugin _plugin);

    /**
     * Tells if player ready to start stop
     */
    boolean stop(IRenritecPlayerPlugin _plugin);

    /**
     * Tells if player ready to start reset to toke another context
     */
    boolean reset(IRenritecPlayerPlugin _plugin);

    /**
     * Ask player to change position to _time
     */
    boolean seek(int _time, IRenritecPlayerPlugin _plugin);

    /**
     * Ask player to change quality
     */
    boolean changeQuality(Integer _qualityIndex, IRenritecPlayerPlugin _plugin);

    /**
     * Ask player to change video
     */
    boolean changeVideo(String _videoHash, IRenritecPlayerPlugin _plugin);

    /**
     * Ask player to bring _plugin UI to topmost position
     */
    boolean viewBringToTop(IRenritecPlayerPlugin _plugin);

    /**
     * Ask player to bring _plugin UI to bottommost position
     */
    boolean viewPutBackward(IRenritecPlayerPlugin _plugin);

    IPlayerContext getPlayerContext();

    RenritecAdvertisementState getAdvertisementState();

    RenritecPlayerState getPlayerState();
    
    /**
     * Check isEmpty on the result: it is true when what and extra are both zero, whatever the type
     * or message.
     */
    RenritecPlayerError getError();

    String getVideoHash();
    
    int getCurrentTime();

    int getDuration();
    
    int getBufferLength();

    /**
     * This is a plain int, while changeQuality here and in the listener takes a boxed Integer,
     * which can be null.
     */
    int getQualityIndex();
}
