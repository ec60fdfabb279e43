/*
 * Handles delivered push messages on a worker thread and turns them into local notifications.
 * onHandleIntent checks that the intent is a regular message with extras. sendNotification then
 * chooses a battle, league-up or league-down notification by looking for a marker in the
 * notification title. Each builder resolves an icon named in the payload and posts through
 * NotificationHelper using the shared NOTIFICATION_ID. Each path ends by releasing the wake lock
 * that GcmReceiver took.
 */
package com.torromex.clickercore.controller.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.IntentService;
import com.torromex.clickercore.helpers.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmReceiverService extends IntentService
{
    public static final int NOTIFICATION_ID = 100;
	public static final String TAG = "GCM Intent";

	public GcmReceiverService()
	{
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance( this );
		String messageType = gcm.getMessageType( intent );

		try
		{
			// Send errors, deleted-message notices and empty payloads produce no notification;
			// they only fall through to the wake-lock release.
			if ( !extras.isEmpty() )
			{
				if ( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals( messageType ) )
				{
					sendNotification( intent );
					Log.i( TAG, "Received: " + extras.toString() );
				}
			}
		}
		finally
		{
			// Runs even if building the notification throws, so the wake lock taken by
			// GcmReceiver.startWakefulService is always released.
			GcmReceiver.completeWakefulIntent( intent );
		}
	}

	private void sendNotification(Intent intent)
	{
		String title;

		Bundle extras = intent.getExtras();

		title = extras.getString( "gcm.notification.title" );
		if (title != null)
		{
			if (title.contains( "PB" ))
			{
				notifyBattle( intent, extras );
			}
			else if (title.contains( "PLU" ))
			{
				notifyLeagueUp(intent, extras );
			}
			else if (title.contains( "PLD" ))
			{
				notifyLeagueDown( intent, extras );
			}
		}

	}

	private void notifyBattle(Intent intent, Bundle bundle)
	{
		Context context = ClickerCoreApplication.getContext();
		String battleNick = bundle.getString( "nick" );
		String iconName = bundle.getString( "gcm.notification.icon" );
		int iconId = getIconId( context, iconName );
		// The nick is substituted into the R.string.pb format, so a missing nick becomes an empty
		// string rather than the text "null".
		if (battleNick == null)
		{
			battleNick = "";
		}

		String text = context.getString( R.string.pb, battleNick );

		// All three notification types pass NOTIFICATION_ID 100, along with the same small icon
		// and the same 5 and 500L arguments; they differ only in their text resources.
		NotificationHelper.notify(
				NOTIFICATION_ID,
				ClickerCoreApplication.getContext(),
				intent,
				5,
				500L,
				R.drawable.notification_small,
				iconId,
				text,
				context.getString( R.string.app_name ),
				context.getString( R.string.pb_k)
		);
	}

	private void notifyLeagueUp(Intent intent, Bundle bundle)
	{
		Context context = ClickerCoreApplication.getContext();
		String iconName = bundle.getString( "gcm.notification.icon" );
		int iconId = getIconId( context, iconName );

		NotificationHelper.notify(
				NOTIFICATION_ID,
				ClickerCoreApplication.getContext(),
				intent,
				5,
				500L,
				R.drawable.notification_small,
				iconId,
				context.getString( R.string.plu ),
				context.getString( R.string.app_name ),
				context.getString( R.string.plu_k)
		);
	}

	private void notifyLeagueDown(Intent intent, Bundle bundle)
	{
		Context context = ClickerCoreApplication.getContext();
		String iconName = bundle.getString( "gcm.notification.icon" );
		int iconId = getIconId( context, iconName );
		NotificationHelper.notify(
				NOTIFICATION_ID,
				ClickerCoreApplication.getContext(),
				intent,
				5,
				500L,
				R.drawable.notification_small,
				iconId,
				context.getString( R.string.pld ),
				context.getString( R.string.app_name ),
				context.getString( R.string.pld_k)
		);
	}

	private int getIconId(Context context, String iconName)
	{
		// getIdentifier returns 0 when no drawable has that name. For example, a payload icon
		// "trophy" with no matching drawable gives 0, and the code then falls back to
		// notification_simple, as it also does when the name is absent.
		int iconId = iconName == null ? 0 : context.getResources().getIdentifier( iconName, "drawable", context.getPackageName() );
		if (iconId == 0)
		{
			iconId = R.drawable.notification_simple;
		}

		return iconId;
	}
}
