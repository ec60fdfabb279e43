/*
 * Checked exception that carries an integer error code alongside the usual message and cause; each
 * constructor sets the code, and the no-argument one sets it to 0.
 */
package com.torromex.clickercore.model.exception;

public class NetworkException extends Exception {

    /**
     * Public and final, so callers read it directly after catching; it never changes after
     * construction.
     */
    public final int errorCode;

    public NetworkException() {
        super();
        errorCode = 0;
    }

    public NetworkException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public NetworkException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

    public NetworkException(int errorCode, String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        this.errorCode = errorCode;
    }

    public NetworkException(int errorCode, Throwable throwable) {
        super(throwable);
        this.errorCode = errorCode;
    }
}
