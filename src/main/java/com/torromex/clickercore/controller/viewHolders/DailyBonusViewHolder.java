/*
 * Shows the daily crystal reward row: the next reward amount, a strip of day icons, a take button
 * and a countdown. updateView reads the next reward id and unlock time from the game state and
 * enables the button once the current time reaches that time. It then redraws the day icons only
 * if the reward or the button state changed, and refreshes the timer. Tapping take collects the
 * reward, notifies the help manager and calls updateView again, so the row moves to the next
 * reward. Nothing is shown until the owner calls updateView, and the countdown only changes on
 * later calls.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

public class DailyBonusViewHolder extends RecyclerView.ViewHolder {

	/**
	 * A shared formatter for the default locale that uses a space as the grouping separator, so
	 * 12500 is shown as "12 500".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

	static {
		DecimalFormatSymbols decimalFormatSymbols = DECIMAL_FORMAT.getDecimalFormatSymbols();
		decimalFormatSymbols.setGroupingSeparator(' ');

		DECIMAL_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);
	}

	private View.OnClickListener takeClickListener = new View.OnClickListener()	{

		public void onClick(View v) {
			// The tap sound was loaded in the constructor.
			SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
			Manager.getGameManager().collectDailyReward();
			Manager.getHelpManager().dailyRewardCollected();

			//update view
			updateView();
		}
	};

	private TextView timerTextView;
	private View takeButton;
	private TextView rewardTextView;
	private ImageView[] rewardIcons;
	private DailyReward dailyRewardItem;

	public DailyBonusViewHolder(View itemView) {
		super(itemView);

		timerTextView = (TextView) itemView.findViewById(R.id.shop_market_daily_timer_text);
		takeButton = itemView.findViewById(R.id.shop_market_daily_take_button);
		takeButton.setOnClickListener(takeClickListener);

		rewardTextView = (TextView) itemView.findViewById(R.id.shop_market_daily_bonus_count_text);

		ViewGroup rewardIconsGroup = (ViewGroup) itemView.findViewById(R.id.shop_market_daily_bonus_days_countainer);

		// There is one icon slot per child of the container, and every child is cast to ImageView,
		// so the container must hold only image views.
		rewardIcons = new ImageView[rewardIconsGroup.getChildCount()];

		for(int i = 0; i < rewardIcons.length; i++) {
			rewardIcons[i] = (ImageView) rewardIconsGroup.getChildAt(i);
		}

		SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

	}

	public void updateView() {
		DailyReward prevReward = dailyRewardItem;

		int nextDailyRewardId = Manager.getGameState().getNextDailyRewardId();
		dailyRewardItem = Manager.getEntityManager().dailyRewardWithId(nextDailyRewardId);

		rewardTextView.setText(DECIMAL_FORMAT.format(dailyRewardItem.getCrystalsReward()));

		boolean wasEnabled = takeButton.isEnabled();
		// wasEnabled is captured before updateAvailability runs, so the check below can tell
		// whether the button state flipped.
		updateAvailability();

		// Icons are redrawn only when a different reward is bound or the availability changed.
		// This includes the first call, when prevReward is null.
		if(prevReward != dailyRewardItem || wasEnabled != takeButton.isEnabled()) {
			updateDailyRewardIcon();
		}

		updateTimeToReward();
	}

	private void updateDailyRewardIcon() {
		for(int i = 0; i < rewardIcons.length; i++) {
			ImageView rewardIcon = rewardIcons[i];
			// Each icon is first reset to blank, then overwritten by whichever branch below
			// applies.
			rewardIcon.setImageResource(R.drawable.daily_bonus_state_blank);

			// Reward identifiers are used as one-based day numbers. With identifier 3, icon 2 is
			// the current day (ready or waiting), icons 0 and 1 are collected, and icons from 3
			// onward stay blank.
			if(dailyRewardItem.getIdentifier() - 1  == i) {
				if(takeButton.isEnabled()) {
					rewardIcon.setImageResource(R.drawable.daily_bonus_state_ready);
				} else {
					rewardIcon.setImageResource(R.drawable.daily_bonus_state_waiting);
				}
			} else if(dailyRewardItem.getIdentifier() > i) {
				rewardIcon.setImageResource(R.drawable.daily_bonus_state_collected);
			} else {
				rewardIcon.setImageResource(R.drawable.daily_bonus_state_blank);
			}
		}
	}

	private void updateTimeToReward() {
		// The timer is visible only while the button is disabled, that is, while the unlock time
		// is still ahead.
		if(!takeButton.isEnabled()) {
			timerTextView.setVisibility(View.VISIBLE);

			long rewardTime = Manager.getGameState().getNextDailyRewardTime();

			long timeLeft = rewardTime - Calendar.getInstance().getTimeInMillis();

			int seconds = (int) timeLeft / 1000;

			// A negative value leaves the previous timer text in place.
			if(seconds >= 0) {

				// Example: 3725 seconds splits into 1 hour, 2 minutes and 5 seconds, shown as
				// 01:02:05.
				int hour = seconds / 3600;
				int min = (seconds % 3600) / 60;
				int sec = seconds % 60;

				timerTextView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
			}
		} else {
			timerTextView.setText("00:00:00");
			timerTextView.setVisibility(View.GONE);
		}
	}

	private void updateAvailability() {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long rewardTime = Manager.getGameState().getNextDailyRewardTime();

		// Reaching the reward time exactly already counts as available. The enabled state is
		// written only when it differs from the current one.
		if(currentTime >= rewardTime) {

			if(!takeButton.isEnabled()) {
				takeButton.setEnabled(true);
			}

		} else {
			if(takeButton.isEnabled()) {
				takeButton.setEnabled(false);
			}
		}
	}
}
