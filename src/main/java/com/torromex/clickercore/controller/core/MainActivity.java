/*
 * Drives the game's main screen: it wires the tap button, city views and tab bars from the layout,
 * and opens each panel (shop, stats, sacrifice, wheel, exchange, bordello) as a fragment with a
 * back stack entry in its own container. Game events arrive as broadcasts subscribed through
 * Common in onCreate, and broadcastReceiver turns them into flying bonuses, countdown updates,
 * opened panels, help prompts and leaderboard submissions. Each panel keeps its current fragment
 * in a field, and a BaseFragmentListener shows the panel's close button while the fragment's view
 * is resumed and, when the view is destroyed, removes the fragment, clears the field and brings
 * back the menu button. Closing a panel pops the back stack and then removes the fragment, so the
 * field is cleared only in that destroy callback. Lifecycle methods forward to the Play Games
 * helper, the view controllers and the alert controller, and isPaused keeps bonuses and tutorial
 * help from appearing while the screen is paused.
 */
package com.torromex.clickercore.controller.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.ShowAlertController;
import com.torromex.clickercore.controller.fragments.AchievementsFragment;
import com.torromex.clickercore.controller.fragments.BaseFragment;
import com.torromex.clickercore.controller.fragments.BaseShopFragment;
import com.torromex.clickercore.controller.fragments.ExchangeFragment;
import com.torromex.clickercore.controller.fragments.SacrificeCitiesFragment;
import com.torromex.clickercore.controller.fragments.SacrificeFragment;
import com.torromex.clickercore.controller.fragments.SacrificeTopFragment;
import com.torromex.clickercore.controller.fragments.ShopArtifactsFragment;
import com.torromex.clickercore.controller.fragments.ShopBankFragment;
import com.torromex.clickercore.controller.fragments.ShopBuildingFragment;
import com.torromex.clickercore.controller.fragments.ShopMarketFragment;
import com.torromex.clickercore.controller.fragments.StatisticFragment;
import com.torromex.clickercore.controller.fragments.TournamentStatsFragment;
import com.torromex.clickercore.controller.fragments.WheelFragment;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.controller.viewControllers.ShopTabbarViewController;
import com.torromex.clickercore.controller.viewControllers.StatsTabbarViewController;
import com.torromex.clickercore.controller.viewControllers.TapButtonViewController;
import com.torromex.clickercore.model.IUnityAdsAdapter;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.RateDialog;
import com.torromex.clickercore.view.animation.ViewMarginAnimation;
import com.torromex.sound.SoundPlayer;
import com.torromex.vksociallibrary.model.VkBaseAnswer;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.ads.android.UnityAds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * isApplicationWorkNormally and isCanStartFragments come from SocialActivity; each lifecycle
 * override skips its screen work when isApplicationWorkNormally returns false, leaving the view
 * fields null.
 */
public class MainActivity extends SocialActivity {
    //Main activity views
    private View rootViewContainer;
    /**
     * Looked up in onCreate; they stay null when onCreate skipped setup, which is why onResume,
     * onPause and onDestroy null-check the two city controllers.
     */
    private TapButtonViewController tapButtonController;
    private CityViewController cityViewController;
    private CityInfoViewController cityInfoViewController;
    //Shop
    private View shopContainer;
    /**
     * mainTabbarController sits on the landing screen and opens the shop panel, while
     * shopTabbarController sits inside the open panel and swaps its page; both share
     * mShopTabbarListener, which tells them apart by identity.
     */
    private ShopTabbarViewController mainTabbarController;
    private ShopTabbarViewController shopTabbarController;
    private View closeShopButton;
    /**
     * The page now in the shop container, or null when the panel is closed; only
     * shopFragmentListener's destroy callback sets it back to null.
     */
    private BaseShopFragment shopFragment;
    //Stats
    private View statsContainer;
    private View closeStatButton;
    private StatsTabbarViewController statsTabbarController;
    /**
     * The page now in the stats container, or null when closed; only statsFragmentListener's
     * destroy callback clears it.
     */
    private BaseFragment statsFragment;
    //Sacrifice
    private View sacrificeContainer;
    private View closeSacrificeButton;
    /**
     * Shared by the main sacrifice page and the top and sacrificed cities pages that replace it in
     * the same container.
     */
    private BaseFragment sacrificeFragment;
    //Bordello
    private View bordelloContainer;
    private View closeBordelloButton;
    private BaseFragment bordelloFragment;
    //Wheel
    private View wheelContainer;
    private View closeWheelButton;
    private BaseFragment wheelFragment;
    //Exchange
    private View exchangeContainer;
    private View closeExchangeButton;
    private BaseFragment exchangeFragment;
    //Speed up container
    private View speedUpTwice; //X2 and king request. if have no active bonus
    private TextView speedUpText; //Shows X2 timer
    private TextView kingRequest; //Shows X2 message request
    private View superKing; // If x2 is active

    /**
     * Created in onCreate and told about every resume and pause of this activity.
     */
    private ShowAlertController showAlertController;

    private View flyingImageViewContainer;
    /**
     * The single flying bonus image; its tag holds the BonusTag of the bonus in flight, and
     * BONUS_TAG_NONE means it is idle and a new bonus may appear.
     */
    private ImageView flyingView;

    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_LEADERBOARD = 1;
    private static final int REQUEST_ACHIEVEMENTS = 2;
    private static final int REQUEST_VK_PLATFORM = 3;

    /**
     * Set in onCreate to HH:mm:ss in UTC and used by updateX2Text to render the X2 countdown.
     */
    private SimpleDateFormat format;
    /**
     * True from onPause until the next onResume; isBonusCanShow and checkAndShowHelp refuse to
     * show anything while it is set.
     */
    private boolean isPaused;

    /**
     * Listener for every shop page: it ties the shop close button to the page's resumed state and
     * closes the panel when the current page's view is destroyed.
     */
    private BaseFragment.BaseFragmentListener shopFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeShopButton.setVisibility(View.VISIBLE);
            if (fragment != shopFragment)
                return;
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            // While the activity finishes its fragments go down with it, so no removal or view
            // changes are made.
            if (isFinishing())
                return;
            // Detaches only when this listener is still the one attached to the fragment.
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }

            // commitAllowingStateLoss lets the removal run even after the activity state has been
            // saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            // A page that was replaced is no longer shopFragment, so its destruction leaves the
            // panel open; only the current page closes it.
            if (shopFragment == fragment) {
                shopFragment = null;
                // Either open panel hides the menu button, so it comes back only when the stats
                // panel is also closed.
                if (statsFragment == null)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                shopContainer.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Each tab builds a new page; from the landing bar it opens the panel with setShopFragment,
     * from the panel's own bar it swaps the page with replaceShopFragment, then it highlights the
     * tab (0 buildings, 1 powerups, 2 bank, 3 market).
     */
    private ShopTabbarViewController.TabbarViewControllerListener mShopTabbarListener = new ShopTabbarViewController.TabbarViewControllerListener() {
        @Override
        public void onBuildingSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController){
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                replaceShopFragment(fragment);
            }
            // The highlight always goes on shopTabbarController, so the panel's bar matches the
            // page even when the panel was opened from the landing bar.
            shopTabbarController.setTabSelection(0);
        }

        @Override
        public void onPowerupsSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController){
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(1);
        }

        @Override
        public void onBankSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopBankFragment fragment = new ShopBankFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController){
                ShopBankFragment fragment = new ShopBankFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(2);
        }

        @Override
        public void onShopSelected(ShopTabbarViewController tabbar) {
            // The market tab plays its own opening sound instead of the tap sound.
            SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);
            if (tabbar == mainTabbarController) {
                ShopMarketFragment fragment = new ShopMarketFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController){
                ShopMarketFragment fragment = new ShopMarketFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(3);
        }

        @Override
        public void onChatSelected(ShopTabbarViewController tabbar) {
            // Plays the tap sound only; no page is opened.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        }
    };
    /**
     * Same pattern as shopFragmentListener, with the stats panel in place of the shop panel.
     */
    private BaseFragment.BaseFragmentListener statsFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeStatButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing())
                return;
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            if (statsFragment == fragment) {
                statsFragment = null;
                // The menu button comes back only if the shop panel is closed as well.
                if (shopFragment == null)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                statsContainer.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Stats pages always go through replaceStatsFragment, which opens the panel first when it is
     * closed, and each handler then highlights its tab index.
     */
    private StatsTabbarViewController.TabbarViewControllerListener mStatsTabbarListener = new StatsTabbarViewController.TabbarViewControllerListener() {
        @Override
        public void onTournamentSelected(StatsTabbarViewController tabbar) {
            TournamentStatsFragment fragment = new TournamentStatsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(0);
        }

        @Override
        public void onAchievementSelected(StatsTabbarViewController tabbar) {
            AchievementsFragment fragment = new AchievementsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(1);
        }

        @Override
        public void onCollectionsSelected(StatsTabbarViewController tabbar) {

        }

        @Override
        public void onStatisticsSelected(StatsTabbarViewController tabbar) {
            StatisticFragment fragment = new StatisticFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(3);
        }

        // Both Play Games screens open only when a helper exists and is signed in; otherwise the
        // no_auth_play_game toast is shown.
        @Override
        public void onLeaderBoardSelected(StatsTabbarViewController statsTabbarViewController) {
            GameHelper helper = ClickerCoreApplication.getGameHelper();
            if (helper != null && helper.isSignedIn()) {
                // Uses REQUEST_LEADERBOARD so onActivityResult can tell this screen's result from
                // the others.
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(ClickerCoreApplication.getGameHelper().getApiClient(), getString(R.string.leaderboard_building_top)), REQUEST_LEADERBOARD);
            } else {
                Toast.makeText(MainActivity.this, R.string.no_auth_play_game, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPlayGameAchievement(StatsTabbarViewController statsTabbarViewController) {
            GameHelper helper = ClickerCoreApplication.getGameHelper();
            if (helper != null && helper.isSignedIn()) {
                startActivityForResult(Games.Achievements.getAchievementsIntent(ClickerCoreApplication.getGameHelper().getApiClient()), REQUEST_ACHIEVEMENTS);
            } else {
                Toast.makeText(MainActivity.this, R.string.no_auth_play_game, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private CityInfoViewController.CityInfoViewControllerListener mCityInfoListener = new CityInfoViewController.CityInfoViewControllerListener() {
        @Override
        public void showStatsRequest() {
            // Opens the stats panel on the tournament page through setStatsFragment, which adds a
            // page rather than replacing one.
            TournamentStatsFragment fragment = new TournamentStatsFragment();
            setStatsFragment(fragment);
            statsTabbarController.setTabSelection(0);
        }
    };

    /**
     * Attached to the main sacrifice page and to the top and cities pages opened from it, so all
     * three drive the same close button and container.
     */
    private BaseFragment.BaseFragmentListener sacrificeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing())
                return;
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            if (sacrificeFragment == fragment) {
                sacrificeFragment = null;
                // Unlike the shop and stats callbacks, the menu button returns only when the back
                // stack holds no other panel entry.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                sacrificeContainer.setVisibility(View.GONE);

                // Opening this overlay hid the close buttons of any shop or stats panel beneath
                // it; they are shown again here.
                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.VISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Same pattern as sacrificeBaseFragmentListener, for the bordello container and its close
     * button.
     */
    private BaseFragment.BaseFragmentListener bordelloBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing())
                return;
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            if (bordelloFragment == fragment) {
                bordelloFragment = null;
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                bordelloContainer.setVisibility(View.GONE);

                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.VISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Same pattern as sacrificeBaseFragmentListener, for the wheel container and its close button.
     */
    private BaseFragment.BaseFragmentListener wheelBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeWheelButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeWheelButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing())
                return;
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            if (wheelFragment == fragment) {
                wheelFragment = null;
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                wheelContainer.setVisibility(View.GONE);

                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.VISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Same pattern as sacrificeBaseFragmentListener, for the exchange container and its close
     * button.
     */
    private BaseFragment.BaseFragmentListener exchangeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        @Override
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeExchangeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFragmentViewPaused(BaseFragment fragment) {
            closeExchangeButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing())
                return;
            if (fragment != null) {
                if (fragment.getListener() == this)
                    fragment.setListener(null);
            }
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

            if (exchangeFragment == fragment) {
                exchangeFragment = null;
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                exchangeContainer.setVisibility(View.GONE);

                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.VISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Lets the main sacrifice page ask to switch its container to the top list or to the
     * sacrificed cities list.
     */
    private SacrificeFragment.SacrificeFragmentListener sacrificeFragmentListener = new SacrificeFragment.SacrificeFragmentListener() {
        @Override
        public void openTop() {
            openSacrificeTopFragment();
        }

        @Override
        public void openSacrificedCities() {
            openSacrificedCitiesFragment();
        }
    };
    /**
     * One handler for all six close buttons: it hides the pressed button at once, and the panel's
     * fragment, field and container are cleared later by that panel's destroy callback.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (v == closeShopButton) {
                closeShopButton.setVisibility(View.INVISIBLE);
                if (shopFragment == null)
                    return;
                FragmentManager fm = getSupportFragmentManager();
                // The pop reverses the last back stack entry and the following remove takes this
                // panel's page out directly.
                fm.popBackStack();

                fm.beginTransaction().remove(shopFragment).commitAllowingStateLoss();
            } else if (v == closeStatButton) {
                closeStatButton.setVisibility(View.INVISIBLE);
                if (statsFragment == null)
                    return;
                FragmentManager fm = getSupportFragmentManager();
                fm.popBackStack();

                fm.beginTransaction().remove(statsFragment).commitAllowingStateLoss();
            } else if (v == closeSacrificeButton) {
                closeSacrificeButton.setVisibility(View.INVISIBLE);
                closeSacrificeFragment();
            } else if (v == closeBordelloButton) {
                closeBordelloButton.setVisibility(View.INVISIBLE);
                closeBordelloFragment();
            } else if (v == closeWheelButton) {
                closeWheelButton.setVisibility(View.INVISIBLE);
                closeWheelFragment();
            } else if (v == closeExchangeButton) {
                closeExchangeButton.setVisibility(View.INVISIBLE);
                closeExchangeFragment();
            }

            // Checked after each handled close; a shop or stats close with no open page returns
            // early and skips it. A value of zero or less means the rate prompt is due.
            if(Manager.getGameState().getTimeToRateRequestAppearance() <= 0) {
                new RateDialog(MainActivity.this).show();
            }
        }
    };

    /**
     * Handles taps on the flying bonus and on the X2 offer; the BonusTag stored on the tapped view
     * picks the reward.
     */
    private View.OnClickListener bonusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // instanceof is false for null, so a view with no BonusTag is ignored.
            if (tag != null && tag instanceof BonusTag) {
                BonusTag bonus = (BonusTag) tag;
                switch (bonus) {
                    case BONUS_TAG_NONE:
                        //Do nothing
                        break;
                    case BONUS_TAG_X7:
                        Manager.getGameManager().takeBonusX7();
                        SoundPlayer.getPlayer().playSound(R.raw.effect_x7);
                        // Stopping the animation ends the flight once the reward is taken.
                        flyingView.clearAnimation();
                        break;
                    // The coin bonus is taken without a sound.
                    case BONUS_TAG_COIN:
                        Manager.getGameManager().takeCoinBonus();
                        flyingView.clearAnimation();
                        break;
                    case BONUS_TAG_X3:
                        Manager.getGameManager().takeBonusX3();
                        // The X3 bonus reuses the X7 sound.
                        SoundPlayer.getPlayer().playSound(R.raw.effect_x7);
                        flyingView.clearAnimation();
                        break;
                    case BONUS_TAG_X2:
                        // With an ad available, the reward waits for the completion callback and
                        // is granted only when the video was not skipped; with no ad it is granted
                        // straight away.
                        if (UnityAds.canShow()) {
                            UnityAds.show();
                            UnityAds.setListener(new IUnityAdsAdapter() {
                                @Override
                                public void onVideoCompleted(String placementId, boolean skipped) {
                                    if(skipped == false) {
                                        Manager.getGameManager().takeBonusX2();
                                        SoundPlayer.getPlayer().playSound(R.raw.effect_x7);
                                    }
                                }
                            });
                        } else {
                            Manager.getGameManager().takeBonusX2();
                            SoundPlayer.getPlayer().playSound(R.raw.effect_x7);
                        }
                        break;
                }
            }
        }
    };

    /**
     * Picks one of three states for the X2 area: an active bonus shows the king view and
     * countdown, a negative reload shows the clickable offer, and any other reload value, zero
     * included, hides all three views.
     */
    private void checkX2Bonus() {
        if (Manager.getGameState().isBonusX2Active()) {
            speedUpTwice.setVisibility(View.GONE);
            superKing.setVisibility(View.VISIBLE);
            speedUpText.setVisibility(View.VISIBLE);
            updateX2Text();
        } else if (Manager.getGameState().getBonusX2Reload() < 0){
            speedUpTwice.setVisibility(View.VISIBLE);
            superKing.setVisibility(View.GONE);
            speedUpText.setVisibility(View.GONE);
        } else {
            speedUpTwice.setVisibility(View.GONE);
            superKing.setVisibility(View.GONE);
            speedUpText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every second tick but changes nothing unless the bonus is active. The remaining time
     * is wrapped in a Date and printed with the UTC formatter, so 5400000 ms prints 01:30:00, and
     * the multiplier is cast to int, so 2.0 prints 2.
     */
    private void updateX2Text() {
        if (Manager.getGameState().isBonusX2Active()) {
            speedUpText.setText(getString(R.string.speed_up_text,
                    format.format(new Date(Manager.getGameState().getTimeToBonusX2Revoke())),
                    (int)Manager.getGameDefaults().getBonusX2Multiplier()));
        }
    }

    /**
     * Maps each subscribed action string to a UI reaction; a null intent returns early and
     * unlisted actions fall through the switch untouched.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            switch (intent.getAction()) {
                case "bonus_x7_appeared":
                    bonusX7Appeared();
                    break;
                case "bonus_x3_appeared":
                    bonusX3Appeared();
                    break;
                case "bonus_coin_appeared":
                    bonusCoinAppeared();
                    break;
                // Sent every second: refreshes the shield display and the X2 countdown.
                case "ui_second_tick":
                    updateShield();
                    updateX2Text();
                    break;
                case "building_done":
                    // 0 is the default when the extra is missing, so such a broadcast is ignored;
                    // otherwise the street view marks that building done and the new score is sent
                    // to the leaderboard.
                    int id = intent.getIntExtra(Building.INTENT_KEY, 0);
                    if (id != 0) {
                        cityViewController.getStreetViewController().onBuildingDone(id);
                        updateBuildingCountInLeaderBoard();
                    }
                    break;
                // The sacrifice, wheel and exchange openers ignore the request when their panel is
                // already open or isCanStartFragments returns false.
                case "show_sacrifice":
                    openSacrificeFragment();
                    break;
                case "ui_show_wheel":
                    openWheelFragment();
                    break;
                case "ui_show_exchange":
                    openExchangeFragment();
                    break;
                case "ui_show_vk_platform":
                    openVkPlatform();
                    break;
                case "ui_help_check_quest_state":
                    checkAndShowHelp();
                    break;
                case "collector_ready_changed":
                    checkAndShowCollector();
                    break;
                // Re-evaluates which of the three X2 views is shown.
                case "ui_bonus_active_changed":
                    checkX2Bonus();
                    break;
            }
        }
    };

    /**
     * Stored as view tags; enum constants are single instances, so the == check in
     * runBonusAnimationOnView and the equals check in isBonusCanShow agree.
     */
    private enum BonusTag {
        BONUS_TAG_NONE, BONUS_TAG_X2, BONUS_TAG_X3, BONUS_TAG_X7, BONUS_TAG_COIN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isApplicationWorkNormally returns false nothing beyond super.onCreate runs, so
        // every view field and the formatter stay null.
        if (!isApplicationWorkNormally()) {
        } else {
            setContentView(R.layout.activity_main);

            // Preloads sound effects before any of them is played.
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap, R.raw.effect_open_market, R.raw.effect_x7, R.raw.effect_bank_collect);
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_coin_tap_1, R.raw.effect_coin_tap_2,
                    R.raw.effect_coin_tap_3, R.raw.effect_coin_tap_4,
                    R.raw.effect_coin_tap_5, R.raw.effect_flying_bonus);

            // Registers this activity with Manager before game state is read below for the city
            // views.
            Manager.onCreateMainActivity(this);

            rootViewContainer = findViewById(R.id.activity_root_view);

            tapButtonController = (TapButtonViewController) findViewById(R.id.activity_main_tap_button);
            // Measures the root with an unspecified spec so a width exists before the first layout
            // pass, and passes it to the tap button.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rootViewContainer.measure(w, w);
            tapButtonController.setTapWidth(rootViewContainer.getMeasuredWidth());

            cityViewController = (CityViewController) findViewById(R.id.layout_city_controller);
            // Both city controllers are given the same local city from game state.
            cityViewController.setCity(Manager.getGameState().getLocalCity());

            cityInfoViewController = (CityInfoViewController) findViewById(R.id.city_info_panel);
            cityInfoViewController.setListener(mCityInfoListener);
            cityInfoViewController.setCity(Manager.getGameState().getLocalCity());

            mainTabbarController = (ShopTabbarViewController) findViewById(R.id.landing_tabbar);
            // Marks the landing bar as the main screen one and gives it the glow view found in the
            // layout.
            mainTabbarController.setOnMainScreen(true);
            mainTabbarController.setListener(mShopTabbarListener);
            View glow = findViewById(R.id.landing_tabbar_glow_effect);
            mainTabbarController.setTabbarGlow(glow);

            shopTabbarController = (ShopTabbarViewController) findViewById(R.id.shop_tabbar);
            shopTabbarController.setListener(mShopTabbarListener);

            statsTabbarController = (StatsTabbarViewController) findViewById(R.id.stats_tabbar);
            statsTabbarController.setListener(mStatsTabbarListener);

            shopContainer = findViewById(R.id.activity_main_shop_container);
            statsContainer = findViewById(R.id.activity_main_stats_container);
            sacrificeContainer = findViewById(R.id.activity_main_sacrifice_fragment_container);
            bordelloContainer = findViewById(R.id.activity_main_bordello_fragment_container);
            wheelContainer = findViewById(R.id.activity_main_wheel_container);
            exchangeContainer = findViewById(R.id.activity_main_exchange_container);

            closeShopButton = findViewById(R.id.activity_main_shop_close_button);
            closeShopButton.setOnClickListener(buttonClickListener);
            closeStatButton = findViewById(R.id.activity_main_stats_close_button);
            closeStatButton.setOnClickListener(buttonClickListener);
            closeSacrificeButton = findViewById(R.id.activity_main_sacrifice_close_button);
            closeSacrificeButton.setOnClickListener(buttonClickListener);
            closeBordelloButton = findViewById(R.id.activity_main_bordello_close_button);
            closeBordelloButton.setOnClickListener(buttonClickListener);
            closeWheelButton = findViewById(R.id.activity_main_wheel_close_button);
            closeWheelButton.setOnClickListener(buttonClickListener);
            closeExchangeButton = findViewById(R.id.activity_main_exchange_close_button);
            closeExchangeButton.setOnClickListener(buttonClickListener);

            speedUpTwice = findViewById(R.id.speed_up_twice);
            // The offer view carries a fixed BONUS_TAG_X2, so its taps reach bonusClickListener's
            // X2 branch.
            speedUpTwice.setTag(BonusTag.BONUS_TAG_X2);
            speedUpTwice.setOnClickListener(bonusClickListener);

            speedUpText = (TextView) findViewById(R.id.speed_up_text);

            kingRequest = (TextView) findViewById(R.id.king_request);
            superKing = findViewById(R.id.super_king);

            // Bonus time is in milliseconds and integer division gives whole hours, e.g. 7200000
            // gives 2 and 5400000 gives 1; the plural resources pick the word form for each count,
            // and the multiplier is cast to int the same way.
            int hours = (int) (Manager.getGameDefaults().getBonusX2Time() / 3600000);
            String hourString = String.format("%s %s", Integer.toString(hours), getResources().getQuantityString(R.plurals.counted_hours, hours));
            int count = (int) Manager.getGameDefaults().getBonusX2Multiplier();
            String times = String.format("%d %s", count, getResources().getQuantityString(R.plurals.counted_count, count));
            kingRequest.setText(getString(R.string.king_pss_request, times, hourString));


            flyingImageViewContainer = findViewById(R.id.activity_main_flying_bonus_container);
            flyingView = (ImageView) findViewById(R.id.activity_main_flying_bonus);
            flyingView.setOnClickListener(bonusClickListener);
            // Starts idle so isBonusCanShow lets the first bonus appear.
            flyingView.setTag(BonusTag.BONUS_TAG_NONE);

            // Every action handled by broadcastReceiver is subscribed here; onDestroy unsubscribes
            // the receiver.
            Common.subscribeToIntent("building_done", broadcastReceiver);
            Common.subscribeToIntent("bonus_x3_appeared", broadcastReceiver);
            Common.subscribeToIntent("bonus_x7_appeared", broadcastReceiver);
            Common.subscribeToIntent("bonus_coin_appeared", broadcastReceiver);
            Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
            Common.subscribeToIntent("show_sacrifice", broadcastReceiver);
            Common.subscribeToIntent("ui_show_wheel", broadcastReceiver);
            Common.subscribeToIntent("ui_show_exchange", broadcastReceiver);
            Common.subscribeToIntent("ui_show_vk_platform", broadcastReceiver);
            Common.subscribeToIntent("ui_help_check_quest_state", broadcastReceiver);
            Common.subscribeToIntent("collector_ready_changed", broadcastReceiver);
            Common.subscribeToIntent("ui_bonus_active_changed", broadcastReceiver);

            showAlertController = new ShowAlertController(this);

            ClickerCoreApplication.checkGcmToken(this);

            // A new GameHelper is stored on the application each time this activity is created; a
            // successful sign-in pushes the current score to the leaderboard.
            ClickerCoreApplication.setGameHelper(new GameHelper(this, 1));
            GameHelper helper = ClickerCoreApplication.getGameHelper();
            helper.enableDebugLog(true);
            helper.setup(new GameHelper.GameHelperListener() {
                @Override
                public void onSignInFailed() {

                }

                @Override
                public void onSignInSucceeded() {
                    updateBuildingCountInLeaderBoard();
                }
            });

            // Sign-in starts at once when the player is not already signed in.
            if (!helper.isSignedIn()) {
                helper.beginUserInitiatedSignIn();
            }

            // Created after the views are wired; checkX2Bonus then sets the X2 views for the
            // current state, and updateX2Text relies on this formatter.
            format = new SimpleDateFormat("HH:mm:ss");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            checkX2Bonus();
        }
    }

    /**
     * Submits getScore to the building leaderboard and does nothing when no helper exists or it is
     * not signed in; called on sign-in success and whenever a building finishes.
     */
    private void updateBuildingCountInLeaderBoard() {
        GameHelper helper = ClickerCoreApplication.getGameHelper();
        if (helper != null && helper.isSignedIn()) {
            Games.Leaderboards.submitScore(helper.getApiClient(), getString(R.string.leaderboard_building_top), Manager.getGameState().getScore());
        }
    }

    /**
     * For the leaderboard request with that result code the helper is disconnected and the result
     * goes nowhere else; any other result goes to the helper, then to the VK manager for the VK
     * request, then to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001: the games client asks to reconnect
        if (requestCode == REQUEST_LEADERBOARD && resultCode == 10001) {
            ClickerCoreApplication.getGameHelper().disconnect();
        } else {
            ClickerCoreApplication.getGameHelper().onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_VK_PLATFORM) {
                VkBaseAnswer answer = VkSocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
                if (answer != null) {
                    // countCoins is truncated to int and credited as stars; a null answer credits
                    // nothing.
                    Manager.getGameManager().addStars((int) answer.countCoins);
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isApplicationWorkNormally()) {
        } else {
            // Forwards the start to the Play Games helper that onCreate stored.
            ClickerCoreApplication.getGameHelper().onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the isApplicationWorkNormally check, so the ads library gets this activity
        // even when the screen was not set up.
        UnityAds.changeActivity(this);
        if (!isApplicationWorkNormally()) {
        } else {
            if (cityInfoViewController != null)
                cityInfoViewController.resumeUpdates();
            if (cityViewController != null)
                cityViewController.onResume();

            // Cleared before checkAndShowHelp, which shows nothing while the flag is set.
            isPaused = false;
            showAlertController.onResumeActivity(this);
            shopTabbarController.onResume();
            mainTabbarController.onResume();
            // Tutorial help and the collector hint are checked again on every return to the
            // screen.
            checkAndShowHelp();
            checkAndShowCollector();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isApplicationWorkNormally()) {
        } else {
            if (cityInfoViewController != null)
                cityInfoViewController.stopUpdates();
            if (cityViewController != null)
                cityViewController.onPause();

            // From here on isBonusCanShow and checkAndShowHelp refuse to show anything until
            // onResume.
            isPaused = true;
            showAlertController.onPauseActivity(this);
            shopTabbarController.onPause();
            mainTabbarController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isApplicationWorkNormally()) {
        } else {
            // Saves local state when needed and sends it to the server before the helper is
            // stopped.
            Manager.saveStateIfNeeded();
            Manager.getGeneralManager().saveToServer();
            ClickerCoreApplication.getGameHelper().onStop();
        }
    }

    /**
     * Detaches every panel listener so later fragment callbacks do not reach this activity; the
     * shop and stats listeners are detached only if still attached to their page. Manager is then
     * told, and the receiver unsubscribed, before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (!isApplicationWorkNormally()) {
            super.onDestroy();
        } else {
            if (cityViewController != null)
                cityViewController.onDestroy();
            if (shopFragment != null && shopFragment.getListener() == shopFragmentListener)
                shopFragment.setListener(null);
            if (statsFragment != null && statsFragment.getListener() == statsFragmentListener)
                statsFragment.setListener(null);
            if (sacrificeFragment != null)
                sacrificeFragment.setListener(null);
            if (wheelFragment != null)
                wheelFragment.setListener(null);
            if (exchangeFragment != null)
                exchangeFragment.setListener(null);
            if (bordelloFragment != null)
                bordelloFragment.setListener(null);
            Manager.onDestroyMainActivity(this);
            Common.unsubcribeFromIntent(broadcastReceiver);
            super.onDestroy();
        }
    }

    /**
     * Opens the shop panel: shows the container, stores and listens to the page, hides the menu
     * button and adds the page with a back stack entry that a later pop reverses. A null page
     * changes nothing.
     */
    private void setShopFragment(BaseShopFragment fragment) {
        if (fragment != null) {
            shopContainer.setVisibility(View.VISIBLE);
            shopFragment = fragment;
            shopFragment.setListener(shopFragmentListener);
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_shop_fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the page of an open shop panel, or opens the panel when it is closed; the old entry is
     * popped and the new page is put in by replace with its own entry, keeping one entry for the
     * panel.
     */
    private void replaceShopFragment(BaseShopFragment fragment) {
        if (shopFragment == null) {
            setShopFragment(fragment);
        } else if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (shopFragment != null)
                fm.popBackStack();
            // popBackStack runs asynchronously, so shopFragment already points at the new page
            // when the old page's destroy callback compares against it, and the panel stays open.
            shopFragment = fragment;
            shopFragment.setListener(shopFragmentListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_shop_fragment_container, shopFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the stats panel the same way setShopFragment opens the shop panel.
     */
    private void setStatsFragment(BaseFragment fragment) {
        if (fragment != null) {
            statsContainer.setVisibility(View.VISIBLE);
            statsFragment = fragment;
            statsFragment.setListener(statsFragmentListener);
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_stats_fragment_container, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Swaps the stats page the same way replaceShopFragment swaps the shop page, relying on the
     * same asynchronous pop.
     */
    private void replaceStatsFragment(BaseFragment fragment) {
        if (statsFragment == null) {
            setStatsFragment(fragment);
        } else if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (statsFragment != null)
                fm.popBackStack();
            statsFragment = fragment;
            statsFragment.setListener(statsFragmentListener);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_stats_fragment_container, statsFragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the main sacrifice page over whatever is showing, only when fragments can start and no
     * sacrifice page is open, and wires sacrificeFragmentListener for its top and cities links.
     */
    private void openSacrificeFragment() {
        if (isCanStartFragments())
            if (sacrificeFragment == null) {
                cityInfoViewController.setMenuButtonVisibility(View.GONE);
                SacrificeFragment sacrificeFragment = new SacrificeFragment();
                sacrificeFragment.setListener(sacrificeBaseFragmentListener);
                sacrificeFragment.setSacrificeListener(this.sacrificeFragmentListener);
                this.sacrificeFragment = sacrificeFragment;
                sacrificeContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().add(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null).commitAllowingStateLoss();

                // Hides the shop and stats close buttons under the overlay; the sacrifice destroy
                // callback shows them again.
                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.INVISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Switches the sacrifice container to the top list: the current entry is popped and the new
     * page replaces it with its own entry. It is reached from the open sacrifice page through
     * sacrificeFragmentListener, and the new page gets only the base listener.
     */
    private void openSacrificeTopFragment() {
        if (isCanStartFragments()) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            SacrificeTopFragment sacrificeTopFragment = new SacrificeTopFragment();
            sacrificeTopFragment.setListener(sacrificeBaseFragmentListener);
            sacrificeContainer.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            // Assigned before the pop executes, so the old page's destroy callback sees a
            // different fragment and leaves the container visible.
            sacrificeFragment = sacrificeTopFragment;
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null).commitAllowingStateLoss();

            if (statsContainer.getVisibility() == View.VISIBLE)
                closeStatButton.setVisibility(View.INVISIBLE);
            if (shopContainer.getVisibility() == View.VISIBLE)
                closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches the sacrifice container to the sacrificed cities list by the same pop and replace
     * as openSacrificeTopFragment.
     */
    private void openSacrificedCitiesFragment() {
        if (isCanStartFragments()) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            SacrificeCitiesFragment sacrificedCitiesFragment = new SacrificeCitiesFragment();
            sacrificedCitiesFragment.setListener(sacrificeBaseFragmentListener);
            sacrificeContainer.setVisibility(View.VISIBLE);
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            sacrificeFragment = sacrificedCitiesFragment;
            FragmentTransaction t = fm.beginTransaction();
            t.replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null).commitAllowingStateLoss();

            if (statsContainer.getVisibility() == View.VISIBLE)
                closeStatButton.setVisibility(View.INVISIBLE);
            if (shopContainer.getVisibility() == View.VISIBLE)
                closeShopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pops the last entry and removes the current sacrifice page; the destroy callback then clears
     * the field, hides the container and restores the buttons. With no page open it does nothing.
     */
    private void closeSacrificeFragment() {
        if (sacrificeFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();

            fm.beginTransaction().remove(sacrificeFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the wheel panel like openSacrificeFragment: only when fragments can start and no wheel
     * page is open, hiding the shop and stats close buttons beneath it.
     */
    private void openWheelFragment() {
        if (isCanStartFragments())
            if (wheelFragment == null) {
                cityInfoViewController.setMenuButtonVisibility(View.GONE);
                WheelFragment wheelFragment = new WheelFragment();
                wheelFragment.setListener(wheelBaseFragmentListener);
                this.wheelFragment = wheelFragment;
                wheelContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().add(R.id.activity_main_wheel_fragment, wheelFragment).addToBackStack(null).commitAllowingStateLoss();

                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.INVISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.INVISIBLE);
            }
    }
    
    /**
     * Opens the exchange panel like openWheelFragment, with the same guards and button hiding.
     */
    private void openExchangeFragment() {
        if (isCanStartFragments())
            if(exchangeFragment == null) {
                cityInfoViewController.setMenuButtonVisibility(View.GONE);
                ExchangeFragment exchangeFragment = new ExchangeFragment();
                exchangeFragment.setListener(exchangeBaseFragmentListener);
                this.exchangeFragment = exchangeFragment;
                exchangeContainer.setVisibility(View.VISIBLE);
                getSupportFragmentManager().beginTransaction().add(R.id.activity_main_exchange_fragment, exchangeFragment).addToBackStack(null).commitAllowingStateLoss();
                
                if (statsContainer.getVisibility() == View.VISIBLE)
                    closeStatButton.setVisibility(View.INVISIBLE);
                if (shopContainer.getVisibility() == View.VISIBLE)
                    closeShopButton.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Same close sequence as closeSacrificeFragment, for the bordello page.
     */
    private void closeBordelloFragment() {
        if (bordelloFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(bordelloFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Same close sequence as closeSacrificeFragment, for the wheel page.
     */
    private void closeWheelFragment() {
        if(wheelFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(wheelFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Same close sequence as closeSacrificeFragment, for the exchange page.
     */
    private void closeExchangeFragment() {
        if(exchangeFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(exchangeFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the X7 bonus flying across the screen unless isBonusCanShow refuses; the tag is set
     * before the animation starts because runBonusAnimationOnView captures it to recognise the end
     * of its own flight.
     */
    private void bonusX7Appeared() {
        if (!isBonusCanShow())
            return;
        SoundPlayer.getPlayer().playSoundWithVolume(R.raw.effect_flying_bonus, 0.4f);
        flyingView.setImageResource(R.drawable.bonus_x7);
        flyingView.setTag(BonusTag.BONUS_TAG_X7);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * Same as bonusX7Appeared with the X3 image and tag.
     */
    private void bonusX3Appeared() {
        if (!isBonusCanShow())
            return;
        SoundPlayer.getPlayer().playSoundWithVolume(R.raw.effect_flying_bonus, 0.4f);
        flyingView.setImageResource(R.drawable.bonus_x3);
        flyingView.setTag(BonusTag.BONUS_TAG_X3);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * Same as bonusX7Appeared with the coin image and tag.
     */
    private void bonusCoinAppeared() {
        if (!isBonusCanShow())
            return;
        SoundPlayer.getPlayer().playSoundWithVolume(R.raw.effect_flying_bonus, 0.4f);
        flyingView.setImageResource(R.drawable.bonus_coins);
        flyingView.setTag(BonusTag.BONUS_TAG_COIN);
        runBonusAnimationOnView(flyingView);
    }

    /**
     * Called on each second tick to refresh the shield display.
     */
    private void updateShield() {
        cityInfoViewController.updateShield();
    }

    /**
     * Picks the flight direction and the vertical start and end offsets.
     */
    private Random random = new Random();

    /**
     * Flies the view horizontally across the screen with a rotation for five seconds, then resets
     * it to idle if it still carries the tag it started with.
     */
    private void runBonusAnimationOnView(final ImageView view) {
        final Object tag = view.getTag();

        view.setVisibility(View.VISIBLE);

        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with an unspecified spec gives a size even before the view has been laid out.
        view.measure(w, w);

        int ImageHalfWidth = view.getMeasuredWidth();
        int ImageHalfHeight = view.getMeasuredHeight();

        // The flight starts one measured width left of the screen edge and ends one laid-out width
        // past the root's right edge.
        int startPosX = 0 - ImageHalfWidth;
        int endPosX = rootViewContainer.getRight() + view.getWidth();

        int startPosY = 0 + ImageHalfHeight;
        int endPosY = flyingImageViewContainer.getHeight() - view.getHeight();

        ViewMarginAnimation anim;
        // A coin flip picks left to right or right to left by swapping the horizontal start and
        // end.
        if (random.nextBoolean()) {
            // nextInt(startPosY + endPosY) - startPosY gives values from -startPosY up to endPosY
            // - 1; for a measured height of 60, a container of 500 and a laid-out height of 60
            // that is nextInt(500) - 60, so -60 to 439. nextInt needs the sum to be positive.
            int startY = random.nextInt(startPosY + endPosY) - startPosY;
            int endY = random.nextInt(startPosY + endPosY) - startPosY;
            anim = new ViewMarginAnimation(view,
                    9,
                    startY, endY, 0, 0, 0, 0,
                    startPosX, endPosX);
        } else {
            int startY = random.nextInt(startPosY + endPosY) - startPosY;
            int endY = random.nextInt(startPosY + endPosY) - startPosY;
            anim = new ViewMarginAnimation(view,
                    9,
                    startY, endY, 0, 0, 0, 0,
                    endPosX, startPosX);
        }

        if (anim == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            // Combines the margin move with the rotation resource; the set's 5000 ms duration
            // applies to both.
            Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.bonus_rotate);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(anim);
            set.addAnimation(rotateAnim);
            set.setDuration(5000);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Resets only if the view still holds the tag this flight started with: it
                    // clears the image, parks the view two widths off the left edge and sets the
                    // tag back to NONE, so isBonusCanShow allows the next bonus.
                    if (view.getTag() != null && view.getTag() == tag) {
                        view.setTag(BonusTag.BONUS_TAG_NONE);
                        view.setVisibility(View.INVISIBLE);
                        view.setImageResource(0);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        params.setMargins(-view.getWidth() * 2, 0, 0, 0);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(set);
        }
    }

    /**
     * A new bonus may fly only when the shop and stats panels are closed, no bonus is in flight
     * and the activity is not paused.
     */
    public boolean isBonusCanShow() {
        boolean flag = false;
        if (shopFragment == null && statsFragment == null && (flyingView.getTag() == null || flyingView.getTag().equals(BonusTag.BONUS_TAG_NONE)) && !isPaused) {
            flag = true;
        }
        return flag;
    }

    /**
     * Sends the collector hint when isCollectorHelpCanShow finds a building for it.
     */
    private void checkAndShowCollector() {
        if (isCollectorHelpCanShow()) {
            showCollectorHelp();
        }
    }

    private void showCollectorHelp() {
        // The hint itself is shown by whichever receiver handles the helpCollector broadcast.
        Common.sendIntent("helpCollector");
    }

    /**
     * Besides answering, it records the first built building whose collector is ready with the
     * help manager before returning true. It looks only when the collector help was never shown
     * and no building is chosen yet, so later calls do not pick another.
     */
    private boolean isCollectorHelpCanShow() {
        boolean isCanShow = false;
        if (!Manager.getHelpState().isCollectorShowed() && Manager.getHelpState().getBuildingForCollectorHelp() == null) {
            for (Building building : Manager.getGameState().getBuildings()) {
                if (building.getLevel() > 0 && building.getCollector() != null && building.getCollector().isReady()) {
                    Manager.getHelpManager().collectorHelpWithBuilding(building);
                    isCanShow = true;
                    break;
                }
            }
        }

        return isCanShow;
    }

    /**
     * Shows the alert for the current tutorial quest number from 1 to 10; any other number shows
     * nothing, and nothing is shown while paused. Runs on resume and on the
     * ui_help_check_quest_state broadcast.
     */
    public void checkAndShowHelp() {
        if(Manager.getHelpState().isAfterCombatShowed()) {

        }

        if(!isPaused)
            switch (Manager.getHelpState().getCurrentTutorialQuest()) {
                case 1:
                    Manager.getAlertsManager().showHelpMountainFirst();
                    break;
                case 2:
                    Manager.getAlertsManager().showHelpPowerup();
                    break;
                case 3:
                    Manager.getAlertsManager().showHelpSomeCoins();
                    break;
                case 4:
                    Manager.getAlertsManager().showHelpDailyReward();
                    break;
                case 5:
                    Manager.getAlertsManager().showHelpBuilding();
                    break;
                case 6:
                    Manager.getAlertsManager().showHelpCollector();
                    break;
                case 7:
                    Manager.getAlertsManager().showHelpBank();
                    break;
                case 8:
                    Manager.getAlertsManager().showHelpMoreCoins();
                    break;
                case 9:
                    Manager.getAlertsManager().showHelpCollectBank();
                    break;
                case 10:
                    Manager.getAlertsManager().showHelpSecondBuilding();
                    break;
            }
    }

    /**
     * Builds the VK input from game defaults (reward amounts, group ids, share text and picture),
     * hands it to VkSocialManager and starts its screen with REQUEST_VK_PLATFORM; the reward is
     * credited in onActivityResult.
     */
    private void openVkPlatform() {
        VkSocialManager.init(this);
        VkBaseInput response = new VkBaseInput();
        response.setMoneyForConnect(Manager.getGameDefaults().getVkMoneyForConnection());
        response.setMoneyForInviteFriend(Manager.getGameDefaults().getVkMoneyForInviteFriend());
        response.setMoneyForJoinGameGroup(Manager.getGameDefaults().getVkMoneyForJoinInGroup());
        response.setIdGameGroup(Manager.getGameDefaults().getVkIdGameGroup());
        response.setOtherGroups(Manager.getGameDefaults().getVkIdOtherGroups());
        response.setMoneyForShareOnWall(Manager.getGameDefaults().getVkMoneyForShareOnWell());
        // The share text and picture are looked up by the lang_id string resource; for a lang_id
        // of en the picture key is vk_en.
        String message = Manager.getGameDefaults().socialTextOfKind("share_vk_text", getString(R.string.lang_id));
        response.setMessageShareOnWall(message);
        String url = Manager.getGameDefaults().getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));
        response.setShareLinkPhoto(url);
        // Rewards are labelled as crystal here, while onActivityResult credits them through
        // addStars.
        response.setTypeMoney("crystal");
        response.setCropBackgroundImage(false);
        VkSocialManager.getInstance().setVkBaseInput(response);
        VkSocialManager.getInstance().showActivity(this, REQUEST_VK_PLATFORM);
    }
}
