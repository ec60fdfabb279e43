/*
 * Restarts push registration whenever the instance ID token is refreshed, by starting
 * RegistrationIntentService. The static helper lets other code start the same registration with
 * any Context.
 */
package com.torromex.clickercore.controller.gcm;

import android.content.Context;
import android.content.Intent;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService
{

	private static final String TAG = "MyInstanceIDLS";

	public static void registrationGcm(Context context)
	{
		Intent intent = new Intent( context, RegistrationIntentService.class );
		context.startService( intent );
	}

    @Override
	public void onTokenRefresh() {
		// Uses the application context rather than the service itself, so the started registration
		// is not tied to this listener's lifetime.
		registrationGcm(ClickerCoreApplication.getContext());
    }
}
