/*
 * Stand-in for Unity Ads 1.x (com.unity3d.ads.android.UnityAds): no registry serves the 1.x SDK.
 * Plain stand-in so the game's code runs under Robolectric: once initialised it can always show,
 * and every video plays to its end.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    private static final String REWARD_ITEM_KEY = "default";

    private static boolean initialized;
    private static IUnityAdsListener listener;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        if (initialized) return;
        setListener(listener);
        initialized = true;
    }

    /**
     * Nothing draws on the activity here, so it is not kept.
     */
    public static void changeActivity(Activity activity) {
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean canShow() {
        return initialized;
    }

    /**
     * Plays a video to its end. The callbacks go, on the main looper, to whichever listener is
     * set when they run, so a listener set right after show() receives them.
     */
    public static boolean show() {
        if (!canShow()) return false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onShow();
                if (listener != null) listener.onVideoStarted();
                if (listener != null) listener.onVideoCompleted(REWARD_ITEM_KEY, false);
                if (listener != null) listener.onHide();
            }
        });
        return true;
    }
}
