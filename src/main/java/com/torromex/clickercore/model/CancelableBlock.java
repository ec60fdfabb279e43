package com.torromex.clickercore.model;

/**
 * Just cancelable block, nothing more
 * @param <T>
 */
public interface CancelableBlock<T> extends Block<T>
{
    /**
     * Third outcome beside onSuccess and onFail, for an operation that is cancelled.
     */
    void onCancel();
}
