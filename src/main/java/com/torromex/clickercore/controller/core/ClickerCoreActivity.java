/*
 * Base activity that ties each screen's lifecycle to ClickerCoreApplication and SocialCore.
 * onCreate asks the application whether defaults are ready. onStart and onStop register the
 * activity for the foreground count and subscribe to a "states_will_reset" broadcast, which
 * restarts through the loader. Resume and save-state toggle a flag that subclasses check before
 * starting fragments.
 */
package com.torromex.clickercore.controller.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.socialCore.SocialCore;

public abstract class ClickerCoreActivity extends FragmentActivity{
    private final static String TAG = ClickerCoreActivity.class.getSimpleName();

    /**
     * False when checkApplicationState found defaults not initialized; in that case the
     * application has already started MainLoaderActivity and finished this activity.
     */
    private boolean mCanInitialize = false;

    /**
     * True between onResume and onSaveInstanceState; a fragment transaction committed after state
     * is saved throws IllegalStateException, so subclasses consult this flag first.
     */
    private boolean canStartFragments = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ClickerCoreApplication app = (ClickerCoreApplication) getApplication();
            app.restartGame(ClickerCoreActivity.this);
        }
    };

    public boolean isApplicationWorkNormally(){
        return mCanInitialize;
    }

    public boolean isCanStartFragments() {
        return canStartFragments;
    }

    protected void setCanStartFragments(boolean value){
        canStartFragments = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCanInitialize = ((ClickerCoreApplication)getApplication()).checkApplicationState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ClickerCoreApplication application = (ClickerCoreApplication) getApplication();
        application.onActivityStart(this);
        // The reset subscription exists only between onStart and onStop, so a reset broadcast
        // while stopped does not restart this activity.
        Common.subscribeToIntent("states_will_reset", receiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ClickerCoreApplication application = (ClickerCoreApplication)getApplication();
        application.onActivityStop(this);
        Common.unsubcribeFromIntent(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to Manager after the framework's own handling.
        Manager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canStartFragments = true;
        SocialCore.getSocialCore().onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocialCore.getSocialCore().onPauseActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        canStartFragments = false;
    }
}
