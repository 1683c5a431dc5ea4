package ru.renritec.models;

/**
 * This is stored in RenritecPlayerError.type.
 */
public enum RenritecPlayerErrorType {

    CONTEXT_ERROR,
    PLAYER_ERROR
}
