package com.torromex.clickercore.model;

import com.unity3d.ads.android.IUnityAdsListener;

/**
 * Unity Ads listener with empty callbacks, so a caller overrides only the ones it needs.
 */
public abstract class IUnityAdsAdapter implements IUnityAdsListener {
    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String itemKey, boolean skipped) {
    }

    @Override
    public void onFetchCompleted() {
    }

    @Override
    public void onFetchFailed() {
    }
}
