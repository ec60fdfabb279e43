package com.torromex.clickercore.controller.gcm;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by ClickerCoreApplication.checkGcmToken and IDListenerService to register for GCM
 * push messages. The registration itself is not written yet.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = RegistrationIntentService.class.getSimpleName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
