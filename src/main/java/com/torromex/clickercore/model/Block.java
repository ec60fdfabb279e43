/*
 * Callback pair: onSuccess receives the result, onFail the exception.
 */
package com.torromex.clickercore.model;

public interface Block<T>
{
    void onSuccess(T result);
    void onFail(Exception error);
}
