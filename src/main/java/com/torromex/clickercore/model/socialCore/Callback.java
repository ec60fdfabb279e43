/*
 * Completion callback for operations with no result: it reports success, or failure carrying the
 * exception.
 */
package com.torromex.clickercore.model.socialCore;

public interface Callback {
    void onSuccess();
    void onFail(Exception e);
}
