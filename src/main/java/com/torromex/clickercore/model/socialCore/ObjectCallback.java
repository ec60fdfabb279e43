/*
 * Generic callback that delivers a result of type T on success, or the exception on failure.
 */
package com.torromex.clickercore.model.socialCore;

public interface ObjectCallback<T> {
    void onSuccess(T obj);
    void onFail(Exception e);
}
