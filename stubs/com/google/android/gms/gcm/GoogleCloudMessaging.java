/*
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM): tells the type of a received
 * message intent. Plain stand-in so the game's code runs under Robolectric.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    /**
     * Scope for InstanceID.getToken when registering for GCM.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Reads the "message_type" extra; a message without one is an ordinary data message.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
