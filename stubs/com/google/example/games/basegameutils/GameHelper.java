/*
 * Stand-in for BaseGameUtils' GameHelper (Google Play Games sign-in helper): a sign-in that always
 * succeeds. Plain stand-in so the game's code runs under Robolectric.
 */
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private static final String LOG_TAG = "GameHelper";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private GameHelperListener listener;
    private GoogleApiClient apiClient;
    private boolean signedIn;
    private boolean debugLog;
    private boolean connectOnStart;

    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
        debugLog = enabled;
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient();
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    /**
     * Connects on the main looper, as the real client does asynchronously, then tells the
     * listener.
     */
    public void beginUserInitiatedSignIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                signedIn = true;
                if (debugLog) Log.d(LOG_TAG, "signed in");
                if (listener != null) listener.onSignInSucceeded();
            }
        });
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * No resolution screen is ever started here, so no result concerns this helper.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    /**
     * Connects again when the activity starts after onStop dropped a connection.
     */
    public void onStart(Activity activity) {
        if (connectOnStart) {
            connectOnStart = false;
            beginUserInitiatedSignIn();
        }
    }

    /**
     * Drops the connection while the activity is stopped.
     */
    public void onStop() {
        connectOnStart = signedIn;
        signedIn = false;
    }

    public void disconnect() {
        signedIn = false;
    }
}
