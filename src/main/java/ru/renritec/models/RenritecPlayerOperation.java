package ru.renritec.models;

/**
 * Each value except OPERATION_NONE matches a control call on IRenritecPlayer.
 */
public enum RenritecPlayerOperation {
    OPERATION_PLAY,
    OPERATION_PAUSE,
    OPERATION_STOP,
    OPERATION_RESET,

    OPERATION_SEEK,
    OPERATION_CHANGE_QUALITY,
    OPERATION_CHANGE_VIDEO,

    OPERATION_NONE
}
