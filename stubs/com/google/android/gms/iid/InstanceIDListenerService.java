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
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
