/*
 * Checked exception that SocialCore passes to callbacks when an operation needs a VK session and
 * none is logged in; its constructors mirror those of Exception.
 */
package com.torromex.clickercore.model.socialCore;

public class NotLoggedInException extends Exception {
    public NotLoggedInException() {
    }

    public NotLoggedInException(String detailMessage) {
        super(detailMessage);
    }

    public NotLoggedInException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NotLoggedInException(Throwable throwable) {
        super(throwable);
    }
}
