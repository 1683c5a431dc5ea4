/*
 * Implements IRenritecPlayerListener with empty bodies, so a subclass overrides only the events it
 * needs and inherits no-ops for the rest.
 */
package ru.renritec;

import ru.renritec.interfaces.IRenritecPlayerListener;
import ru.renritec.models.RenritecPlayerState;
import ru.renritec.models.advertisement.RenritecAdvertisementState;

public class RenritecPlayerListenerHelper implements IRenritecPlayerListener {

    public void changeVideo() {
    }

    public void changeDuration(int duration) {
    }

    /**
     * While playing, the player calls this about once per second, and only when the position has
     * changed.
     */
    public void changeCurrentTime(int currentTime) {
    }

    public void changeQuality(Integer qualityIndex) {
    }

    /**
     * Called only for an actual state change, never with the state the player is already in.
     */
    public void changePlayerState(RenritecPlayerState state) {
    }

    public void changeAdvertisementState(RenritecAdvertisementState state) {
    }
    
    public void changeBufferPercents(int percents) {
    }

    public void changeBufferingState(boolean isBuffering) {
    }
}
