/*
 * Bridges incoming push-message broadcasts to the background handler: each received intent is
 * retargeted at GcmReceiverService and started as a wakeful service, so the device stays awake
 * until that service signals completion. It also holds a process-wide atomic activity counter that
 * other code reads and changes through its getter.
 */
package com.torromex.clickercore.controller.gcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class GcmReceiver extends WakefulBroadcastReceiver
{

	private static final String LOG_TAG = GcmReceiver.class.getSimpleName();
	/**
	 * Shared across the whole process and handed out by reference, so callers increment or read
	 * the same counter instead of a copy.
	 */
	private static final AtomicInteger activityCounter = new AtomicInteger(0);
	private static int id = 0;
	private static final int MAX_ID = 4;

	/**
	 * Cycles through 1, 2, 3, 4, 0 and repeats: starting from 0, each call increments until MAX_ID
	 * is reached, and the next call wraps back to 0.
	 */
	private static int getID()
	{
		if ( id == MAX_ID )
		{
			id = 0;
		}
		else
		{
			id++;
		}
		return id;
	}

	public static AtomicInteger getActivityCounter()
	{
		return activityCounter;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{

		Log.d( LOG_TAG, "Get intent " + intent.getAction() );

		// Points the broadcast at GcmReceiverService inside this same package, so the extras from
		// the push message reach the service unchanged.
		ComponentName comp = new ComponentName( context.getPackageName(), GcmReceiverService.class.getName() );

		// The wakeful start holds a wake lock that GcmReceiverService releases in its finally
		// block through completeWakefulIntent.
		startWakefulService( context, ( intent.setComponent( comp ) ) );
		setResultCode( Activity.RESULT_OK );
    }

	private void makeNotification(Context context, String body, String title)
	{

	}

	private String getStringResourceByName(String paramString, Context paramContext)
	{
		return null;
	}
}
