package com.torromex.clickercore.controller.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

import java.io.IOException;

/**
 * Started by ClickerCoreApplication.checkGcmToken and IDListenerService to register for GCM
 * push messages: gets the token from InstanceID and hands it to Manager.updatePushToken, which
 * sends it to the game server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            // The managers are main-thread code, so the token is handed over on the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Manager.updatePushToken(token);
                }
            });
        } catch (IOException e) {
            // No retry: the next start or token refresh registers again.
            Log.e(TAG, "GCM token was not received", e);
        }
    }
}
