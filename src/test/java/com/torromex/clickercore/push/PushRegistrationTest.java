package com.torromex.clickercore.push;

import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On the main screen the game registers for push messages and the server gets the token; a token
 * refresh from Play services sends the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void mainScreenSendsThePushTokenToTheServer() throws Exception {
        try (TestGame game = TestGame.start()) {
            String token = InstanceID.getInstance(game.main).getToken(
                    game.main.getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            String id = Manager.getGeneralState().getPlayerId();
            assertTrue(game.host.pumpUntil(() -> {
                JSONObject player = game.server.player(id);
                return player != null && token.equals(player.optString("and_token"));
            }, 10000));
            assertEquals(token, Manager.getGeneralState().getPushToken());

            // Play services asks for a token refresh: the new token reaches the server.
            game.main.startService(new Intent("com.google.android.gms.iid.InstanceID").setPackage(game.main.getPackageName()));
            assertTrue(game.host.pumpUntil(() -> !token.equals(Manager.getGeneralState().getPushToken()), 10000));
            String refreshed = Manager.getGeneralState().getPushToken();
            assertTrue(game.host.pumpUntil(() -> refreshed.equals(game.server.player(id).optString("and_token")), 10000));
        }
    }
}
