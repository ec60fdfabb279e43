package com.torromex.clickercore.model.interstital;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.IUnityAdsAdapter;
import com.torromex.clickercore.model.Manager;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

/**
 * Class to control unity ads service
 */
public class AdsManager {
    /**
     * Request code for ad activity results; this class does not read it.
     */
    private static final int REQUEST_CODE = 23042;
    private MopubState state;
    private CancelableBlock<Void> showAdCallback;

    /**
     * One listener is shared for the whole session. It reports to whichever callback the last
     * playable showAd call stored.
     */
    private IUnityAdsListener unityAdsListener = new IUnityAdsAdapter() {
        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {
            // Only an unskipped video grants the reward and restarts the bonus timer. A skipped
            // one just reports onCancel.
            if (!skipped) {
                rewardForWatching();
                if (showAdCallback != null) showAdCallback.onSuccess(null);
            } else {
                if (showAdCallback != null) showAdCallback.onCancel();
            }
        }

        @Override
        public void onFetchFailed() {
            if (showAdCallback != null) showAdCallback.onFail(new AdNotAvailableException());
        }
    };

    /**
     * Getter the state of the AdsManager
     */
    public MopubState getState() {
        return state;
    }

    /**
     * Constructor
     *
     * @param state the state of the AdsManager
     */
    public AdsManager(MopubState state) {
        // A null state is replaced here, so state is never null inside the manager.
        this.state = state == null ? new MopubState() : state;
    }

    /**
     * Initialize unity ads service
     *
     * @param activity the activity form where this call is performed
     */
    public void initialize(@NonNull Activity activity) {
        UnityAds.init(activity, activity.getString(R.string.unity_key), unityAdsListener);
    }

    /**
     * Show a video ad
     *
     * @param activity the activity form where this call is performed
     * @param callback callback to return results. Will be called if video is watched completely, or skipped, or an error is occurred
     */
    public void showAd(@NonNull Activity activity, @Nullable final CancelableBlock<Void> callback) {
        // Queued alerts are cleared before every attempt, even when no video can be shown.
        Manager.getAlertsManager().cleanAllQueues();

        if (UnityAds.canShow()) {
            // The callback is stored only when a video will play. Otherwise it fails at once, and
            // any earlier stored callback stays in place.
            showAdCallback = callback;
            // Other videos set their own listener, so this one is set again for its own ad.
            UnityAds.setListener(unityAdsListener);
            UnityAds.show();
        } else {
            if (callback != null) callback.onFail(new AdNotAvailableException());
            Toast.makeText(activity, activity.getString(R.string.shop_item_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decrease a time to next bonus.
     *
     * @param dt a count of milliseconds.
     */
    public void tickTimeToAd(long dt) {
        // Counts down only while positive. dt is not clamped, so 5 ms left and dt 16 gives -11.
        // isReady treats that as ready.
        if (state.getTimeToAdBonus() > 0) {
            state.setTimeToAdBonus(state.getTimeToAdBonus() - dt);
        }
    }

    private void rewardForWatching() {
        addBonusCrystal();
        Common.sendIntent("ui_help_check_quest_state");
    }

    private void addBonusCrystal() {
        // Watching restarts the timer at the full default interval.
        state.setTimeToAdBonus(Manager.getGameDefaults().getMopubTimeInterval());
        Manager.getAlertsManager().showVideoRewardAlert(null);
    }
}
