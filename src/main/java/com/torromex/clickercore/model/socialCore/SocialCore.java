/*
 * Process-wide facade over the VK integration: init builds the shared instance, whose constructor
 * initializes the VK SDK through SocialVk.init, and getSocialCore returns it, so init must run
 * before any static access or the getter returns null. Each posting and query operation checks the
 * VK login state first and then forwards to the wrapped SocialVk. Several report
 * NotLoggedInException through the callback when logged out, but getAppUser(String, ...) and
 * massivePost return without ever invoking the callback.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class SocialCore {
    private static final String LOG_TAG = SocialCore.class.getSimpleName();
    private static SocialCore socialCore;

    /**
     * Network selector accepted by getSocialId; it is the only value that method handles.
     */
    public static final int ENUM_NETWORK_VK = 0;


    @NonNull
    private SocialVk socialVk;

    public void onResumeActivity(Activity activity) {
    }

    public void onPauseActivity(Activity activity) {
    }

    public SocialCore(@NonNull Context context) {
        socialVk = SocialVk.init(context);
    }

    /**
     * Each call builds a new instance and so runs SocialVk.init again, which initializes the SDK
     * and starts a new token tracker.
     */
    public static void init(Context context) {
        socialCore = new SocialCore(context);

    }

    public static SocialCore getSocialCore() {
        return socialCore;
    }


    public void vkAuthorize(Activity activity) {
        socialVk.authorize(activity);
    }

    /**
     * The host Activity must forward its results here so the login flow started by vkAuthorize can
     * complete and notify the callback.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, @Nullable Callback callback) {
        socialVk.onActivityResult(requestCode, resultCode, data, callback);
    }

    /**
     * Gives the same answer as isVkLoggedIn, since VK is the only network wired in.
     */
    public boolean isLoggedIn() {
        return socialVk.isLoggedIn();
    }

    public boolean isVkLoggedIn() {
        return socialVk.isLoggedIn();
    }


    public void logOut() {
        if (socialVk.isLoggedIn()) socialVk.logOut();
    }

    /**
     * Loads the friends who use the app; only the "vk" network is handled.
     */
    public void getAppUser(@NonNull String network, @Nullable ObjectCallback<List<User>> callback) {
        if (network.equals("vk") && socialVk.isLoggedIn()) socialVk.getAppUser(callback);
    }

    /**
     * Unlike the overload taking a network name, this one notifies the callback with
     * NotLoggedInException when VK is logged out.
     */
    public void getAppUser(@Nullable ObjectCallback<List<User>> callback) {
        if (socialVk.isLoggedIn()) socialVk.getAppUser(callback);
        else if (callback != null)
            callback.onFail(new NotLoggedInException("Facebook is not logged in"));
    }

    /**
     * When logged out nothing happens and the callback is never called; usersId lists the wall
     * owners to post to.
     */
    public void massivePost(Post post, Activity activity, @Nullable MassivePostCallback callback, int... usersId) {
        if (socialVk.isLoggedIn()) {
            socialVk.massivePost(post, activity, callback, usersId);
        }
    }

    /**
     * The activity argument is not passed on, and SocialVk.selfPost posts with owner id 0.
     */
    public void selfPost(Post post, Activity activity, Callback callback) {
        if (socialVk.isLoggedIn()) {
            socialVk.selfPost(post, callback);
        } else if (callback != null)
            callback.onFail(new NotLoggedInException());
    }

    /**
     * userId is autoboxed on the way to postToVk, so it is never null there and owner_id is always
     * sent.
     */
    public void post(Post post, int userId, @Nullable Callback callback) {
        if (socialVk.isLoggedIn()) {
            postToVk(post, userId, callback);
        } else if (callback != null)
            callback.onFail(new NotLoggedInException());
    }

    /**
     * A null userId leaves owner_id out of the wall.post request.
     */
    public void postToVk(Post post, Integer userId, @Nullable Callback callback) {
        if (socialVk.isLoggedIn()) {
            socialVk.post(post, userId, callback);
        } else if (callback != null)
            callback.onFail(new NotLoggedInException());
    }

    /**
     * The callback's onSuccess fires when the VK token becomes null, after SocialVk has already
     * logged out.
     */
    public void setVkTokenInvalidCallback(Callback callback) {
        socialVk.setCallbackTokenInvalid(callback);
    }

    public void getVkUserInfo(ObjectCallback<User> callback){
        if(!isVkLoggedIn()){
            if(callback != null)
                callback.onFail(new NotLoggedInException("vk not logged in"));
            return;
        }
        socialVk.getUserInfo(callback);
    }

    /**
     * Returns the VK user id from the current access token, or null when there is no token or
     * networkType is not ENUM_NETWORK_VK.
     */
    public String getSocialId(int networkType){
        String socialId = null;
        switch (networkType){
            case ENUM_NETWORK_VK:
                socialId = socialVk.getSocialId();
                break;
        }
        return socialId;
    }

}
