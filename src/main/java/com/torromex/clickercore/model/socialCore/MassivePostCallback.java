/*
 * Reports the outcome of a batch of posts, either as success and failure counts or as a failure of
 * the whole batch.
 */
package com.torromex.clickercore.model.socialCore;

public interface MassivePostCallback {
    void onSuccess(int success, int failedCount);
    void onFail();
}
