/*
 * Shows a spinner while a chain of startup steps runs, then opens MainActivity or shows an error
 * panel. onCreate starts the config check, and the defaults or restore broadcasts lead into
 * processStartup. That method calls the meta manager, then runs the anti-cheat, revision, exchange
 * rate, news and player updates in that order, each moving state forward or to a failure code. The
 * steps only write state; the result is read when the process animation ends, which replays the
 * animation while state is below STATE_SUCCESS and otherwise acts on state. State is shared
 * between the async callbacks and this animation loop.
 */
package com.torromex.clickercore.controller.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.utils.AnimationQueueListener;

import org.json.JSONObject;

public class MainLoaderActivity extends Activity {

    /**
     * Set by processEndListener when the process animation ends; every change runs
     * checkResultProcessing, so toggling it is also how the startup result gets polled.
     */
    private boolean animationFinished;

    //Startup Constants
    private static final int STATE_IDLE = 0;
    /**
     * Progress codes are only compared against STATE_SUCCESS; their numbers do not follow the run
     * order, which is defaults, cheater, revision, exchange, news, player.
     */
    private static final int STATE_UPDATING_DEFAULTS = 1;
    private static final int STATE_UPDATING_CHEATER = 2;
    private static final int STATE_UPDATING_NEWS = 3;
    private static final int STATE_UPDATING_REVISION = 4;
    private static final int STATE_UPDATING_PLAYER = 5;
    private static final int STATE_UPDATING_EXCHANGE = 6;

    /**
     * Failure codes sit above STATE_SUCCESS, so checkResultProcessing stops looping on them and
     * checkDefaultsState accepts a restart from any of them.
     */
    private static final int STATE_FAILED_INTERNET = 11;
    private static final int STATE_FAILED_CHEATER = 12;
    private static final int STATE_FAILED_REVISION = 13;
    private static final int STATE_FAILED_PLAYER = 14;
    private static final int STATE_FAILED_NEWS = 15;
    private static final int STATE_FAILED_EXCHANGE = 16;

    private static final int STATE_SUCCESS = 10;


    /**
     * Boolean intent extra; when true, onCreate clears the alert queues and goes straight to
     * checkDefaultsState instead of processAppCheck.
     */
    public static final String BUNDLE_RESET_KEY = "reset_key";

    /**
     * Written by the startup callbacks and read by checkResultProcessing; idle also counts as in
     * progress, so the spinner keeps looping until a step moves it on.
     */
    private int state = STATE_IDLE;


    private View errorContainer;
    private TextView errorTextView;
    private View repeatButton;
    private View loaderView;
    private Animation animationShow;
    /**
     * A second instance of the show animation, used only for the error container.
     */
    private Animation errorAnimationShow;
    private Animation animationHide;
    private Animation animationProcess;

    //Chains the show animation to the process animation on the loader view
    private AnimationQueueListener queueListener;
    //Marks the animation as finished and re-checks the startup result
    private Animation.AnimationListener processEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationFinished(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Each action re-enters the startup: a defaults change is checked again, and states_restored
     * starts processStartup once player states are back.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                String action = intent.getAction();
                switch (action) {
                    case "defaults_state_changed":
                        checkDefaultsState();
                        break;
                    case "states_restored":
                        processStartup();
                        break;
                }

            }

        }
    };

    public boolean isAnimationFinished() {
        return animationFinished;
    }

    private void setAnimationFinished(boolean animationFinished) {
        this.animationFinished = animationFinished;
        checkResultProcessing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificatorViewController.initialize(getBaseContext());
        setContentView(R.layout.activity_main_loader);
        loaderView = findViewById(R.id.main_loader_spinner);
        errorContainer = findViewById(R.id.main_loader_error_container);
        // The error panel starts hidden and only appears when checkResultProcessing finds a
        // failure.
        errorContainer.setVisibility(View.INVISIBLE);
        errorTextView = (TextView) findViewById(R.id.main_loader_error_message);
        repeatButton = findViewById(R.id.main_loader_error_repeat_button);
        repeatButton.setOnClickListener(onClickListener);
        animationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        errorAnimationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        animationHide = AnimationUtils.loadAnimation(this, R.anim.loader_hide);

        animationProcess = AnimationUtils.loadAnimation(this, R.anim.main_loader_process);
        queueListener = new AnimationQueueListener(processEndListener);
        queueListener.setAnimationAfter(animationShow, animationProcess);
        queueListener.setAnimatedView(loaderView);
        // Subscribed before the check starts, so a later defaults change reaches
        // checkDefaultsState.
        Common.subscribeToIntent("defaults_state_changed", broadcastReceiver);
        //On reset, clear all alert queues before checking defaults again
        boolean reset = getIntent().getBooleanExtra(BUNDLE_RESET_KEY, false);
        if (reset) {
            Manager.getAlertsManager().cleanAllQueues();
            checkDefaultsState();
        } else {
            processAppCheck();
        }
        // Resets the flag before the show animation; this also runs checkResultProcessing, which
        // does nothing while the flag is false.
        setAnimationFinished(false);
        loaderView.startAnimation(animationShow);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //Startup

    private void checkResultProcessing() {
        // Example: with state 4 (revision) when the animation ends, it clears the animation,
        // lowers the flag and replays the process animation, and the next end repeats the check.
        // Lowering the flag re-enters this method, but it stops there because the flag is false.
        if (state < STATE_SUCCESS && isAnimationFinished()) {
            loaderView.clearAnimation();
            setAnimationFinished(false);
            loaderView.startAnimation(animationProcess);
        } else if (isAnimationFinished()) {
            if (state == STATE_FAILED_REVISION) {
                showAlertForUpdate();
            } else if (state == STATE_SUCCESS) {
                // Ads are initialized only on success, just before MainActivity replaces this
                // activity.
                Manager.getAdsManager().initialize(this);
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();

            } else {
                // Every other failure, including exchange, news and player, shows the no-internet
                // text; the cheater case hides the repeat button so it cannot be retried from
                // here.
                boolean cheater = state == STATE_FAILED_CHEATER;
                errorTextView.setText(cheater ? getString(R.string.loading_cheater) : getString(R.string.loading_no_internet));
                repeatButton.setVisibility(cheater ? View.INVISIBLE : View.VISIBLE);
                errorContainer.setVisibility(View.VISIBLE);
                errorContainer.startAnimation(errorAnimationShow);
                loaderView.clearAnimation();
                loaderView.startAnimation(animationHide);
            }
        }
    }

    private void checkDefaultsState(){
        // Runs only from idle or a failure code, so broadcasts that arrive while the chain is
        // running or after success are ignored. Waiting for states_restored leaves state at
        // STATE_UPDATING_DEFAULTS, which also blocks re-entry.
        if (state < STATE_UPDATING_DEFAULTS || state > STATE_SUCCESS) {
            state = STATE_UPDATING_DEFAULTS;

            // Default state 3 is recorded as an internet failure and 2 starts the chain once player
            // states are restored. Any other value returns to idle and waits for the next broadcast.
            if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR){
                state = STATE_FAILED_INTERNET;
            } else if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED && !Manager.isStateRestored()){
                Common.subscribeToIntent("states_restored", broadcastReceiver);
            } else if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED){
                processStartup();
            } else {
                state = STATE_IDLE;
            }
        }
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Lowers the flag before the show animation starts again so the loop restarts; state
            // still holds the failure, which lets checkDefaultsState begin again.
            setAnimationFinished(false);
            errorContainer.startAnimation(animationHide);
            errorContainer.setVisibility(View.INVISIBLE);
            loaderView.startAnimation(animationShow);
            processAppCheck();
        }
    };

    private void processAppCheck() {

        int defaultState = ClickerCoreApplication.getDefaultState();

        // Not determined or error reloads the config; state then stays idle and the activity moves
        // on only through a later defaults_state_changed broadcast. Any other value does nothing.
        if (defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_NOT_DETERMINED || defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR){
            processConfigLoading();
        } else if (defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED){
            checkDefaultsState();
        }


    }

    private void processConfigLoading() {
        ClickerCoreApplication application = (ClickerCoreApplication) getApplication();
        application.processStartGame();

    }

    private void processStartup() {
        // The same random key goes to the start request and to the cheater check, which gets it
        // together with the response's anticheat-time object.
        final String randKey = SecureHelper.generateRandomSimpleString();
        Manager.getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                antiCheat(data, randKey);
            }

            @Override
            public void onFail(Exception exception) {
                // A failed start request ends the chain with the no-internet error.
                state = STATE_FAILED_INTERNET;
            }
        });
    }

    private void antiCheat(final JSONObject data, final String randKey) {
        state = STATE_UPDATING_CHEATER;
        processAntiCheat(data, randKey, new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                updateRevision(data);
            }

            @Override
            public void onFail(Exception exception) {
                state = STATE_FAILED_CHEATER;
            }
        });
    }

    private void updateRevision(final JSONObject data) {
        state = STATE_UPDATING_REVISION;
        processRevision(new Block<Void>() {
            @Override
            public void onSuccess(Void data2) {
                updateExchange(data);
            }

            @Override
            public void onFail(Exception exception) {
                state = STATE_FAILED_REVISION;
            }
        });
    }


    private void updateExchange(final JSONObject data) {
        state = STATE_UPDATING_EXCHANGE;

        processUpdateExchange(new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                processNewsWithData(data);
            }

            @Override
            public void onFail(Exception exception) {
                state = STATE_FAILED_EXCHANGE;
            }
        });

    }

    /**
     * Passes the exchange manager's result straight to the caller, whose failure becomes
     * STATE_FAILED_EXCHANGE.
     */
    private void processUpdateExchange(final Block<Void> callback) {
        Manager.getExchangeManager().updateRate(new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception exception) {
                callback.onFail(exception);
            }
        });
    }

    /**
     * Forwards the revision check outcome; a failure becomes STATE_FAILED_REVISION, which
     * checkResultProcessing hands to showAlertForUpdate.
     */
    private void processRevision(final Block<Void> callback){
        Manager.getGeneralManager().checkAppRevision(new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception exception) {
                callback.onFail(exception);
            }
        });
    }

    private void processAntiCheat(JSONObject data, String randKey, final Block<Void> callback){
        // The anticheat-time object is null when the response lacks it; a true result sets
        // STATE_FAILED_CHEATER here and never calls the callback, so the chain stops.
        Manager.getGeneralManager().checkCheater(data.optJSONObject("anticheat-time"), randKey, new Block<Boolean>() {
            @Override
            public void onSuccess(Boolean isCheater) {
                if (isCheater) {
                    state = STATE_FAILED_CHEATER;
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception exception) {
                callback.onFail(exception);
            }

        });
    }

    private void processNewsWithData(final JSONObject data) {
        state = STATE_UPDATING_NEWS;
        // Without a news-get object the news step is skipped and the player update runs at once.
        JSONObject news = data.optJSONObject("news-get");
        Block<Void> callBack = new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                updatePlayerWithData(data, new Block<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        state = STATE_SUCCESS;
                    }

                    @Override
                    public void onFail(Exception exception) {
                        // A player update failure is recorded with the news failure code, so both
                        // end in the no-internet error with retry.
                        state = STATE_FAILED_NEWS;
                    }
                });
            }

            @Override
            public void onFail(Exception exception) {
                state = STATE_FAILED_NEWS;
            }
        };
        if (news != null) {
            Manager.getMetaManager().processNewsData(news, true, callBack);
        } else {
            callBack.onSuccess(null);
        }

    }

    private void updatePlayerWithData(final JSONObject data, final Block<Void> callback) {
        state = STATE_UPDATING_PLAYER;
        Manager.getGameManager().updatePlayerWithData(data, new Block<Void>() {
            @Override
            public void onSuccess(Void value) {
                // With a null callback the result is dropped and state stays
                // STATE_UPDATING_PLAYER.
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) callback.onFail(exception);
            }
        });

    }

    private void showAlertForUpdate(){
        //TODO: Implement
    }

}
