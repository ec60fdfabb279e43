/*
 * Wraps the VK Android SDK. init initializes the SDK and starts an access-token tracker, and login
 * goes through VKSdk.login, which is completed by forwarding onActivityResult. Each query or post
 * builds a VKRequest whose listener turns the JSON response or VKError into this package's
 * callbacks. getAppUser chains two requests: it first fetches the ids of friends who use the app,
 * then fetches their profiles through getUsers. massivePost sends one wall post per id, then waits
 * on a separate thread for all of them before reporting counts.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialVk implements SocialInterface {
    /**
     * Top-level JSON key under which VK API replies carry their payload.
     */
    private static final String RESPONSE = "response";

    private static final String LOG_TAG = SocialVk.class.getSimpleName();

    @NonNull
    private Context context;

    /**
     * Set through setCallbackTokenInvalid; its onSuccess signals that the token was dropped.
     */
    private Callback callbackTokenInvalid;

    /**
     * Permissions requested at login: friends for the friend list requests and wall for posting.
     */
    private final String[] vkScope = new String[]{
            "friends",
            "wall",
    };

    /**
     * Acts only when the new token is null, meaning the session ended or became invalid; a change
     * to another non-null token is ignored.
     */
    private VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                // Clears the SDK session before notifying, so the callback runs after logout.
                logOut();
                if (callbackTokenInvalid != null)
                    callbackTokenInvalid.onSuccess();
            }
        }
    };

    /**
     * Private, so instances come only from init, which also starts the tracker.
     */
    private SocialVk(@NonNull Context context) {
        this.context = context;
    }

    public static SocialVk init(Context context) {
        // The SDK has to be initialized before the tracker starts or any request is built.
        VKSdk.initialize(context);
        SocialVk bordelloVk = new SocialVk(context);
        bordelloVk.vkAccessTokenTracker.startTracking();
        return bordelloVk;
    }

    public void setCallbackTokenInvalid(Callback callbackTokenInvalid) {
        this.callbackTokenInvalid = callbackTokenInvalid;
    }

    @Override
    public void authorize(Activity activity) {
        VKSdk.login(activity, vkScope);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, @Nullable final Callback callback) {
        isLoggedIn();
        // VKSdk dispatches the login result: onResult maps to success, and onError becomes a plain
        // Exception carrying the VK error message.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void logOut() {
        VKSdk.logout();
    }

    @Override
    public void getAppUser(@Nullable final ObjectCallback<List<User>> callback) {
        // friends.getAppUsers replies with a flat array of numeric user ids.
        VKRequest request = new VKRequest("friends.getAppUsers");
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray responseArray = response.json.optJSONArray(RESPONSE);
                if (responseArray == null) {
                    // A reply without the array is reported as success with a null list, not as
                    // failure.
                    if (callback != null) callback.onSuccess(null);
                } else {
                    // An entry that is not an int leaves its slot null, because -1 marks it and
                    // the slot is skipped.
                    String[] friendsId = new String[responseArray.length()];
                    for (int i = 0; i < responseArray.length(); i++) {
                        int id = responseArray.optInt(i, -1);
                        if (id != -1) friendsId[i] = Integer.toString(id);
                    }

                    // The second request fetches names and photos for those ids, and its outcome
                    // goes to the same callback.
                    getUsers(callback, friendsId);
                }
            }
        });
    }

    /**
     * Fetches the ids of all friends through friends.get, whose reply nests them under
     * response.items.
     */
    public void getAllFriends(@Nullable final ObjectCallback<List<Integer>> callback) {
        VKRequest request = new VKRequest("friends.get");
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONObject responseObject = response.json.optJSONObject(RESPONSE);
                // If response is missing, or the items array is missing, the callback is never
                // called.
                if (responseObject == null) return;
                JSONArray responseArray = responseObject.optJSONArray("items");
                if (responseArray != null) {
                    List<Integer> friends = new ArrayList<>();
                    for (int i = 0; i < responseArray.length(); i++) {
                        // Entries that are not ints come back as -1 and are dropped, so the list
                        // can be shorter than the reply.
                        int id = responseArray.optInt(i, -1);
                        if (id != -1) friends.add(id);
                    }
                    if (callback != null) callback.onSuccess(friends);
                }
            }
        });
    }

    @Override
    public void getUserInfo(@Nullable final ObjectCallback<User> callback) {
        // users.get with no ids returns the logged-in user's own profile.
        VKRequest request = VKApi.users().get();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                // Takes the first element of the response array; fields missing from it become
                // empty strings in the User.
                User user = User.getUserFromVk(response.json.optJSONArray(RESPONSE).optJSONObject(0));
                if (callback != null) callback.onSuccess(user);
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }
        });
    }

    /**
     * Joins the ids into a comma list with a trailing comma, so ids 12 and 34 become "12,34,". It
     * then asks users.get for those profiles plus the photo_100 field that User.getUserFromVk
     * reads.
     */
    private void getUsers(final ObjectCallback<List<User>> callback, String... userId) {
        StringBuilder builder = new StringBuilder();
        for (String id : userId) {
            builder.append(id).append(",");
        }

        VKParameters parameters = VKParameters.from("user_ids", builder.toString());
        parameters.put("fields", "photo_100");
        VKRequest request = new VKRequest("users.get", parameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray responseArray = response.json.optJSONArray(RESPONSE);
                // If the reply has no array, the callback is never called.
                if (responseArray != null) {
                    List<User> users = new ArrayList<>(responseArray.length());
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject userObject = responseArray.optJSONObject(i);
                        // Entries that are not JSON objects are skipped, so the list may hold
                        // fewer users than ids were sent.
                        if (userObject != null) {
                            User user = User.getUserFromVk(userObject);
                            users.add(user);
                        }
                    }
                    if (callback != null) callback.onSuccess(users);
                }
            }
        });
    }

    @Override
    public void massivePost(Post post, Activity activity, @Nullable final MassivePostCallback callback,
                            int... usersId) {
        // The latch starts at the number of ids, and each per-post callback counts it down once,
        // on success or on failure, so it reaches zero only after every post has reported. With no
        // ids it starts at zero, and the waiting thread reports 0 and 0 at once.
        final CountDownLatch countDownLatch = new CountDownLatch(usersId.length);
        // Shared by all per-post callbacks, and read by the waiting thread after the latch
        // releases.
        final Counter counter = new Counter();

        // Each id becomes the owner_id of a separate wall.post request.
        for (int id : usersId) {
            post(post, id, new Callback() {
                @Override
                public void onSuccess() {
                    counter.success();
                    countDownLatch.countDown();
                }

                @Override
                public void onFail(Exception e) {
                    counter.fail();
                    countDownLatch.countDown();
                }
            });
        }
        // Waits off the caller's thread until every post has reported back
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                    // For example, three ids where one post fails give onSuccess(2, 1); this
                    // callback runs on the new thread, not on the caller's.
                    if (callback != null) callback.onSuccess(counter.getSuccess(), counter.getFails());
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG,"Await fail", e);
                    // Only an interrupted wait leads to onFail; failures of single posts are
                    // counted instead.
                    if (callback != null) callback.onFail();
                }
            }
        }).start();
    }

    /**
     * Tallies the post outcomes for one massivePost call.
     */
    private class Counter {
        private int success = 0;
        private int fails = 0;

        public Counter() {

        }

        public void success() {
            success++;
        }

        public void fail() {
            fails++;
        }

        public int getSuccess() {
            return success;
        }

        public int getFails() {
            return fails;
        }
    }

    @Override
    public void selfPost(Post post, @Nullable Callback callback) {
        // Sends owner_id 0 rather than leaving it out, because the boxed 0 is not null.
        post(post, 0, callback);
    }

    @Override
    public void post(Post post, Integer userId, @Nullable final Callback callback) {
        // vkImageUrl becomes the attachments value of the wall.post request.
        VKParameters parameters = VKParameters.from("attachments", post.vkImageUrl);
        // A null message is sent as an empty string.
        if (post.message == null) parameters.put("message", "");
        else parameters.put("message", post.message);
        // A null userId leaves owner_id out of the parameters.
        if (userId != null) parameters.put("owner_id", userId);
        VKRequest request = VKApi.wall().post(parameters);

        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                // Any completed response counts as success, and the response body is not
                // inspected.
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) callback.onFail(new Exception(error.errorMessage));
            }
        });
    }

    @Override
    public String getSocialId() {
        // Null when no token is stored; otherwise the token's user id string.
        return VKAccessToken.currentToken() == null ? null : VKAccessToken.currentToken().userId;
    }
}
