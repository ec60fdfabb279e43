package com.torromex.vksociallibrary.model.helper;

import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Runs the VK API requests of the VK screens and hands the results to a CallbackVkResponse.
 */
public class VkRequestHelper {
    private static final String RESPONSE = "response";

    private static VkRequestHelper instance;

    private VkRequestHelper() {
    }

    public static VkRequestHelper getInstance() {
        if (instance == null) {
            instance = new VkRequestHelper();
        }
        return instance;
    }

    /**
     * groups.join; on success VK answers 1, which is passed to onComplete.
     */
    public void joinInGroup(Long groupId, final CallbackVkResponse<Integer> callback) {
        VKRequest request = VKApi.groups().join(VKParameters.from("group_id", groupId));
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                callback.onComplete(response.json.optInt(RESPONSE));
            }

            @Override
            public void onError(VKError error) {
                callback.onError(error);
            }
        });
    }
}
