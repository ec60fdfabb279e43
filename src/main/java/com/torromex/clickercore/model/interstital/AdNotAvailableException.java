package com.torromex.clickercore.model.interstital;

/**
 * Occurs when video ad has not been initialized yet, or failed to initialize
 */
public class AdNotAvailableException extends Exception {
}
