package com.torromex.clickercore.vk;

import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.support.VkLogin;
import com.torromex.standin.VkApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * In Russian the building shop offers sharing a built building to the VK wall; the building's
 * star bonus is paid for the first share only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ru")
public class ShareBuildingVkTest {
    @Test
    public void shareBuildingPostsItsPictureAndPaysTheBonusOnce() throws Exception {
        VkApiStandIn vk = VkApiStandIn.start();
        String token = vk.user(42, "Olga", "Petrova");
        try (TestGame game = TestGame.servers()) {
            VkLogin.savedEarlier(token, 42);
            game.launch();
            View mountain = game.view(R.id.main_button_tap);
            // Fifteen mountain taps gather the people the test relies on for the first building's
            // price.
            for (int i = 0; i < 15; i++) game.host.touch(mountain);
            game.click(R.id.layout_tabbar_build);
            assertTrue(game.host.pumpUntil(() -> game.view(R.id.layout_shop_building_item_simple_buy_people_button) != null, 5000));
            game.click(R.id.layout_shop_building_item_simple_buy_people_button);
            // Building index 0 is taken as the hut; sharing is tried only after it reaches level 1
            // and its upgrade has finished, with up to 15 s allowed.
            assertTrue(game.host.pumpUntil(() -> hut().getLevel() == 1 && !hut().isUpgrading(), 15000));
            int stars = Manager.getGameState().getStars();
            int bonus = Manager.getGameDefaults().getShopBuildingShareVkBonus();

            // The paid toast is the success text followed by the star count formatted with the
            // bonus from the game defaults.
            String paid = game.main.getString(R.string.sharing_success)
                    + game.main.getString(R.string.sharing_success_stars_count, bonus);
            share(game);
            assertTrue(game.host.pumpUntil(() -> paid.equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(1, vk.posts().size());
            assertEquals(stars + bonus, Manager.getGameState().getStars());

            share(game);
            String unpaid = game.main.getString(R.string.sharing_success);
            // The second share toasts only the success text, and the star count must stay at stars
            // + bonus.
            assertTrue(game.host.pumpUntil(() -> unpaid.equals(ShadowToast.getTextOfLatestToast()), 5000));
            assertEquals(2, vk.posts().size());
            assertEquals(stars + bonus, Manager.getGameState().getStars());
            // The first post's attachment is the images link plus "EN/hut.png", even though the
            // test runs in Russian.
            assertEquals(Manager.getGameDefaults().getImagesLink() + "EN/hut.png",
                    vk.posts().get(0).getString("attachments"));
        } finally {
            vk.stop();
        }
    }

    private static void share(TestGame game) {
        // The VK container must already be visible when the share panel opens, before its button
        // is clicked.
        game.click(R.id.layout_shop_building_item_simple_open_share_button);
        assertEquals(View.VISIBLE, game.view(R.id.layout_building_share_panel_vk_container).getVisibility());
        game.click(R.id.layout_building_share_panel_vk_button);
    }

    private static Building hut() {
        // Relies on the first building in game state being the one just built.
        return Manager.getGameState().getBuildings().get(0);
    }
}
