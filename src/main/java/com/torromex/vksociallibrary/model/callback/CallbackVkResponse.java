package com.torromex.vksociallibrary.model.callback;

import com.vk.sdk.api.VKError;

/**
 * Result of a VK request made through VkRequestHelper; called on the main looper.
 */
public interface CallbackVkResponse<T> {
    void onComplete(T callbackObject);
    void onError(VKError error);
}
