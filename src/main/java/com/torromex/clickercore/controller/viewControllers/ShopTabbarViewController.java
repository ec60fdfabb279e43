/*
 * A horizontal tab bar with five buttons (buildings, powerups, bank, shop, chat) that forwards
 * taps to a listener and keeps small badge texts on four of them in step with the game state.
 * onFinishInflate looks up the child buttons and badges, so it must run before setTabSelection or
 * any update method touches them. Between onResume and onPause a broadcast receiver turns UI
 * intents into badge refreshes and tutorial-glow checks. The glow views sit outside the bar and
 * are handed in later through setTabbarGlow; until then the glow fields stay null and the help
 * code skips them.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.Date;

public class ShopTabbarViewController extends LinearLayout {

	private View mBuildingsButton;
	private TextView buildingsButtonShieldTextView;
	private View mPowerupsButton;
	private TextView powerupButtonShieldTextView;
	private View mBankButton;
    private TextView bankButtonShieldTextView;
	private View mShopButton;
	private TextView shopButtonShieldTextView;
	private View mChatButton;

    /**
     * Tutorial highlight views found in an outer root view by setTabbarGlow; each may stay null if
     * that root lacks the id.
     */
    private View helpPowerupGlow;
    private View helpBuildingGlow;
    private View helpMarketGlow;
    private View helpBankGlow;

	/**
	 * Stored only for callers through the getter and setter; nothing in this class reads it.
	 */
	private boolean onMainScreen;

    /**
     * Values for setTabSelection; the tab whose value matches is the one that gets disabled.
     */
    public static final int ENUM_SELECTION_BUILDINGS = 0;
    public static final int ENUM_SELECTION_POWERUPS = 1;
    public static final int ENUM_SELECTION_BANK = 2;
    public static final int ENUM_SELECTION_SHOP = 3;
	public static final int ENUM_SELECTION_CHAT = 4;

	/**
	 * Receives one callback per tab tap, with the tab bar passed back so one listener can serve
	 * several bars.
	 */
	public interface TabbarViewControllerListener {
		public void onBuildingSelected(final ShopTabbarViewController tabbar);
		public void onPowerupsSelected(final ShopTabbarViewController tabbar);
		public void onBankSelected(final ShopTabbarViewController tabbar);
		public void onShopSelected(final ShopTabbarViewController tabbar);
		public void onChatSelected(final ShopTabbarViewController tabbar);
	}
	private TabbarViewControllerListener mListener;
	public TabbarViewControllerListener getListener() {
		return this.mListener;
	}

	public void setListener(TabbarViewControllerListener pListener) {
		this.mListener = pListener;
	}

	public boolean isOnMainScreen() {
		return onMainScreen;
	}

	public void setOnMainScreen(boolean onMainScreen) {
		this.onMainScreen = onMainScreen;
	}

	public ShopTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopTabbarViewController(Context context) {
        this(context, null);
    }

    public ShopTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.mBuildingsButton = this.findViewById(R.id.layout_tabbar_build);
		this.mBuildingsButton.setOnClickListener(mButtonsClickListener);
		buildingsButtonShieldTextView = (TextView)findViewById(R.id.layout_tabbar_build_shield_text);

		this.mPowerupsButton = this.findViewById(R.id.layout_tabbar_powerup);
		this.mPowerupsButton.setOnClickListener(mButtonsClickListener);
        this.powerupButtonShieldTextView = (TextView)findViewById(R.id.layout_tabbar_powerup_shield_text);

		this.mBankButton = this.findViewById(R.id.layout_tabbar_bank);
		this.mBankButton.setOnClickListener(mButtonsClickListener);
        this.bankButtonShieldTextView = (TextView)this.findViewById(R.id.layout_tabbar_bank_shield_text);

		this.mShopButton = this.findViewById(R.id.layout_tabbar_shop);
		this.mShopButton.setOnClickListener(mButtonsClickListener);
		this.shopButtonShieldTextView = (TextView)this.findViewById(R.id.layout_tabbar_shop_text);

		this.mChatButton = this.findViewById(R.id.layout_tabbar_chat);
		this.mChatButton.setOnClickListener(mButtonsClickListener);

        // Skipped in the layout editor, where the game state that the help check reads is not set
        // up.
        if (!isInEditMode()) {
            checkAndShowHelp();
        }
    }

	/**
	 * One shared listener, dispatched by identity comparison against the stored buttons; a view
	 * that matches none of them is ignored.
	 */
	private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == mBuildingsButton) {
				onBuildingClick();
			} else if(v == mPowerupsButton) {
				onPowerupsClick();
			} else if(v == mBankButton) {
				onBankClick();
			} else if(v == mShopButton) {
				onShopClick();
			} else if(v == mChatButton) {
				onChatClick();
			}
		}
	};

    // updating stuff
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                switch(intent.getAction()) {
                    // The once-a-second tick refreshes the badges that depend on time or on a
                    // growing total: the building count and the daily reward marker.
                    case "ui_second_tick":
                        updateBuildings();
						updateShop();
                        break;

                    case "ui_available_artifacts_changed":
                        updateArtifacts();
                        break;

                    case "ui_help_check_quest_state":
                        checkAndShowHelp();
                        break;

                    case "ui_bank_pdated":
                        updateBank();
                        break;
                }
            }
        }
    };

    /**
     * Shows the bank fill as a whole percent and raises a one-time notification when it fills. The
     * showed-flag is read from the game state and written through the game manager, so the notice
     * appears once per fill and is re-armed only after the bank drops below full.
     */
    private void updateBank() {
        // Values above 0.999999 count as full, so a fill that falls just short of 1.0 through
        // rounding still triggers the notice.
        boolean bankFull = Manager.getGameState().getBankPart() > 0.999999;
        if (bankFull && !Manager.getGameState().isBankNotificationShowed()) {
            // show microalert "Bank is full"
            Manager.getGameManager().setBankNotificationShowed(true);
            NotificatorViewController.getInstance().showNotification(getResources().getString(R.string.microalert_bank_full));
        } else if (!bankFull && Manager.getGameState().isBankNotificationShowed()) {
            Manager.getGameManager().setBankNotificationShowed(false);
        }

        // The cast truncates rather than rounds: a part of 0.999 shows "99%", and 0.5 shows "50%".
        this.bankButtonShieldTextView.setText(String.format("%d%%", (int)(Manager.getGameState().getBankPart() * 100.0)));
    }

    /**
     * Counts the buildings whose upgrade price is at or below the people total, for example a
     * total of 100 with prices 50, 80 and 200 gives a badge of "2". With no building affordable,
     * the badge is hidden rather than showing "0".
     */
    private void updateBuildings() {
        int availableBuildingsCount = 0;
        for (Building building : Manager.getGameState().getBuildings()){
            if (Manager.getGameState().getPeopleTotal().getValue()>=building.getUpgradePrice().getValue()){
                availableBuildingsCount++;
            }
        }

        if (availableBuildingsCount < 1) {
            this.buildingsButtonShieldTextView.setVisibility(View.INVISIBLE);
        } else {
            this.buildingsButtonShieldTextView.setVisibility(View.VISIBLE);
            String shieldText = Long.toString(availableBuildingsCount);
            this.buildingsButtonShieldTextView.setText(shieldText);
        }
    }

	/**
	 * Shows a "!" badge on the shop button once the daily reward time has been reached and hides
	 * it otherwise.
	 */
	private void updateShop() {
		if (checkDailyIsReady()==false) {
			this.shopButtonShieldTextView.setVisibility(View.INVISIBLE);
		}
		else {
			this.shopButtonShieldTextView.setVisibility(View.VISIBLE);
			this.shopButtonShieldTextView.setText("!");
		}
	}

	/**
	 * Compares the wall clock in epoch milliseconds with the stored next reward time; an exactly
	 * equal time already counts as ready.
	 */
	private boolean checkDailyIsReady() {
		boolean result = false;
		long dateNow = new Date().getTime();
		long dateNext =  Manager.getGameState().getNextDailyRewardTime();
		if (dateNow >= dateNext){
			result = true;
		}
		return result;
	}

    /**
     * Mirrors the number of available artifacts on the powerup button, hiding the badge when the
     * count is zero.
     */
    private void updateArtifacts() {
        int count = Manager.getGameState().getAvailableArtifacts().size();
        if (count < 1) {
            this.powerupButtonShieldTextView.setVisibility(View.INVISIBLE);
        } else {
            this.powerupButtonShieldTextView.setVisibility(View.VISIBLE);
            this.powerupButtonShieldTextView.setText(Integer.toString(count));
        }
    }

	// Glows are shown while the matching tutorial quest is active
	private void checkAndShowHelp() {
		// The flag is reset before each block so a glow that is null never inherits the previous
		// glow's result.
		boolean showGlow = false;
        if (helpPowerupGlow != null){
            // The powerup glow shows only while the current tutorial quest number equals 2; the
            // other glows use 5, 4 and 9 in the same way.
            showGlow = Manager.getHelpState().getCurrentTutorialQuest() == 2;
            helpPowerupGlow.setVisibility(showGlow ? VISIBLE : INVISIBLE);
        }

        showGlow = false;
        if (helpBuildingGlow != null){
            showGlow = Manager.getHelpState().getCurrentTutorialQuest() == 5;
            helpBuildingGlow.setVisibility(showGlow ? VISIBLE : INVISIBLE);
        }

        showGlow = false;
        if (helpMarketGlow != null){
            showGlow = Manager.getHelpState().getCurrentTutorialQuest() == 4;
            helpMarketGlow.setVisibility(showGlow ? VISIBLE : INVISIBLE);
        }

        showGlow = false;
        if (helpBankGlow != null){
            showGlow = Manager.getHelpState().getCurrentTutorialQuest() == 9;
            helpBankGlow.setVisibility(showGlow ? VISIBLE : INVISIBLE);
        }

        // Runs after all visibilities are set, because the animation step decides between start
        // and stop from each glow's current visibility.
        animateFadingGlows();
	}

	/**
	 * Starts a looping pulse on each visible glow and stops it on each hidden one. Every start
	 * loads a fresh Animation with its own GlowListener, so each glow loops on its own.
	 */
	private void animateFadingGlows() {
		if (helpPowerupGlow != null){
			if (helpPowerupGlow.getVisibility() == VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabbar_help_glow);
				animation.setAnimationListener(new GlowListener(helpPowerupGlow));
				helpPowerupGlow.startAnimation(animation);
			} else {
				// The listener is detached before the clear so the restart in GlowListener cannot
				// run again and bring back the pulse on a hidden glow.
				if (helpPowerupGlow.getAnimation() != null) helpPowerupGlow.getAnimation().setAnimationListener(null);
				helpPowerupGlow.clearAnimation();
			}
		}
		if (helpBuildingGlow != null){
			if (helpBuildingGlow.getVisibility() == VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabbar_help_glow);
				animation.setAnimationListener(new GlowListener(helpBuildingGlow));
				helpBuildingGlow.startAnimation(animation);
			} else {
				if (helpBuildingGlow.getAnimation() != null) helpBuildingGlow.getAnimation().setAnimationListener(null);
				helpBuildingGlow.clearAnimation();
			}
		}
		if (helpMarketGlow != null){
			if (helpMarketGlow.getVisibility() == VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabbar_help_glow);
				animation.setAnimationListener(new GlowListener(helpMarketGlow));
				helpMarketGlow.startAnimation(animation);
			} else {
				if (helpMarketGlow.getAnimation() != null) helpMarketGlow.getAnimation().setAnimationListener(null);
				helpMarketGlow.clearAnimation();
			}
		}
		if (helpBankGlow != null){
			if (helpBankGlow.getVisibility() == VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tabbar_help_glow);
				animation.setAnimationListener(new GlowListener(helpBankGlow));
				helpBankGlow.startAnimation(animation);
			} else {
				if (helpBankGlow.getAnimation() != null) helpBankGlow.getAnimation().setAnimationListener(null);
				helpBankGlow.clearAnimation();
			}
		}
	}


    /**
     * Each click helper does nothing when no listener is set, so taps before setListener are
     * simply lost.
     */
    private void onBuildingClick() {
		if (this.mListener != null) {
			this.mListener.onBuildingSelected(this);
		}
	}

    private void onPowerupsClick() {
		if (this.mListener != null) {
			this.mListener.onPowerupsSelected(this);
		}
	}

    private void onBankClick() {
		if (this.mListener != null) {
			this.mListener.onBankSelected(this);
		}
	}

    private void onShopClick() {
		if (this.mListener != null) {
			this.mListener.onShopSelected(this);
		}
	}

	private void onChatClick() {
		if (this.mListener != null) {
			this.mListener.onChatSelected(this);
		}
	}




	/**
	 * Disables only the button whose constant matches and enables the rest, for example tabState 2
	 * disables the bank button alone. A value outside 0 to 4 leaves every button enabled.
	 */
	public void setTabSelection(int tabState) {
        this.mBuildingsButton.setEnabled(tabState != ShopTabbarViewController.ENUM_SELECTION_BUILDINGS);
        this.mPowerupsButton.setEnabled(tabState != ShopTabbarViewController.ENUM_SELECTION_POWERUPS);
        this.mBankButton.setEnabled(tabState != ShopTabbarViewController.ENUM_SELECTION_BANK);
        this.mShopButton.setEnabled(tabState != ShopTabbarViewController.ENUM_SELECTION_SHOP);
		this.mChatButton.setEnabled(tabState != ShopTabbarViewController.ENUM_SELECTION_CHAT);
	}

    /**
     * Registers the receiver for all four actions, then refreshes every badge and the glows at
     * once, so the bar is correct before the first tick arrives.
     */
    public void onResume() {
        Common.subscribeToIntent("ui_bank_pdated", this.broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", this.broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", this.broadcastReceiver);
        Common.subscribeToIntent("ui_help_check_quest_state", this.broadcastReceiver);

        this.updateBank();
        this.updateBuildings();
		this.updateShop();
        this.updateArtifacts();
        this.checkAndShowHelp();
    }

    /**
     * Must be paired with onResume: one call removes the receiver from all four actions.
     */
    public void onPause() {
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    /**
     * Takes the root view that holds the glow ids and runs the help check right away, so a
     * tutorial quest that is already active shows its glow without waiting for a broadcast.
     */
    public void setTabbarGlow(@NonNull View rootView) {
        this.helpPowerupGlow = rootView.findViewById(R.id.tabbar_glow_artifacts);
        this.helpBuildingGlow = rootView.findViewById(R.id.tabbar_glow_building);
        this.helpMarketGlow = rootView.findViewById(R.id.tabbar_glow_shop);
        this.helpBankGlow = rootView.findViewById(R.id.tabbar_glow_bank);

        checkAndShowHelp();
    }

    /**
     * Restarts the same Animation on its view each time it ends, which loops the glow until
     * animateFadingGlows detaches it.
     */
    private class GlowListener implements Animation.AnimationListener {
        private View v;

        private GlowListener(View glowView){
            v = glowView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The view's animation is cleared before the restart so the same Animation object can
            // be started again from its beginning.
            v.clearAnimation();
            v.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }
}
