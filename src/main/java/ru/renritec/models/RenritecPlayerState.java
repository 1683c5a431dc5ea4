/*
 * Player lifecycle states, each with a fixed int index equal to its declaration position, 0
 * through 9.
 */
package ru.renritec.models;

public enum RenritecPlayerState {
    UninitializedState(0),
    LoadingContextState(1),
    ReadyState(2),
    PlayingState(3),
    PausedState(4),
    QualityChanging(5),
    SeekingState(6),
    SeekComplete(7),
    FinishedState(8),
    ErrorState(9);

    public final int index;

    RenritecPlayerState(int _index){
        index = _index;
    }
}
