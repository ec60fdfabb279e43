/*
 * Tests the app's handling of push messages by broadcasting the RECEIVE intent that Play services
 * sends, then reading the notification the app posts. The deliver helpers add the title keyword
 * and the optional icon and nick extras, run the host until a notification appears under id 100 or
 * 3 s pass, and return it or null. Every test shares one host application and the shadow over its
 * notification manager. Tests that deliver twice cancel all notifications in between, so the
 * second wait cannot end on the first notification.
 */
package com.torromex.clickercore.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push message delivered as Play services delivers it (a RECEIVE broadcast with the message
 * extras) is shown as a notification whose texts follow the keyword in its title.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * One host application backs the whole test, so all deliveries share its notification manager
     * and the shadow over it.
     */
    private final AppHost host = new AppHost();
    private final Context app = host.application();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Uses the notification_simple icon, the case most tests need.
     */
    private Notification deliver(String title, String nick) {
        return deliver(title, nick, "notification_simple");
    }

    private Notification deliver(String title, String nick, String icon) {
        // Built the way Play services sends a message: the RECEIVE action, the app's package as
        // category, and the title keyword in gcm.notification.title.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("gcm.notification.title", title)
                .putExtra("from", "000000000000");
        // A null icon or nick leaves that extra out entirely, so the app gets a message without it
        // rather than an empty value.
        if (icon != null) message.putExtra("gcm.notification.icon", icon);
        if (nick != null) message.putExtra("nick", nick);
        app.sendBroadcast(message);
        // The wait's result is ignored, so if nothing appears under id 100 within 3000 ms this
        // returns null, which the unknown-title test relies on.
        host.pumpUntil(() -> notifications.getNotification(100) != null, 3000);
        return notifications.getNotification(100);
    }

    @Test
    public void battleMessageShowsTheAttackerAndOpensTheGame() {
        Notification shown = deliver("PB", "Bob");
        assertEquals(app.getString(R.string.pb, "Bob"), shadowOf(shown).getContentText().toString());
        assertEquals(app.getString(R.string.pb_k), shadowOf(shown).getContentTitle().toString());
        // The notification's tap intent must target MainLoaderActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainLoaderActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void leagueUpAndDownMessagesShowTheirTexts() {
        assertEquals(app.getString(R.string.plu), shadowOf(deliver("PLU", null)).getContentText().toString());
        // Without the cancel, the PLD wait would end at once on the PLU notification still held
        // under id 100.
        manager.cancelAll();
        assertEquals(app.getString(R.string.pld), shadowOf(deliver("PLD", null)).getContentText().toString());
    }

    @Test
    public void messageWithoutAnIconStillShows() {
        assertEquals(app.getString(R.string.plu), shadowOf(deliver("PLU", null, null)).getContentText().toString());
    }

    @Test
    public void battleWithoutNickAndUnknownTitle() {
        // A missing nick goes into the battle text as an empty string.
        assertEquals(app.getString(R.string.pb, ""), shadowOf(deliver("PB", null)).getContentText().toString());
        manager.cancelAll();
        assertNull(deliver("news", null));
        // An unknown title posts no notification under any id, not just under 100.
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
