/*
 * Hosts the VK social screens in one content container, showing a welcome image and starting on
 * the login fragment. Between onStart and onStop it listens to FragmentEvents from
 * VkSocialManager's observable and swaps fragments or starts login in response. A login result
 * from VKSdk arrives in onActivityResult, which records a login bonus and runs any group join
 * queued before login. It then reloads the groups screen or routes by login state. If the manager
 * or its base input is missing at creation, the activity finishes at once.
 */
package com.torromex.vksociallibrary.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ImageView;

import com.torromex.vksociallibrary.R;
import com.torromex.vksociallibrary.controller.FragmentEvents;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.torromex.vksociallibrary.model.callback.CallbackVkResponse;
import com.torromex.vksociallibrary.model.helper.VkRequestHelper;
import com.torromex.vksociallibrary.view.fragment.FragmentGeneral;
import com.torromex.vksociallibrary.view.fragment.FragmentGroups;
import com.torromex.vksociallibrary.view.fragment.FragmentLogIn;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import rx.Subscriber;
import rx.functions.Action1;
import rx.observers.Subscribers;

public class VkSocialActivity extends FragmentActivity {

    private static final String LOG_TAG = VkSocialActivity.class.getSimpleName();
    private static final String VK_PERMISSIONS = "groups, friends, wall";

    private ImageView imageWelcome;
    private Fragment currentFragment;
    private Subscriber<FragmentEvents> fragmentEventsSubscriber;
    /**
     * Group queued by JOIN_GROUP_WITHOUT_LOG_IN, cleared once the join request after a successful
     * login answers.
     */
    private Long joinGroupId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the manager or its base input the screen cannot be configured, so the activity
        // finishes.
        if(VkSocialManager.getInstance() != null && VkSocialManager.getInstance().getVkBaseInput() != null) {
            setContentView(R.layout.activity_vk_social);

            imageWelcome = (ImageView) findViewById(R.id.image_welcome);
            imageWelcome.setScaleType(VkSocialManager.getInstance().getVkBaseInput().getCropBackgroundImage() ?
                    ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
            // Looks up an optional drawable named vk_welcome in the host package; getIdentifier
            // returns 0 when none exists, leaving the image unset.
            int imageWelcomeId = getResources().getIdentifier("vk_welcome", "drawable", getPackageName());
            if(imageWelcomeId != 0) {
                imageWelcome.setImageResource(imageWelcomeId);
            }

            setContentFragment(new FragmentLogIn());
        } else {
            Log.d(LOG_TAG, "finish vk base");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new subscriber is made on each start because the one unsubscribed in onStop receives
        // no more events.
        fragmentEventsSubscriber = getFragmentEventsSubscriber();
        VkSocialManager.getInstance().getFragmentsEventObservable().subscribe(fragmentEventsSubscriber);
    }

    @Override
    protected void onStop() {
        fragmentEventsSubscriber.unsubscribe();
        super.onStop();
    }

    public void setContentFragment(Fragment fragment) {
        // Ignores a request for the fragment class already shown; a login fragment requested while
        // logged in becomes the general fragment.
        if(currentFragment == null || currentFragment.getClass() != fragment.getClass()) {
            if (fragment instanceof FragmentLogIn && VKSdk.isLoggedIn()) {
                setContentFragment(new FragmentGeneral());

            } else {
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.vk_content_container, fragment);
                // Unlike commit, commitAllowingStateLoss does not throw when called after the
                // activity state has been saved.
                transaction.commitAllowingStateLoss();
                currentFragment = fragment;
            }
        }
    }

    private void logIn() {
        if(!VKSdk.isLoggedIn()) {
            VKSdk.login(VkSocialActivity.this, VK_PERMISSIONS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // VKSdk.onActivityResult returns false for results it does not handle, and those go to the
        // superclass.
        if(!VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                Log.d(LOG_TAG, "vk login success");
                VkSocialManager.getInstance().getVkStatisticManager().setBonusLogIn();

                // A queued join runs first; joinGroupId is cleared on both success and error, and
                // routing waits for that answer.
                if (VKSdk.isLoggedIn() && joinGroupId != null) {
                    VkRequestHelper.getInstance().joinInGroup(joinGroupId, new CallbackVkResponse<Integer>() {
                        @Override
                        public void onComplete(Integer callbackObject) {
                            VkSocialManager.getInstance().getVkStatisticManager().setBonusJoinInGroup(joinGroupId);
                            joinGroupId = null;
                            processLogInOnResult();
                        }

                        @Override
                        public void onError(VKError error) {
                            joinGroupId = null;
                            processLogInOnResult();
                        }
                    });
                } else {
                    processLogInOnResult();
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(LOG_TAG, "vk login fail");
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An open groups screen reloads its data in place; otherwise login state picks the login or
     * general fragment.
     */
    private void processLogInOnResult() {
        if(currentFragment instanceof FragmentGroups) {
            ((FragmentGroups)currentFragment).reloadGroupInfo();
        } else if(!VKSdk.isLoggedIn()) {
            setContentFragment(new FragmentLogIn());
        } else {
            setContentFragment(new FragmentGeneral());
        }
    }

    @NonNull
    private Subscriber<FragmentEvents> getFragmentEventsSubscriber() {
        return Subscribers.create(new Action1<FragmentEvents>() {
            @Override
            public void call(FragmentEvents fragmentEvents) {
                // Events already marked opened are skipped; each handled case marks its event
                // before acting.
                if (!fragmentEvents.isOpened()) {
                    switch (fragmentEvents) {
                        case OPEN_FRAGMENT_GROUPS:
                            fragmentEvents.open();
                            setContentFragment(new FragmentGroups());
                            break;
                        case LOG_IN:
                            fragmentEvents.open();
                            logIn();
                            break;
                        case JOIN_GROUP_WITHOUT_LOG_IN:
                            fragmentEvents.open();
                            joinGroupId = (Long)fragmentEvents.getObject();
                            logIn();
                            break;
                        case OPEN_LINK:
                            fragmentEvents.open();
                            openActivityByLink((String) fragmentEvents.getObject());
                            break;
                        case CLOSE_VK_BASE:
                            fragmentEvents.open();
                            onBackPressed();
                            break;
                        case LOG_OUT:
                            fragmentEvents.open();
                            VKSdk.logout();
                            setContentFragment(new FragmentLogIn());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From the groups screen, back returns to the login fragment, which becomes the general
        // fragment when logged in; elsewhere it sets RESULT_OK with an empty intent and finishes.
        if(currentFragment instanceof FragmentGroups) {
            setContentFragment(new FragmentLogIn());
        } else {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    private void openActivityByLink(String link) {
        Uri address = Uri.parse(link);
        Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
        startActivity(openLinkIntent);
    }
}
