/*
 * Checked exception whose four constructors mirror those of Exception, passing any detail message
 * and cause straight to the superclass.
 */
package com.torromex.clickercore.model.socialCore;

public class UnrecognizedLoginException extends Exception {

    public UnrecognizedLoginException() {
    }

    public UnrecognizedLoginException(String detailMessage) {
        super(detailMessage);
    }

    public UnrecognizedLoginException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnrecognizedLoginException(Throwable throwable) {
        super(throwable);
    }
}
