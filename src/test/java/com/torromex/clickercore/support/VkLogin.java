package com.torromex.clickercore.support;

import android.app.Activity;
import android.content.Intent;

import com.torromex.host.AppHost;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Completes a VK login as the VK app hands it back: the VK SDK's login screen (VKServiceActivity,
 * built by the host) gets the VK app's answer for its request 10485 and passes it on to the
 * screen that asked for the login.
 */
public final class VkLogin {
    private static final int VK_AUTH_REQUEST = 10485;

    private VkLogin() {
    }

    /** The VK app answers with the account's access token. */
    public static void accept(AppHost host, String token, long userId) {
        Intent answer = new Intent().putExtra("access_token", token)
                .putExtra("user_id", Long.toString(userId)).putExtra("expires_in", "0")
                .putExtra("https_required", "1");
        answer(host, Activity.RESULT_OK, answer);
    }

    /**
     * A login kept from an earlier run: the token saved where the VK SDK keeps it. Call after the
     * app is created and before the game starts.
     */
    public static void savedEarlier(String token, long userId) {
        VKAccessToken.tokenFromUrlString("access_token=" + token + "&user_id=" + userId
                + "&expires_in=0&https_required=1").save();
    }

    /** The player leaves the VK app without logging in. */
    public static void cancel(AppHost host) {
        answer(host, Activity.RESULT_CANCELED, null);
    }

    private static void answer(AppHost host, int resultCode, Intent answer) {
        VKServiceActivity login = host.waitFor(VKServiceActivity.class, 5000);
        assertNotNull("the VK login opens", login);
        assertEquals("Authorization", login.getIntent().getStringExtra("arg1"));
        login.onActivityResultPublic(VK_AUTH_REQUEST, resultCode, answer);
        assertTrue("the VK login closes", host.pumpUntil(() -> !(host.current() instanceof VKServiceActivity), 5000));
    }
}
