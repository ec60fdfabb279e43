/*
 * Receives the result of an asynchronous task: a payload, an error, or a cancellation.
 */
package com.torromex.clickercore;

/**
 * Basic callback interface
 */

public interface Callback<T> {
    void onSuccess(T responsePayload);

    void OnError(Exception errorMessage);

    void onCancel();
}
