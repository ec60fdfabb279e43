package com.torromex.vksociallibrary.model.helper;

import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONArray;
import org.json.JSONObject;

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
        request.executeWithListener(new Listener<Integer>(callback) {
            @Override
            Integer result(JSONObject json) {
                return json.optInt(RESPONSE);
            }
        });
    }

    /**
     * groups.getById for the given ids; onComplete gets VK's array of groups (id, name,
     * screen_name and, when logged in, is_member).
     */
    public void getGroupsInfo(long[] groupIds, final CallbackVkResponse<JSONArray> callback) {
        StringBuilder ids = new StringBuilder();
        for (long id : groupIds) {
            if (ids.length() > 0) ids.append(',');
            ids.append(id);
        }
        VKRequest request = VKApi.groups().getById(VKParameters.from("group_ids", ids.toString()));
        request.executeWithListener(new Listener<JSONArray>(callback) {
            @Override
            JSONArray result(JSONObject json) {
                return json.optJSONArray(RESPONSE);
            }
        });
    }

    /**
     * wall.post on the own wall with the text and the picture link; onComplete gets the post id.
     */
    public void shareOnWall(String message, String photoLink, final CallbackVkResponse<Integer> callback) {
        VKRequest request = VKApi.wall().post(VKParameters.from("message", message, "attachments", photoLink));
        request.executeWithListener(new Listener<Integer>(callback) {
            @Override
            Integer result(JSONObject json) {
                return json.optJSONObject(RESPONSE).optInt("post_id");
            }
        });
    }

    /**
     * friends.get with names; onComplete gets the array of friends (id, first_name, last_name).
     */
    public void getFriends(final CallbackVkResponse<JSONArray> callback) {
        VKRequest request = VKApi.friends().get(VKParameters.from("fields", "first_name,last_name"));
        request.executeWithListener(new Listener<JSONArray>(callback) {
            @Override
            JSONArray result(JSONObject json) {
                return json.optJSONObject(RESPONSE).optJSONArray("items");
            }
        });
    }

    /**
     * apps.sendRequest of type invite: the friend gets an invitation to the app with the text.
     */
    public void inviteFriend(long userId, String text, final CallbackVkResponse<Integer> callback) {
        VKRequest request = new VKRequest("apps.sendRequest",
                VKParameters.from("user_id", userId, "type", "invite", "text", text));
        request.executeWithListener(new Listener<Integer>(callback) {
            @Override
            Integer result(JSONObject json) {
                return json.optInt(RESPONSE);
            }
        });
    }

    /** Hands the result that {@link #result} takes from VK's answer, or VK's error, to the callback. */
    private abstract static class Listener<T> extends VKRequest.VKRequestListener {
        private final CallbackVkResponse<T> callback;

        Listener(CallbackVkResponse<T> callback) {
            this.callback = callback;
        }

        abstract T result(JSONObject json);

        @Override
        public void onComplete(VKResponse response) {
            callback.onComplete(result(response.json));
        }

        @Override
        public void onError(VKError error) {
            callback.onError(error);
        }
    }
}
