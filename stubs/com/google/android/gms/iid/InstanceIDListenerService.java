/*
 * Stand-in for Google Play services' InstanceIDListenerService: the service base class told when
 * the instance ID token must be refreshed. Plain stand-in so the game's code runs under
 * Robolectric.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {
    /** The action with which Play services starts the service declared for it in the manifest. */
    private static final String ACTION_INSTANCE_ID = "com.google.android.gms.iid.InstanceID";

    public void onTokenRefresh() {
    }

    /** A refresh drops the kept token, so the next getToken hands out a new one. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID.equals(intent.getAction())) {
            getSharedPreferences(InstanceID.PREFS_NAME, MODE_PRIVATE).edit().clear().commit();
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
