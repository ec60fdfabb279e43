/*
 * Receives alarm broadcasts whose extras describe a notification and posts it through
 * NotificationHelper while holding a partial wake lock. The CONTENT_ keys name the extras that
 * whoever schedules the alarm must put on the intent. The text and both icon resource ids are
 * required; if any is missing, the broadcast is dropped. Every exit path releases the wake lock.
 */
package com.torromex.clickercore.controller.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.torromex.clickercore.helpers.NotificationHelper;

public class AlarmReceiver extends BroadcastReceiver {
    private static final long MILLISECOND_OFFSET = 500;
    private static final String TAG = AlarmReceiver.class.getSimpleName();

    public static final String CONTENT_SMALL_ICON_KEY = "small_icon";
    public static final String CONTENT_LARGE_ICON_KEY = "large_icon";
    public static final String CONTENT_TEXT_KEY = "text";
    public static final String CONTENT_TITLE_KEY = "title";
    public static final String CONTENT_TICKER_KEY = "ticker";
    public static final String CONTENT_ID_KEY = "key";
    public static final String CONTENT_DEFAULTS_KEY = "defaults";

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the notification is built, even if the
        // screen is off.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire();

        // String.valueOf turns a missing title into the text "null" instead of throwing.
        Log.i(TAG, String.valueOf(intent.getStringExtra(CONTENT_TITLE_KEY)));
        String contentText = intent.getStringExtra(CONTENT_TEXT_KEY);
        if (contentText == null) {
            wakeLock.release();
            return;
        }

        String title = intent.getStringExtra(CONTENT_TITLE_KEY);
        String ticker = intent.getStringExtra(CONTENT_TICKER_KEY);

        // 0 is the default when the extra is absent, and it is never a valid resource id, so it
        // serves as the missing-icon sentinel here and for the large icon.
        int smallIconId = intent.getIntExtra(CONTENT_SMALL_ICON_KEY, 0);
        if (smallIconId == 0) {
            wakeLock.release();
            return;
        }

        int largeIconId = intent.getIntExtra(CONTENT_LARGE_ICON_KEY, 0);

        if (largeIconId == 0) {
            wakeLock.release();
            return;
        }

        // A missing id or defaults extra falls back to 0 rather than aborting, unlike the text and
        // icon extras.
        int id = intent.getIntExtra(CONTENT_ID_KEY, 0);

        int dfaults = intent.getIntExtra(CONTENT_DEFAULTS_KEY, 0);

        NotificationHelper.notify(id, context, intent,
                                    dfaults,
                                    MILLISECOND_OFFSET,
                                    smallIconId, largeIconId,
                                    contentText,
                                    ticker, title);

        // Reached only after NotificationHelper.notify returns; the early returns above release
        // the lock themselves.
        wakeLock.release();
    }
}
