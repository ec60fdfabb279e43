/*
 * Contract for one social network backend: login through an Activity and its result, session
 * checks, friend and profile lookups, and wall posting, with outcomes delivered through the
 * nullable callback types of this package.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.List;

public interface SocialInterface {
    void authorize(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data,
                          @Nullable Callback callback);

    boolean isLoggedIn();

    void logOut();

    void getAppUser(@Nullable ObjectCallback<List<User>> callback);
    void getUserInfo(@Nullable ObjectCallback<User> callback);

    /**
     * Posts the same content to each id in usersId and reports the success and failure counts once
     * every post has finished.
     */
    void massivePost(Post post, Activity activity, @Nullable MassivePostCallback callback,
                     int... usersId);
    void selfPost(Post post, @Nullable Callback callback);

    void post(Post post, Integer userId, @Nullable Callback callback);

    String getSocialId();
}
