package ru.renritec.api.process;

/**
 * All your response data should be accessible directly by {@link ResponseListener} instance. All
 * your processed data should be stored and managed within this class. If you plan to use .process
 * method, you always need to get all your callbacks and subscribers accessible through this class
 */
public interface ResponseListener { }
