/*
 * Stand-in for Unity Ads 1.x: the listener interface of the ad service (no registry serves the
 * 1.x SDK). Same six callbacks as the real one, so the game's code runs under Robolectric.
 */
package com.unity3d.ads.android;

public interface IUnityAdsListener {
    void onHide();

    void onShow();

    void onVideoStarted();

    void onVideoCompleted(String rewardItemKey, boolean skipped);

    void onFetchCompleted();

    void onFetchFailed();
}
