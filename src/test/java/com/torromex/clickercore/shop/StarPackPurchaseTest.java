package com.torromex.clickercore.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;

import com.android.vending.billing.PlayBillingService;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.dialogs.MarketDialog;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;
import com.torromex.host.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying a star pack from the market dialog goes to Play billing, whose stand-in ends it unpaid:
 * its answer comes back to the shop, no stars, the dialog stays and buys again. A paid answer
 * that the purchase check does not pass is consumed with no stars and never reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StarPackPurchaseTest {
    @Test
    public void purchaseEndsUnpaidAndAForgedOneIsRefused() throws Exception {
        List<String> consumed = new ArrayList<>();
        // The answers that reach the main activity's onActivityResult, which hands them to the shop.
        List<String> answers = new ArrayList<>();
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                answers.add(requestCode + ": " + resultCode + ", " + data.getIntExtra("RESPONSE_CODE", -1));
                return false;
            }
        });
        try (TestGame game = TestGame.servers()) {
            PlayStore.install(new PlayBillingService(RuntimeEnvironment.getApplication()) {
                @Override
                public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                    consumed.add(purchaseToken);
                    return super.consumePurchase(apiVersion, packageName, purchaseToken);
                }
            });
            game.launch();
            int stars = Manager.getGameState().getStars();

            game.click(R.id.layout_city_info_panel_market_button);
            game.host.pump(500);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MarketDialog);
            RecyclerView list = dialog.findViewById(R.id.fragment_shop_recycler_view);
            ShopPlay.played(R.raw.effect_tap);
            game.host.click(ShopPlay.row(game, list, 3).findViewById(R.id.shop_market_item_buy_button));
            game.host.pump(500);
            assertTrue(ShopPlay.played(R.raw.effect_tap));

            // The Play Store's purchase screen was opened for a result and has closed unpaid.
            IntentSenderRequest purchase = shadowOf(game.main).getLastIntentSenderRequest();
            assertNotNull("the purchase screen is opened", purchase);
            Intent screen = shadowOf(((RoboIntentSender) purchase.intentSender).getPendingIntent()).getSavedIntent();
            assertEquals(PlayBillingService.PurchaseScreen.class.getName(), screen.getComponent().getClassName());
            assertEquals(0, purchase.requestCode & 0xffff0000);
            assertSame(game.main, game.host.current());
            assertTrue(dialog.isShowing());
            assertEquals(stars, Manager.getGameState().getStars());
            // Its answer, cancelled by the user (response 1), came back for the shop's request.
            assertEquals(Arrays.asList(purchase.requestCode + ": " + Activity.RESULT_CANCELED + ", 1"), answers);

            // The dialog can buy again: a new purchase opens and its answer comes back too.
            game.host.click(ShopPlay.row(game, list, 3).findViewById(R.id.shop_market_item_buy_button));
            game.host.pump(500);
            assertNotSame(purchase, shadowOf(game.main).getLastIntentSenderRequest());
            assertEquals(2, answers.size());
            assertTrue(dialog.isShowing());
            assertEquals(stars, Manager.getGameState().getStars());

            // A paid answer with a signature that is not Play's: consumed, no stars, no server check.
            Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"shop.item.stars_small\",\"purchaseToken\":\"forged\"}")
                    .putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
            shadowOf(game.main).callOnActivityResult(purchase.requestCode, Activity.RESULT_OK, paid);
            game.host.pump(1000);
            assertEquals(1, consumed.size());
            assertEquals("forged", consumed.get(0));
            assertEquals(stars, Manager.getGameState().getStars());
            assertEquals(0, game.server.requests("/billing/android"));
        }
    }
}
