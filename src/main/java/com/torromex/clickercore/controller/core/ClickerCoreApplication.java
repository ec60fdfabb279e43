/*
 * Application object that owns process-wide game state. On create it starts crash reporting,
 * sound, the social layer and analytics. It loads the defaults configuration on a background
 * thread and counts started activities to pause and resume the game and music. defaultState moves
 * from NOT_DETERMINED to UPDATING to INITIALIZED or ERROR, and each change is broadcast as
 * "defaults_state_changed". Activities call checkApplicationState and fall back to
 * MainLoaderActivity until the state is INITIALIZED. Static fields also hold the config path, the
 * back-to-game kind and a shared GameHelper.
 */
package com.torromex.clickercore.controller.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.gcm.RegistrationIntentService;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.sound.SoundPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.example.games.basegameutils.GameHelper;
import com.yandex.metrica.YandexMetrica;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ClickerCoreApplication extends MultiDexApplication {
    private static final String LOG_TAG = ClickerCoreApplication.class.getSimpleName();

    /**
     * Values for defaultState, in the order a load moves through them.
     */
    public static final int ENUM_DEFAULTS_STATE_NOT_DETERMINED = 0;
    public static final int ENUM_DEFAULTS_STATE_UPDATING = ENUM_DEFAULTS_STATE_NOT_DETERMINED + 1;
    public static final int ENUM_DEFAULTS_STATE_INITIALIZED = ENUM_DEFAULTS_STATE_UPDATING + 1;
    public static final int ENUM_DEFAULTS_STATE_ERROR = ENUM_DEFAULTS_STATE_INITIALIZED + 1;

    /**
     * Values for backToGameKind; the static field starts at 0, which is NONE.
     */
    public static final int ENUM_BACK_TO_GAME_KIND_NONE = 0;
    public static final int ENUM_BACK_TO_GAME_KIND_LOCAL = 1;
    public static final int ENUM_BACK_TO_GAME_KIND_REMOTE = 2;

    /**
     * Base context captured in onCreate and exposed statically for code that has no activity.
     */
    private static Context context;

    private static GameHelper gameHelper;

    private static int defaultState = ENUM_DEFAULTS_STATE_NOT_DETERMINED;

    private static String pathToConfig;

    /**
     * Prevents counting the same activity twice: a repeated start for one activity, or a stop for
     * an activity that was never started, leaves activityCounter unchanged.
     */
    private Set<Activity> resumedActivity = new HashSet<>();
    private AtomicInteger activityCounter = new AtomicInteger(0);

    private static int backToGameKind;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        ClickerCoreApplication.context = getBaseContext();
        SoundPlayer.init(context);
        SocialCore.init(this);
        YandexMetrica.activate(getApplicationContext(), getString(R.string.yandex_metrika_api_key));
        YandexMetrica.enableActivityAutoTracking(this);
    }

    public static Context getContext(){
        return context;
    }

    /**
     * Manager.init runs only if a defaults load actually starts and succeeds; cancel and failure
     * do nothing here.
     */
    void processStartGame(){
        retryDefaultsUpdate(new CancelableBlock<Void>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(Void success) {
                Manager.init();
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * The count going from 0 to 1 means the app came to the foreground, so background music is set
     * and a paused game is resumed. Example: A starts (1, resume), B starts (2), A stops (1), B
     * stops (0, pause). Nothing happens while defaults are not initialized.
     */
    public void onActivityStart(Activity activity){
        if(activity != null && !resumedActivity.contains(activity)){
            resumedActivity.add(activity);
            int activityCount = activityCounter.incrementAndGet();

            if(defaultState == ENUM_DEFAULTS_STATE_INITIALIZED && activityCount == 1){
                SoundPlayer.getPlayer().setBackgroundResource(R.raw.music_bg);
                if(Manager.isGamePaused()){
                    Manager.resumeGame(activity);
                }
            }
        }
    }

    /**
     * Mirror of onActivityStart: when the count falls to 0 with defaults initialized, music is
     * paused, and the game is paused if it was running.
     */
    public void onActivityStop(Activity activity){
        if(activity != null && resumedActivity.contains(activity)){
            resumedActivity.remove(activity);
            int activityCount = activityCounter.decrementAndGet();

            if(defaultState == ENUM_DEFAULTS_STATE_INITIALIZED && activityCount == 0){
                SoundPlayer.getPlayer().pauseBackgroundSound();
                if(!Manager.isGamePaused()){
                    Manager.pauseGame();
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so this save is not reached on
        // real devices.
        Manager.saveState();
        super.onTerminate();
    }

    /**
     * Returns true only when defaults are INITIALIZED; otherwise it restarts through
     * MainLoaderActivity and finishes the caller before returning false.
     */
    public boolean checkApplicationState(Activity activity){
        boolean result =  defaultState == ENUM_DEFAULTS_STATE_INITIALIZED;
        if(!result){
            fullGameRestart(activity);
        }
        return result;
    }

    /**
     * Differs from fullGameRestart only by the "reset_key" extra, which is set to true.
     */
    public void restartGame(Activity activity){
        Intent intent = new Intent(this, MainLoaderActivity.class);
        intent.putExtra("reset_key", true);
        // CLEAR_TOP removes activities above an existing MainLoaderActivity in the task instead of
        // stacking a new loader on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void fullGameRestart(Activity activity){
        Intent intent = new Intent(this, MainLoaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void setDefaultState(int defaultState) {
        ClickerCoreApplication.defaultState = defaultState;
        Common.sendIntent("defaults_state_changed");
    }

    public static int getDefaultState() {
        return defaultState;
    }

    /**
     * Returns without calling callback when a load is running or finished, so at most one load
     * runs at a time; a new attempt can start only from NOT_DETERMINED or ERROR.
     */
    private void retryDefaultsUpdate(final Block<Void> callback){
        if(defaultState == ENUM_DEFAULTS_STATE_INITIALIZED || defaultState == ENUM_DEFAULTS_STATE_UPDATING) return;
        setDefaultState(ENUM_DEFAULTS_STATE_UPDATING);

        final ConfigLoader configLoader = new ConfigLoader();

        // The config lookup runs off the main thread; the state is already UPDATING before the
        // thread starts, which blocks concurrent calls.
        new Thread() {
            @Override
            public void run() {
                setDefaultState((ENUM_DEFAULTS_STATE_UPDATING));
                configLoader.getPathByFileName("defaults-sqbd.json", "configuration", new Block<String>() {
                    @Override
                    public void onSuccess(final String success) {
                        // Success is moved to the main thread. The callback runs before the state
                        // becomes INITIALIZED, so Manager is initialized by the time listeners
                        // receive that broadcast.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pathToConfig = success;
                                if (callback != null) {
                                    callback.onSuccess(null);
                                }
                                setDefaultState((ENUM_DEFAULTS_STATE_INITIALIZED));
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Failure sets ERROR on whichever thread onFail is called on, without
                        // calling callback; this lets a later call retry.
                        setDefaultState(ENUM_DEFAULTS_STATE_ERROR);
                    }
                });
            }
        }.start();
    }

    public static String getPathToConfig() {
        return pathToConfig;
    }

    /**
     * Starts RegistrationIntentService only when Play services are available.
     */
    static void checkGcmToken(@NonNull Activity activity){
        if(checkPlayServices(activity)) {
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        }
    }

    private static boolean checkPlayServices(@NonNull Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Both non-success branches only log and return false; no resolution dialog is shown, even
        // for user-resolvable errors.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.e(LOG_TAG, "get token error by user");
            } else {
                Log.e(LOG_TAG, "services is not supported");
            }
            return false;
        }
        return true;
    }

    public static void setBackToGameKind(int backToGameKind){
        ClickerCoreApplication.backToGameKind = backToGameKind;
    }

    public static int getBackToGameKind(){
        return backToGameKind;
    }

    public static GameHelper getGameHelper() {
        return gameHelper;
    }

    /**
     * Static holder for a shared GameHelper; this class only stores and returns it.
     */
    public static void setGameHelper(GameHelper gameHelper) {
        ClickerCoreApplication.gameHelper = gameHelper;
    }
}
