package com.torromex.vksociallibrary.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.controller.activity.VkSocialActivity;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Process-wide entry point of the VK screen. The host app calls init, sets the input, shows the
 * activity and reads the answer in its onActivityResult. Login state is the VK SDK's own
 * (VKSdk.isLoggedIn()); the SDK is initialised by the host app.
 */
public class VkSocialManager {
    private static VkSocialManager instance;

    private VkBaseInput vkBaseInput;
    private int requestCode;
    private final VkStatisticManager vkStatisticManager = new VkStatisticManager();
    /**
     * Replays the last event to each new subscriber; FragmentEvents.isOpened() keeps it from
     * being handled twice.
     */
    private final BehaviorSubject<FragmentEvents> fragmentsEventSubject = BehaviorSubject.create();

    private VkSocialManager() {
    }

    /**
     * Starts a new session on every call; the context is not kept.
     */
    public static void init(Context context) {
        instance = new VkSocialManager();
    }

    /**
     * Null until init is called.
     */
    public static VkSocialManager getInstance() {
        return instance;
    }

    public VkBaseInput getVkBaseInput() {
        return vkBaseInput;
    }

    public void setVkBaseInput(VkBaseInput vkBaseInput) {
        this.vkBaseInput = vkBaseInput;
    }

    public VkStatisticManager getVkStatisticManager() {
        return vkStatisticManager;
    }

    public void showActivity(Activity activity, int requestCode) {
        this.requestCode = requestCode;
        activity.startActivityForResult(new Intent(activity, VkSocialActivity.class), requestCode);
    }

    /**
     * The answer comes from the bonuses recorded during the visit, not from data. Returns null for
     * another request code or a result other than RESULT_OK. The bonuses are cleared, so they are
     * paid once.
     */
    public VkBaseAnswer onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || resultCode != Activity.RESULT_OK || vkBaseInput == null) {
            return null;
        }
        VkBaseAnswer answer = new VkBaseAnswer();
        answer.countCoins = vkStatisticManager.getCountCoins(vkBaseInput);
        vkStatisticManager.clear();
        return answer;
    }

    public Observable<FragmentEvents> getFragmentsEventObservable() {
        return fragmentsEventSubject.asObservable();
    }

    /**
     * Arms the event with its payload and sends it to the activity. Main thread only.
     */
    public void sendFragmentEvent(FragmentEvents event, Object object) {
        event.close(object);
        fragmentsEventSubject.onNext(event);
    }

    public void sendFragmentEvent(FragmentEvents event) {
        sendFragmentEvent(event, null);
    }
}
