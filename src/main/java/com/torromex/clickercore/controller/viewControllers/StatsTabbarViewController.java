/*
 * A horizontal tab bar with four tabs (tournament, achievements, collections, statistics) plus two
 * extra buttons (achievements and leaderboard). Every tap plays a tap sound and is then forwarded
 * to the listener. The constructor preloads that sound, and onFinishInflate binds the buttons and
 * sets the tournament badge once from the meta state. setTabSelection covers only the four tabs;
 * this class never changes the enabled state of the two extra buttons.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.sound.SoundPlayer;

/**
 * Lays out and dispatches the statistics tabs; the tournament badge is computed only at inflation,
 * not on later state changes.
 */
public class StatsTabbarViewController extends LinearLayout {

	private View mTournamentButton;
	private TextView mTournamentShieldTextView;
	private View mAchievementsButton;
	private View mCollectionsButton;
	private View mStatisticsButton;

	private View mPlayGamesAchievement;
	private View mLeaderBoardShow;

	public static final int ENUM_SELECTION_TOURNAMENT = 0;
	public static final int ENUM_SELECTION_ACHIEVEMENTS = 1;
    public static final int ENUM_SELECTION_COLLECTIONS = 2;
    public static final int ENUM_SELECTION_STATISTICS = 3;

	public interface TabbarViewControllerListener {
		public void onTournamentSelected(final StatsTabbarViewController tabbar);
		public void onAchievementSelected(final StatsTabbarViewController tabbar);
		public void onCollectionsSelected(final StatsTabbarViewController tabbar);
		public void onStatisticsSelected(final StatsTabbarViewController tabbar);
		public void onPlayGameAchievement(final StatsTabbarViewController tabbar);
		public void onLeaderBoardSelected(final StatsTabbarViewController tabbar);
	}
	private TabbarViewControllerListener mListener;
	public TabbarViewControllerListener getListener() {
		return this.mListener;
	}

	public void setListener(TabbarViewControllerListener pListener) {
		this.mListener = pListener;
	}

	public StatsTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

		// The sound is loaded outside the layout editor only, ahead of the first tap that plays
		// it.
		if (!isInEditMode()) {
			SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
		}
    }

    public StatsTabbarViewController(Context context) {
        this(context, null);
    }

    public StatsTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		mTournamentButton = this.findViewById(R.id.layout_tabbar_tournament);
		mTournamentButton.setOnClickListener(mButtonsClickListener);
		mAchievementsButton = this.findViewById(R.id.layout_tabbar_achievements);
		mAchievementsButton.setOnClickListener(mButtonsClickListener);
		mCollectionsButton = this.findViewById(R.id.layout_tabbar_collections);
		mCollectionsButton.setOnClickListener(mButtonsClickListener);
		mStatisticsButton = this.findViewById(R.id.layout_tabbar_statistics);
		mStatisticsButton.setOnClickListener(mButtonsClickListener);

		// The tournament badge is looked up by the news text id.
		mTournamentShieldTextView = (TextView)findViewById(R.id.layout_tabbar_news_text);

		mPlayGamesAchievement = this.findViewById(R.id.layout_achievement_tab);
		mPlayGamesAchievement.setOnClickListener(mButtonsClickListener);

		mLeaderBoardShow = this.findViewById(R.id.layout_leaderboard_tab);
		mLeaderBoardShow.setOnClickListener(mButtonsClickListener);

		if (!isInEditMode()) {
			updateTournamentShield();
		}
    }

	/**
	 * The tap sound plays before dispatch and also for a view that matches no button.
	 */
	private View.OnClickListener mButtonsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

			// Each tab reaches its listener through the helper named here, for example the
			// tournament button goes through onPowerupsClick to onTournamentSelected, and the
			// statistics button goes through onChatClick to onStatisticsSelected.
			if(v == mTournamentButton) {
				onPowerupsClick();
			} else if(v == mAchievementsButton) {
				onBankClick();
			} else if(v == mCollectionsButton) {
				onShopClick();
			} else if(v == mStatisticsButton) {
				onChatClick();
			} else if(v == mLeaderBoardShow) {
				onLeaderBoardClick();
			} else if(v == mPlayGamesAchievement) {
				onPlayGameAchievementClick();
			}
		}
	};

	/**
	 * Counts the claimable league rewards, from 0 to 2, and hides the badge at zero. The gold
	 * reward counts only when it can be taken and its last recalc value is nonzero; the crystal
	 * reward needs only its own flag. With both counted the badge reads "2".
	 */
	private void updateTournamentShield() {
		int newLeagueRewardsCount = 0;
		if (Manager.getMetaState().isCanTakeGoldReward() && Manager.getMetaState().getLastLeagueRecalcGoldRewardGet() != 0) {
			newLeagueRewardsCount++;
		}
		if (Manager.getMetaState().isCanTakeCrystalReward()) {
			newLeagueRewardsCount++;
		}
		if (newLeagueRewardsCount == 0) {
			mTournamentShieldTextView.setVisibility(View.INVISIBLE);
		} else {
			mTournamentShieldTextView.setVisibility(View.VISIBLE);
		}
		// The text is written even when the badge is hidden, so it reads "0" if the view is later
		// shown by other code.
		mTournamentShieldTextView.setText(Integer.toString(newLeagueRewardsCount));
    }

	/**
	 * Like the other click helpers, this does nothing when no listener has been set.
	 */
	private void onPowerupsClick() {
		if (this.mListener != null) {
			this.mListener.onTournamentSelected(this);
		}
	}

	private void onBankClick() {
		if (this.mListener != null) {
			this.mListener.onAchievementSelected(this);
		}
	}

	private void onShopClick() {
		if (this.mListener != null) {
			this.mListener.onCollectionsSelected(this);
		}
	}

	private void onChatClick() {
		if (this.mListener != null) {
			this.mListener.onStatisticsSelected(this);
		}
	}

	private void onPlayGameAchievementClick() {
		if (this.mListener != null) {
			this.mListener.onPlayGameAchievement(this);
		}
	}

	private void onLeaderBoardClick() {
		if (this.mListener != null) {
			this.mListener.onLeaderBoardSelected(this);
		}
	}

	/**
	 * Disables only the matching tab, for example tabState 0 disables the tournament button; a
	 * value outside 0 to 3 leaves all four enabled.
	 */
	public void setTabSelection(int tabState) {
		this.mTournamentButton.setEnabled(tabState != ENUM_SELECTION_TOURNAMENT);
		this.mAchievementsButton.setEnabled(tabState != ENUM_SELECTION_ACHIEVEMENTS);
        this.mCollectionsButton.setEnabled(tabState != ENUM_SELECTION_COLLECTIONS);
        this.mStatisticsButton.setEnabled(tabState != ENUM_SELECTION_STATISTICS);
	}

}
