package ru.renritec.interfaces;

import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.advertisement.RenritecAdvertisementState;

/**
 * These callbacks mirror the getters of IRenritecPlayer.
 */
public interface IRenritecPlayerListener {
    public void changePlayerState(RenritecPlayerState _state);

    public void changeAdvertisementState(RenritecAdvertisementState _state);
    
    public void changeCurrentTime(int _time);
    
    public void changeDuration(int _duration);
    
    public void changeBufferPercents(int _percents);
    
    /**
     * Buffering is a separate flag because no RenritecPlayerState value stands for buffering.
     */
    public void changeBufferingState(boolean _state);
    
    public void changeQuality(Integer _qualityIndex);
    
    public void changeVideo();
}
