/*
 * Drives the city info panel: a six-position digit counter for the city's total people, a stage
 * image picked from that count's multiplier, the star and per-second readouts, a news badge, the
 * exchange rate and a shield countdown. Views are bound in onFinishInflate. setCity then stores
 * the city and refreshes every readout. After that, the broadcast receiver sends each action to
 * the update method for its readout; resumeUpdates subscribes the receiver and stopUpdates
 * releases it. Taps notify the registered listener, open alerts through Manager, or send UI
 * intents through Common. setCity must come after inflation, because each update writes straight
 * to the views bound there.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.City;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CityInfoViewController extends RelativeLayout 
{
	//constants
	private static final String TAG = CityInfoViewController.class.getSimpleName();
	/**
	 * Lower and upper bounds for the multiplier when it becomes a counter_stage_N drawable name; a
	 * multiplier of 120 uses stage 97, and a negative one uses stage 0.
	 */
	private static final int MIN_COUNTER_STAGE = 0;
	private static final int MAX_COUNTER_STAGE = 97;
	//top left panel
	private City city;
	private View statisticButton;
	
	private ImageView mMultiplierImage;
	private TextView multiplierTextView;
	private TextView mCrystalTextView;
	private PriceView mPriceView;
	private View mHelpButton;
	private View helpView;
	
	private View buttonContainer;
	private View exchangeButton;
        private TextView exchangePrice;
    //shop button
	private View mMarketButton;
    //vk platform button
    private View vkPlatformButton;

    private View closeButton;;
	
	private View notificatorContainer;
	private TextView notificatorTextView;
	
        private View shieldContainer;
	private TextView shieldTimerTextView;
	
	/**
	 * Holds the digit last shown at each counter position, with index 0 the least significant. The
	 * array starts as all zeros, so a 0 at any position on the first update counts as already
	 * shown and is not animated.
	 */
	private int[] mShowedDigits;
	/**
	 * mDigits[position][d] is the view for digit d at that position; position 0 is bound to
	 * counter_digits_container_6 and position 5 to counter_digits_container_1.
	 */
	private View[][] mDigits;
	
	/**
	 * The multiplier whose stage image is on screen. Because it starts at 0, a city whose
	 * multiplier is 0 keeps the layout's image until the multiplier first changes.
	 */
	private int currentShowedMultiplier;
	
	/**
	 * Gets the six actions subscribed in resumeUpdates and calls the one update method that
	 * matches each; any other action matches no case and does nothing.
	 */
	private BroadcastReceiver mAllMessagesBroadcastReciever = new BroadcastReceiver() 
    {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			switch (intent.getAction()) 
			{
    			case "ui_people_total_updated":
    				updateTotalCount();
    				break;
    			case "ui_people_per_second_updated":
    				updateGrowth();
    				break;
    			case "ui_stars_updated":
    				updateStars();
    				break;
    			case "ui_bonus_active_changed":
    				updateBonusAppearance();
    				break;
    			case "news_count_changed":
    				updateNotificatorStatus();
    				break;
    			case "ui_exchange_price_updated":
    				updateCourse();
			}
		}
	};
	
	/**
	 * A default-locale number format; the constructor swaps its grouping separator for a space, so
	 * in a locale that groups by thousands 1234567 stars shows as 1 234 567.
	 */
	private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
	
	/**
	 * Controls both whether the help view shows and whether a tap on the counter opens help.
	 */
	private boolean helpEnabled = true;
	
	private CityInfoViewControllerListener listener;
	
        public CityInfoViewControllerListener getListener() {
            return listener;
        }

        public void setListener(CityInfoViewControllerListener listener) {
            this.listener = listener;
        }
    
	//init
	
	public CityInfoViewController(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// getDecimalFormatSymbols returns a copy, so the changed separator only takes effect once
		// the symbols are set back on the format.
		DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
		symbols.setGroupingSeparator(' ');
		decimalFormater.setDecimalFormatSymbols(symbols);
		// isInEditMode is true in the layout editor preview, where loading the sound is skipped.
		if(!this.isInEditMode()){
			SoundPlayer player = SoundPlayer.getPlayer();
			// Preloads the tap sound that the statistic and help buttons play.
			player.loadSounds(R.raw.effect_tap);
		}
	}

	private int getMenuButtonVisibility(){
		return statisticButton.getVisibility();
	}
	
	/**
	 * Shows or hides the button container and the exchange and vk platform buttons; the statistic
	 * and market buttons are not touched.
	 */
	public void setMenuButtonVisibility(int visibility){
		buttonContainer.setVisibility(visibility);
		exchangeButton.setVisibility(visibility);
        vkPlatformButton.setVisibility(visibility);
	}
	
	public void setMarketButtonVisibility(int visibility){
		mMarketButton.setVisibility(visibility);
	}
	
	public void setHelpEnabled(boolean helpEnabled){
		this.helpEnabled = helpEnabled;
		// INVISIBLE rather than GONE, so the help view keeps its space in the layout.
		helpView.setVisibility(helpEnabled ? View.VISIBLE : View.INVISIBLE);
	}
	
	public boolean isHelpEnabled(){
		return this.helpEnabled;
	}
        
        public View getCloseButton(){
            return closeButton;
        }
        
	/**
	 * Must run after onFinishInflate, since updateAll writes directly to the views bound there.
	 */
	public void setCity(City city){
		this.city = city;
		updateAll();
	}
	
	public CityInfoViewController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CityInfoViewController(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Views are bound only outside the layout editor, so in edit mode every view field stays
		// null.
		if(!this.isInEditMode()){
			statisticButton = findViewById(R.id.layout_city_info_panel_statistic_button);
			mMultiplierImage = (ImageView) findViewById(R.id.counter_multiplier);
			mCrystalTextView = (TextView) findViewById(R.id.layout_city_info_panel_crystal_text);
			mPriceView = (PriceView) findViewById(R.id.layout_city_info_cps_price_view);
			mHelpButton = findViewById(R.id.layout_city_info_panel_counter_container);
			mHelpButton.setOnClickListener(onClickListener);
			mMarketButton = findViewById(R.id.layout_city_info_panel_market_button);
                        mMarketButton.setOnClickListener(onClickListener);

			notificatorContainer = findViewById(R.id.layout_city_info_notificator_container);
			notificatorTextView = (TextView) findViewById(R.id.layout_city_info_notificator_text);
                        
			shieldContainer = findViewById(R.id.layout_city_info_shield_container);
                        shieldTimerTextView = (TextView) findViewById(R.id.layout_city_info_shield_timer_text_view);
			
			buttonContainer = findViewById(R.id.layout_city_info_panel_button_container);
                        
			exchangeButton = findViewById(R.id.exchange_button);
                        exchangeButton.setOnClickListener(onClickListener);
                        vkPlatformButton = findViewById(R.id.vk_platform_button);
                        vkPlatformButton.setOnClickListener(onClickListener);
                        
                        exchangePrice = (TextView) findViewById(R.id.exchange_price);
                        
			helpView = findViewById(R.id.layout_city_info_counter_help_view);

                        
                        closeButton = findViewById(R.id.layout_city_info_close_button);
			
			multiplierTextView = (TextView) findViewById(R.id.layout_city_info_multiplier);
			
			// Builds the digit table before any counter update can read it.
			initializeAllDigits();
			
			// The star and growth updates do nothing until a city is set, while the badge update
			// reads only Manager state.
			updateStars();
			updateGrowth();
			updateNotificatorStatus();
			
			statisticButton.setOnClickListener(statisticButtonListener);
		}
	}
	
	private void initializeAllDigits()
	{
		mDigits = new View[6][];
		mShowedDigits = new int[6];
		
		initializeDigits(R.id.counter_digits_container_6, 0);
		initializeDigits(R.id.counter_digits_container_5, 1);
		initializeDigits(R.id.counter_digits_container_4, 2);
		initializeDigits(R.id.counter_digits_container_3, 3);
		initializeDigits(R.id.counter_digits_container_2, 4);
		initializeDigits(R.id.counter_digits_container_1, 5);
	}
	
	private void initializeDigits(int layoutId, int index)
	{
		// Each container has its own counter_digit_0 to counter_digit_9, so the ids are looked up
		// inside that container and not across the whole panel.
		View mLayout = findViewById(layoutId);
		
		mDigits[index] = new View[10];
		
		mDigits[index][0] = mLayout.findViewById(R.id.counter_digit_0);
		mDigits[index][1] = mLayout.findViewById(R.id.counter_digit_1);
		mDigits[index][2] = mLayout.findViewById(R.id.counter_digit_2);
		mDigits[index][3] = mLayout.findViewById(R.id.counter_digit_3);
		mDigits[index][4] = mLayout.findViewById(R.id.counter_digit_4);
		mDigits[index][5] = mLayout.findViewById(R.id.counter_digit_5);
		mDigits[index][6] = mLayout.findViewById(R.id.counter_digit_6);
		mDigits[index][7] = mLayout.findViewById(R.id.counter_digit_7);
		mDigits[index][8] = mLayout.findViewById(R.id.counter_digit_8);
		mDigits[index][9] = mLayout.findViewById(R.id.counter_digit_9);
		
	}


	/**
	 * Pairs with stopUpdates; while subscribed, each of the six actions reaches the receiver
	 * above.
	 */
	public void resumeUpdates()
	{
		Common.subscribeToIntent("ui_people_total_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_people_per_second_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_stars_updated", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_bonus_active_changed", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("news_count_changed", mAllMessagesBroadcastReciever);
		Common.subscribeToIntent("ui_exchange_price_updated", mAllMessagesBroadcastReciever);
	}
	
	public void stopUpdates()
	{
		// A single call releases the receiver from all six actions.
		Common.unsubcribeFromIntent(mAllMessagesBroadcastReciever);
	}
	
	//updates
	private void updateAll(){
		updateTotalCount();
		updateGrowth();
		updateStars();
		updateNotificatorStatus();
		updateCourse();
	}
	//total people count
	private void updateTotalCount() 
	{
		if(city != null)
		{

			// Used only for its multiplier, which chooses the stage image further down.
			Common.PeopleStructure currentTotalPeoples = Common.parsePeople(city.getPeopleTotal(),false);
			
			// The multiplier label shows only when the count has a nonzero multiplier; otherwise
			// it is collapsed with GONE.
			if (Common.coolPeopleMultiplier(city.getPeopleTotal()) != 0)
			{
				multiplierTextView.setVisibility(View.VISIBLE);
				multiplierTextView.setText(Common.coolPeopleStringWithFormatMultiplier(city.getPeopleTotal()));
			}
			else
			{
				multiplierTextView.setVisibility(View.GONE);
			}
			
			// Keeps two decimals as an integer. For example, 1.5 becomes 150, which fills
			// positions 0..5 with 0, 5, 1, 0, 0, 0. BigDecimal keeps 1.29 as 129, where a double
			// product would truncate to 128.
			int tempNumber = BigDecimal.valueOf(Common.coolPeopleValue(city.getPeopleTotal())).movePointRight(2).intValue();
			
			int digit;
			
			// digits are filled starting from the least significant one
			for (int i = 0; i < 6; i++)
			{
				// Position i takes the ones digit of what remains, so higher positions see the
				// number shifted right i times.
				digit = tempNumber % 10;
				// Compound assignment narrows the double product back to int by truncating, so 150
				// becomes 15 and then 1. Digits beyond the sixth position are never shown.
				tempNumber *= 0.1;
				// The three low positions use the fast animation and leave the old digit in place
				// under the new one; the three high positions also fade the old digit out.
				if (i < 3) 
				{
					showDigit(digit, mDigits[i], mShowedDigits[i]);
				}
				else
				{
					showDigitSlow(digit, mDigits[i], mShowedDigits[i]);
				}
				// Recorded after the call, so the next update compares against what is on screen
				// now.
				mShowedDigits[i] = digit;
			}
			
			// The stage image is reloaded only when the multiplier changes, not on every count
			// update.
			if (currentShowedMultiplier != currentTotalPeoples.getMultiplier()) 
			{
				currentShowedMultiplier = currentTotalPeoples.getMultiplier();
				
				int stage = Math.max(MIN_COUNTER_STAGE, Math.min(MAX_COUNTER_STAGE, currentShowedMultiplier));
				
				// getIdentifier finds the drawable by name at run time, so the stage images must
				// keep the counter_stage_N naming.
				int id = getResources().getIdentifier(
					"counter_stage_" + stage, "drawable", getContext().getPackageName());
				
				mMultiplierImage.setImageResource(id);
			}
			
		}
	}
	
	/**
	 * Fast change: brings the new digit view to the front and plays digit_show. The previous digit
	 * keeps its visibility and is hidden only by being covered.
	 */
	private void showDigit(int digit, View[] mDigits, Integer showedDigit)
	{
		if (!isDisplayedDigit(digit, showedDigit)) 
		{
			Animation mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.digit_show);
			mDigits[digit].getParent().bringChildToFront(mDigits[digit]);
			mDigits[digit].setVisibility(View.VISIBLE);
			mDigits[digit].clearAnimation();
			mDigits[digit].startAnimation(mAnim);
		}
	}
	
	/**
	 * Slow change: does the same as showDigit, and also sets the previous digit INVISIBLE and
	 * plays digit_slow_hide on it.
	 */
	private void showDigitSlow(int digit, View[] mDigits, Integer showedDigit)
	{
		if (!isDisplayedDigit(digit, showedDigit))
		{
			Animation mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.digit_slow_show);
			mDigits[digit].getParent().bringChildToFront(mDigits[digit]);
			mDigits[digit].setVisibility(View.VISIBLE);
			mDigits[digit].clearAnimation();
			mDigits[digit].startAnimation(mAnim);
			
			// Both callers pass an autoboxed int, so this check, like the one in isDisplayedDigit,
			// is always true for them.
			if (showedDigit != null) 
			{
				mAnim = AnimationUtils.loadAnimation(getContext(), R.anim.digit_slow_hide);
				mDigits[showedDigit].setVisibility(View.INVISIBLE);
				mDigits[showedDigit].clearAnimation();
				mDigits[showedDigit].startAnimation(mAnim);
			}
		}
		
	}
	
	private boolean isDisplayedDigit(int digit, Integer showedDigit)
	{
		return (showedDigit != null) && (showedDigit == digit);
	}
	
	/**
	 * Plays digit_wave on each position's container with an offset of (6 - i) times
	 * base_wave_offset, so position 5 starts first after one offset and position 0 starts last
	 * after six.
	 */
	private void startBoomAnimation()
	{
		final long baseAnimationOffset = getResources().getInteger(R.integer.base_wave_offset);
		
		for (int i = 0; i < mDigits.length; i++) 
		{
			View parent = (View) mDigits[i][0].getParent();
			parent.clearAnimation();
			Animation tempAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_wave);
			tempAnimation.setStartOffset((mDigits.length - i) * baseAnimationOffset);
			parent.startAnimation(tempAnimation);
		}
		
	}
	
	
	private Animation.AnimationListener mMultiplierImageAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			startBoomAnimation();
		}
	};
	
	//peoples per second
	private void updateGrowth()
	{
		if(city != null){
			Common.PeopleStructure currentCps = Common.parsePeople(city.getPeoplePerSecond(),false);


			// Passes the parsed per-second count to the price view, which draws it.
			mPriceView.setPeopleStructure(currentCps);
		}
		
	}
	//stars
	private void updateStars() 
	{
		if(city != null){
			mCrystalTextView.setText(decimalFormater.format(city.getStars()));
		}
		
	}
	
	private void updateBonusAppearance() {
            
	}
	
	private void updateNotificatorStatus()
	{
            // The badge counts unread news plus one for each reward that can be claimed; for
            // example, 8 unread with both rewards gives 10, which shows as "!".
            int count = Manager.getMetaState().getUnreadNewsCount();
            if (Manager.getMetaState().isCanTakeCrystalReward()){
                count++;
            }
            if (Manager.getMetaState().isCanTakeGoldReward()){
                count++;
            }
            if(count > 0){
			notificatorContainer.setVisibility(View.VISIBLE);
			// The statistic button uses its notification background whenever the badge is shown.
			statisticButton.setBackgroundResource(R.drawable.navigation_button_list_notification);
			if(count > 9){
				notificatorTextView.setText("!");
			}
			else{
				notificatorTextView.setText(Integer.toString(count));
			}
		}
		else{
			notificatorContainer.setVisibility(View.INVISIBLE);
			statisticButton.setBackgroundResource(R.drawable.navigation_button_list);
		}
	}
        
        private void updateCourse(){
            double course = Manager.getExchangeManager().getBuyCourse();
            // %.2f formats with the default locale, so 1.5 shows as 1.50, or as 1,50 where a comma
            // is the decimal mark.
            exchangePrice.setText(String.format("%.2f", course));
        }
        
    /**
     * Public and not tied to any broadcast, so the shield readout changes only when a caller
     * invokes this.
     */
    public void updateShield()
    {
        // The shield readout is shown only while more than 100 ms remain.
        shieldContainer.setVisibility(Manager.getGameState().getTimeToRevokeShield() > 100 ? View.VISIBLE : View.INVISIBLE);
        // The cast is applied before the division; for example, 3,725,000 ms gives 3725 s.
        int seconds = (int)Manager.getGameState().getTimeToRevokeShield() / 1000;

        // A negative remainder leaves the last text on screen as it was.
        if (seconds >= 0)
        {
            int hours = seconds / 3600;
            int minutes = seconds % 3600 / 60;
            seconds %= 60;

            String timeString;
            // Above one hour the seconds are dropped: 3725 s shows as 1:02, while 125 s shows as
            // 2:05.
            if(hours > 0){
                    timeString = String.format("%d:%02d", hours, minutes);
            }
            else{
                    timeString = String.format("%d:%02d", minutes, seconds);
            }

            // The text is set only when it differs, which skips setText calls that would change
            // nothing.
            if(!shieldTimerTextView.getText().toString().equals(timeString)){
                shieldTimerTextView.setText(timeString);
            }
        }
    }

    /**
     * Callback for the statistic button, set through setListener. It may be null, and then a tap
     * only plays the sound.
     */
    public interface CityInfoViewControllerListener{
            public void showStatsRequest();
    }
    //listeners
	private View.OnClickListener statisticButtonListener = new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View view) 
		{

			SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
			
			if(listener != null){
				listener.showStatsRequest();
			}

		}
	};
        
        /**
         * One listener serves the help, exchange, market and vk platform buttons and tells them
         * apart by identity. Exchange and vk platform taps only broadcast an intent and play no
         * sound here.
         */
        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view == mHelpButton){
                    // Help taps are ignored while help is disabled.
                    if(helpEnabled){
                            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                            Manager.getAlertsManager().showHelpPPS();
                    }
                }
                else if(view == exchangeButton){
                    Common.sendIntent("ui_show_exchange");
                }
                else if(view == mMarketButton){
                    SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);
                        Manager.getAlertsManager().showStarShopAlert();
                }
                else if(view == vkPlatformButton){
                    Common.sendIntent("ui_show_vk_platform");
                }
            }
        };
}
