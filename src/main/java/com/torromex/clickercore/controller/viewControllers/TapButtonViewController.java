/*
 * Runs the tappable main button of the clicker screen, with its heat badge, people-per-click label
 * and tap animations. After inflation, init looks up the child views, builds fixed pools of
 * hammer, shadow and coin images plus flying value clouds, and subscribes receivers to game
 * intents. Each touch-down goes through clickMountain, which records the click with the game
 * manager, launches a value cloud and borrows one hammer, shadow and coin for an animator set that
 * returns them to their pools when it ends. The receivers redraw the heat badge, the per-click
 * price and the bonus styling from the shared game state, and all of them are unsubscribed when
 * the view leaves the window.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.helpers.DimensionHelper;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.clickercore.view.misc.ValueFlyingCloudView;
import com.torromex.sound.SoundPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TapButtonViewController extends RelativeLayout
{

    /**
     * Pool size for hammers and shadows, so at most this many hammer swings can be on screen at
     * once; taps beyond that are still counted but not animated.
     */
    private static final int MAX_HAMMERS = 10;
    /**
     * Pool size for both the coin images and the pooled flying value clouds.
     */
    private static final int MAX_COINS = 30;
    /**
     * Durations in milliseconds; one hammer swing is two FAST_ANIMATION phases, and the coin's
     * climb off screen takes LONG_ANIMATION.
     */
    private static final int FAST_ANIMATION = 300;
    private static final int LONG_ANIMATION = 1000;
    private int screenWidth;
    private int hammerWidth;
    private int hammerHeight;
    private int coinWidth;
    private int coinHeight;
    private int shadowWidth;
    private int shadowHeight;
    private int stumpShakeRadius;
    /**
     * Rest position of the main button, captured on the first tap; -1 marks it as not yet read.
     */
    private float stumpY = -1;
    private int[] touchSoundId;
    /**
     * Parallel to coinsDrawablePig: one random index picks the same coin from both arrays, so the
     * two must keep the same length.
     */
    private int[] coinsDrawable = new int[]{R.drawable.coin_1, R.drawable.coin_2, R.drawable.coin_3, R.drawable.coin_4};
    private int[] coinsDrawablePig = new int[]{R.drawable.coin_1_pig, R.drawable.coin_2_pig, R.drawable.coin_3_pig, R.drawable.coin_4_pig};

    /**
     * Bound to the main looper so the crystal cloud removal always runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Random random = new Random();

    private List<ImageView> hammers = new ArrayList<>(MAX_HAMMERS);
    private List<ImageView> shadows = new ArrayList<>(MAX_HAMMERS);
    private List<ImageView> coins = new ArrayList<>(MAX_COINS);
    private List<ValueFlyingCloudView> flyingClouds = new ArrayList<>(MAX_COINS);

    private View heatContainer;
    private View ppcContainer;
    private View ppcBackground;
    private ImageView ppcMultiplier;
    private TextView heatTextView;
    private PriceView ppcPriceView;
    private TextView ppcPriceTextView;
    private ViewGroup mainButtonContainer;
    private View mainButton;
    private View mainButtonTap;

    private int heatLevel;
    private Animation mHeatShowAnimation;
    private Animation mHeatHideAnimation;



    public TapButtonViewController(Context context) {
        this(context, null);
    }

    public TapButtonViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapButtonViewController(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    /**
     * Consumes only ACTION_DOWN, so each press counts one click the moment the finger lands,
     * however long it is held; every other action returns false.
     */
    private OnTouchListener mainButtonTouchListener = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {
            int eventAction = event.getAction();
            switch (eventAction) {
                case MotionEvent.ACTION_DOWN:
                    clickMountain();
                    return true;
                default:
                    break;
            }

            return false;
        }
    };


    /**
     * Used for crystal clouds, which are inflated fresh for each event, so on end the view is only
     * removed from the container and not pooled.
     */
    private class FlyingCloudAnimationListener implements Animation.AnimationListener
    {
        View view;
        private FlyingCloudAnimationListener(View view)
        {
            this.view = view;
        }
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Removal is posted instead of done directly so the view is not taken out of its
            // parent during the draw pass that ends its animation.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        mainButtonContainer.removeView(view);
                    }
                    // Clearing the reference makes a second end callback a no-op.
                    view = null;
                }
            });
        }
    }

    /**
     * Used for pooled people clouds: at the end the view is detached and put back into
     * flyingClouds for reuse by animateFlyingCloud.
     */
    private class ReturnToPoolAnimationListener implements Animation.AnimationListener
    {
        private final ValueFlyingCloudView flyingCloudView;

        public ReturnToPoolAnimationListener(ValueFlyingCloudView flyingCloudView) {
            this.flyingCloudView = flyingCloudView;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            flyingCloudView.post(new Runnable() {
                @Override
                public void run() {
                    mainButtonContainer.removeView(flyingCloudView);
                    flyingClouds.add(flyingCloudView);
                }
            });

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Converts the heat multiplier into a ratio of its maximum and maps it to levels 0 to 4, e.g.
     * multiplier 0.3 with maximum 1.0 gives about 0.29999, which is level 2.
     */
    private BroadcastReceiver heatBroadcastReciever = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            double value = Manager.getGameState().getHeatMultiplierMax();
            // The small constant keeps the division finite when the maximum is zero; the ratio
            // then just comes out near zero and maps to level 0.
            value = Manager.getGameState().getHeatMultiplier() / (0.00001 + value);

            if (value < 0.001) {
                setHeatLevel(0);
            }
            else if (value < 0.25) {
                setHeatLevel(1);
            }
            else if (value < 0.5) {
                setHeatLevel(2);
            }
            else if (value < 0.9) {
                setHeatLevel(3);
            }
            else {
                setHeatLevel(4);
            }

            // The badge is shown only above 0.01, so a ratio between 0.001 and 0.01 sets level 1
            // while leaving visibility as it is.
            if (value > 0.01)
            {
                if (heatContainer.getVisibility() != View.VISIBLE)
                {
                    heatContainer.clearAnimation();
                    heatContainer.startAnimation(mHeatShowAnimation);
                    heatContainer.setVisibility(View.VISIBLE);
                }

                // Shows the multiplier as a whole percent, e.g. 0.3 becomes "+30%".
                heatTextView.setText(String.format("+%d%%", (int) (Manager.getGameState().getHeatMultiplier() * 100)));
            }
        }
    };
    /**
     * Rebuilds the price label from the current people-per-click value whenever the game announces
     * a change.
     */
    private BroadcastReceiver peoplePerClickUpdatedBroadcastReciever = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            ppcPriceView.setPeopleStructure(Common.parsePeople(Manager.getGameState().getPeoplePerClick().getValue(), false));
        }
    };

    /**
     * Picks one of three looks for the per-click label; x7 is tested first, so it wins when both
     * bonuses are active.
     */
    private BroadcastReceiver bonusChangedBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The container's existing layout params object is edited in place through the
            // topMargin assignments below.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ppcContainer.getLayoutParams();

            if (Manager.getGameState().isBonusX7Active()) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.ppc_container_multiplier_offset);
                ppcBackground.setBackgroundResource(R.drawable.mountain_button_x7_bg);
                ppcPriceTextView.setTextColor(getResources().getColor(R.color.bonus_x7_text_color));
                ppcPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ppcMultiplier.setImageResource(R.drawable.mountain_button_x7);
                ppcMultiplier.setVisibility(View.VISIBLE);
            } else if (Manager.getGameState().isBonusX3Active()) {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.ppc_container_multiplier_offset);
                ppcBackground.setBackgroundResource(R.drawable.mountain_button_x3_bg);
                ppcPriceTextView.setTextColor(getResources().getColor(R.color.bonus_x3_text_color));
                ppcPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
                ppcMultiplier.setImageResource(R.drawable.mountain_button_x3);
                ppcMultiplier.setVisibility(View.VISIBLE);
            } else {
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.ppc_container_default_offset);
                ppcBackground.setBackgroundResource(R.drawable.mountain_button_bg);
                ppcPriceTextView.setTextColor(getResources().getColor(R.color.text_default));
                ppcPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                ppcMultiplier.setVisibility(View.GONE);
            }
        }
    };

    private BroadcastReceiver helpBroadcastReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            clickMountainFromNotification();
        }
    };

    /**
     * Finds the building whose identifier matches the intent extra and shows a cloud for the items
     * its collector holds.
     */
    private BroadcastReceiver collectorBroadcastReceiver =  new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            Bundle extras = intent.getExtras();
            int id = extras.getInt(Building.INTENT_KEY);

            Collector collector = null;
            // The loop does not stop at a match, so if several buildings share the identifier the
            // last one's collector is used.
            for (Building building: Manager.getGameState().getBuildings())
            {
                if (building == null || building.getIdentifier() != id) continue;
                collector = building.getCollector();
            }

            if (collector != null)
            {
              // kind 1 is the crystal collector
              animateFlyingCloud(collector.getItemsCount(), collector.getKind() == 1, false);
            }
        }
    };

    /**
     * Sound ids are set here before init, and clickMountain checks them for null before playing
     * one.
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        touchSoundId = new int[]{R.raw.effect_coin_tap_1, R.raw.effect_coin_tap_2, R.raw.effect_coin_tap_3, R.raw.effect_coin_tap_4, R.raw.effect_coin_tap_5};

        init();
    }

    private void init()
    {
        // The layout editor preview has no game state or Activity, so everything below is skipped
        // there.
        if (isInEditMode()) return;

        heatContainer = findViewById(R.id.activity_main_heat_container);
        ppcBackground = findViewById(R.id.activity_main_ppc_background);
        ppcMultiplier = (ImageView) findViewById(R.id.activity_main_ppc_multiplier);
        heatTextView = (TextView) findViewById(R.id.activity_main_heat_text);
        ppcPriceView = (PriceView) findViewById(R.id.activity_main_ppc_price_view);
        ppcPriceTextView = (TextView) ppcPriceView.findViewById(R.id.price_value_text_view);
        mainButtonContainer = (ViewGroup) findViewById(R.id.main_button_container);
        mainButton = mainButtonContainer.findViewById(R.id.main_button);
        mainButtonTap = findViewById(R.id.main_button_tap);
        mainButtonTap.setOnTouchListener(mainButtonTouchListener);
        ppcContainer = findViewById(R.id.activity_main_ppc_container);

        initAnimations();
        // These intent names must match the ones sent elsewhere; both help intents go to the same
        // receiver.
        Common.subscribeToIntent("ui_heat_miltiplier_updated", heatBroadcastReciever);
        Common.subscribeToIntent("ui_people_per_click_updated", peoplePerClickUpdatedBroadcastReciever);
        Common.subscribeToIntent("ui_bonus_active_changed", bonusChangedBroadcastReciever);
        Common.subscribeToIntent("help_mountain_first_tap", helpBroadcastReceiver);
        Common.subscribeToIntent("help_mountain_first_goal_tap", helpBroadcastReceiver);
        Common.subscribeToIntent("ui_collector_tapped", collectorBroadcastReceiver);
        // Fills the per-click label once at start, since its receiver only fires on later changes.
        ppcPriceView.setPeopleStructure(Common.parsePeople(Manager.getGameState().getPeoplePerClick().getValue(), false));

        hammerWidth = getResources().getDimensionPixelSize(R.dimen.hammer_width);
        hammerHeight = getResources().getDimensionPixelSize(R.dimen.hammer_height);
        coinWidth = getResources().getDimensionPixelSize(R.dimen.coin_width);
        coinHeight = getResources().getDimensionPixelSize(R.dimen.coin_height);
        shadowWidth = getResources().getDimensionPixelSize(R.dimen.shadow_width);
        shadowHeight = getResources().getDimensionPixelSize(R.dimen.shadow_height);
        stumpShakeRadius = getResources().getDimensionPixelSize(R.dimen.stump_shake_radius);

        // The context is cast to Activity, so this view must be inflated from an Activity context
        // or the cast fails.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;

        // Pre-inflates the people clouds so taps reuse views instead of inflating one per click.
        for (int i = 0; i < MAX_COINS; i++)
        {
            ValueFlyingCloudView cloudView = ValueFlyingCloudView.inflate(getContext(), R.layout.layout_value_flying_peoples);
            flyingClouds.add(cloudView);
        }

        // Coins and shadows are inserted at the same index right after the main button, each
        // insert pushing earlier ones up, so shadows end up directly above the button, coins above
        // them and hammers above both.
        int mainButtonIndex = mainButtonContainer.indexOfChild(mainButton) + 1;
        for(int i=0; i<MAX_HAMMERS; i++)
        {
            ImageView hammer = new ImageView(getContext());
            hammer.setImageResource(R.drawable.hammer);
            LayoutParams params = new LayoutParams(hammerWidth, hammerHeight);
            mainButtonContainer.addView(hammer, mainButtonIndex + 1, params);
            hammer.setVisibility(GONE);
            hammers.add(hammer);
        }

        for(int i=0; i<MAX_COINS; i++)
        {
            ImageView coin = new ImageView(getContext());
            LayoutParams params = new LayoutParams(coinWidth, coinHeight);
            mainButtonContainer.addView(coin, mainButtonIndex, params);
            coin.setVisibility(VISIBLE);
            coins.add(coin);
        }

        for(int i=0; i<MAX_HAMMERS; i++)
        {
            ImageView shadow = new ImageView(getContext());
            shadow.setImageResource(R.drawable.shadow);
            LayoutParams params = new LayoutParams(shadowWidth, shadowHeight);
            mainButtonContainer.addView(shadow, mainButtonIndex, params);
            // Parks each shadow just off the left edge until a tap moves it into place.
            shadow.setX(-shadowWidth);
            shadows.add(shadow);
        }

        // Keeps the heat badge drawn over the pooled images added above.
        heatContainer.bringToFront();
    }

    @Override
    public void onDetachedFromWindow()
    {
        // Every receiver subscribed in init is released here so the game intents no longer reach a
        // detached view.
        super.onDetachedFromWindow();
        Common.unsubcribeFromIntent(heatBroadcastReciever);
        Common.unsubcribeFromIntent(peoplePerClickUpdatedBroadcastReciever);
        Common.unsubcribeFromIntent(bonusChangedBroadcastReciever);
        Common.unsubcribeFromIntent(helpBroadcastReceiver);
        Common.unsubcribeFromIntent(collectorBroadcastReceiver);
    }

    private void initAnimations()
    {
        mHeatShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heat_show);
        mHeatHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heat_hide);
    }

    public int getHeatLevel()
    {
        return heatLevel;
    }

    /**
     * Does nothing when the level is unchanged; the only visual effect here is hiding a visible
     * badge when the level drops to 0.
     */
    public void setHeatLevel(int heatLevel)
    {
        if (this.heatLevel == heatLevel) return;

        this.heatLevel = heatLevel;
        if ((heatLevel == 0) && (heatContainer.getVisibility() == View.VISIBLE))
        {
            heatContainer.clearAnimation();
            heatContainer.startAnimation(mHeatHideAnimation);
            // Marked INVISIBLE rather than GONE, so the badge still takes up its layout space
            // while hidden.
            heatContainer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Order matters: the click is recorded and the cloud shown before the pool check, so a tap
     * still counts when no hammer or coin is free.
     */
    private void clickMountain()
    {
        if (touchSoundId != null) {
            SoundPlayer.getPlayer().playSound(touchSoundId[random.nextInt(touchSoundId.length)]);
        }
        Manager.getGameManager().processPeopleClick();
        // The cloud shows the per-click value scaled by the heat bonus, e.g. 10 per click with
        // multiplier 0.5 gives 10 * 1.5 = 15.
        animateFlyingCloud(Manager.getGameState().getPeoplePerClick().multiply(1 + Manager.getGameState().getHeatMultiplier()).getValue(), false, true);

        // Only hammers are checked before taking a shadow because hammers and shadows are taken
        // and returned together, so their pools always hold the same count.
        if (hammers.isEmpty() || coins.isEmpty()) return;

        // Target x for hammer, coin and shadow: the button's horizontal center shifted left by one
        // coin width.
        final int shadowX = (int)mainButton.getX() + mainButton.getWidth()/2 - coinWidth;
        // The shake animation below moves the button's y, so the rest position is read once and
        // reused instead of reading a shifted value mid-shake.
        if (stumpY < 0) stumpY = mainButton.getY();
        final int shadowY = (int)(stumpY + DimensionHelper.getDimensionPixelSize(getContext(), 50));

        final ImageView hammer = hammers.remove(0);
        hammer.setVisibility(VISIBLE);
        // The hammer enters from the right screen edge, rotating from 80 to 0 degrees and dropping
        // from two hammer heights above the target to half a height above it, then the three
        // "From" animators reverse that path.
        ObjectAnimator hammerRotationTo = ObjectAnimator.ofFloat(hammer, "rotation", new float[]{80, 0});
        hammerRotationTo.setDuration(FAST_ANIMATION);
        ObjectAnimator hammerRotationFrom = ObjectAnimator.ofFloat(hammer, "rotation", new float[]{0, 80});
        hammerRotationFrom.setDuration(FAST_ANIMATION);
        ObjectAnimator hammerShiftXTo = ObjectAnimator.ofFloat(hammer, "x", new float[]{screenWidth, shadowX});
        hammerShiftXTo.setDuration(FAST_ANIMATION);
        ObjectAnimator hammerShiftXFrom = ObjectAnimator.ofFloat(hammer, "x", new float[]{shadowX, screenWidth});
        hammerShiftXFrom.setDuration(FAST_ANIMATION);
        ObjectAnimator hammerShiftYTo = ObjectAnimator.ofFloat(hammer, "y", new float[]{shadowY - hammerHeight * 2, shadowY - hammerHeight/2});
        hammerShiftYTo.setDuration(FAST_ANIMATION);
        ObjectAnimator hammerShiftYFrom = ObjectAnimator.ofFloat(hammer, "y", new float[]{shadowY - hammerHeight/2, shadowY - hammerHeight * 2});
        hammerShiftYFrom.setDuration(FAST_ANIMATION);

        final ImageView coin = coins.remove(0);
        coin.setVisibility(VISIBLE);
        final int coinType = random.nextInt(coinsDrawable.length);
        // The coin starts with its pig variant and switches to the plain drawable of the same type
        // once it reaches the hole.
        coin.setImageResource(coinsDrawablePig[coinType]);
        coin.setY(shadowY);
        // Slides in from just off the left edge to the hole over 300 ms.
        ObjectAnimator coinToHoleAnimation = ObjectAnimator.ofFloat(coin, "x", new float[]{-coinWidth, shadowX + coinWidth/2});
        coinToHoleAnimation.setDuration(FAST_ANIMATION);
        Animator.AnimatorListener listener = new AnimatorListenerAdapter()
        {
            public void onAnimationEnd(Animator animation)
            {
                coin.setImageResource(coinsDrawable[coinType]);
            }
        };
        coinToHoleAnimation.addListener(listener);
        // After the hole the coin flies to a random x anywhere across the screen while rising to
        // just above the top edge, over 1000 ms.
        float toretX = random.nextFloat() * screenWidth;
        ObjectAnimator coinFromHoleAnimationX = ObjectAnimator.ofFloat(coin, "x", new float[]{shadowX + coinWidth/2, toretX});
        coinFromHoleAnimationX.setDuration(LONG_ANIMATION);
        ObjectAnimator coinFromHoleAnimationY = ObjectAnimator.ofFloat(coin, "y", new float[]{shadowY, -coinHeight});
        coinFromHoleAnimationY.setDuration(LONG_ANIMATION);

        final ImageView shadow = shadows.remove(0);
        shadow.setVisibility(VISIBLE);
        shadow.setX(shadowX);
        shadow.setY(shadowY);
        // Fades in and out over 600 ms, the same length as the two 300 ms hammer phases, so the
        // hammer and shadow go back to their pools when the swing is over.
        ObjectAnimator shadowAnimation = ObjectAnimator.ofFloat(shadow, "alpha", new float[]{0.0f, 1.0f, 0.0f});
        shadowAnimation.setDuration(600);
        listener = new AnimatorListenerAdapter()
        {
            public void onAnimationEnd(Animator animation)
            {
                hammers.add(hammer);
                shadows.add(shadow);
                hammer.setVisibility(GONE);
                shadow.setVisibility(GONE);
            }
        };
        shadowAnimation.addListener(listener);

        // Shakes down, up and back by stumpShakeRadius; the 270 ms delay starts it just before the
        // hammer lands at 300 ms.
        ObjectAnimator stumpAnimation = ObjectAnimator.ofFloat(mainButton, "y", new float[]{stumpY, stumpY + stumpShakeRadius, stumpY - stumpShakeRadius, stumpY});
        stumpAnimation.setDuration(FAST_ANIMATION);
        stumpAnimation.setStartDelay(FAST_ANIMATION - 30);

        // Hammer swing, coin flight and stump shake run as one set
        AnimatorSet set = new AnimatorSet();
        set.playTogether(hammerRotationTo, hammerShiftXTo, hammerShiftYTo, coinToHoleAnimation, stumpAnimation);
        // This ordering makes the whole second group start after the first hammer phase ends,
        // since they play together with hammerRotationFrom.
        set.play(hammerRotationFrom).after(hammerRotationTo);
        set.playTogether(hammerRotationFrom, hammerShiftXFrom, hammerShiftYFrom, coinFromHoleAnimationX, coinFromHoleAnimationY);
        set.play(shadowAnimation).with(hammerRotationTo);
        set.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation)
            {
                // The coin returns only when the whole set ends, about 1300 ms after the tap, so
                // with 30 coins and 10 hammers the hammer pool runs out first.
                coins.add(coin);
                coin.setVisibility(GONE);
            }
        });
        set.start();
    }

    /**
     * Hides the heat badge locally and resets heat in the game manager.
     */
    private void unheatMountain()
    {
        setHeatLevel(0);
        Manager.getGameManager().unheatMountain();
    }

    /**
     * Changes only the width field of the tap area's existing layout params.
     */
    public void setTapWidth(int width) {
        ViewGroup.LayoutParams params = mainButtonTap.getLayoutParams();
        params.width = width;
    }

    /**
     * Crystal clouds are inflated each time and always shown; people clouds come from the pool,
     * and when it is empty no cloud is shown at all.
     */
    private void animateFlyingCloud(double value, boolean fromCrystal, final boolean fromMountain) {
        People people = new People(value);
        ValueFlyingCloudView cloudView;
        if (fromCrystal) {
            cloudView = ValueFlyingCloudView.inflate(getContext(), R.layout.layout_value_flying_crystal);
        } else if (!flyingClouds.isEmpty()) {
            cloudView = flyingClouds.remove(0);
        } else {
            return;
        }

        cloudView.setPeople(people);

        final Animation animation = AnimationUtils.loadAnimation(getContext(), fromMountain ? R.anim.value_flying_cloud_from_mountain : R.anim.value_flying_cloud);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cloudView.setLayoutParams(params);
        // Zero specs are UNSPECIFIED, so the cloud reports its natural wrap-content width for
        // centering.
        cloudView.measure(0, 0);
        // Centers the cloud and jitters it by -100 to 99 pixels, e.g. container 600 and cloud 120
        // give a left margin from 140 to 339.
        params.leftMargin = mainButtonContainer.getWidth()/2 - cloudView.getMeasuredWidth()/2 + random.nextInt(200) - 100;
        mainButtonContainer.addView(cloudView, params);
        // The listener must match where the view came from so pooled clouds go back to the pool
        // and crystal clouds are just dropped.
        if (fromCrystal) {
            animation.setAnimationListener(new FlyingCloudAnimationListener(cloudView));
        } else {
            animation.setAnimationListener(new ReturnToPoolAnimationListener(cloudView));
        }

        cloudView.startAnimation(animation);
    }

    /**
     * Acts only during tutorial quest 1: the help tap counts as a real tap, and once total people
     * reach the tutorial threshold the first goal is marked, announced and heat is reset.
     */
    private void clickMountainFromNotification()
    {
        if (Manager.getHelpState().getCurrentTutorialQuest() == 1)
        {
            clickMountain();

            Common.PeopleStructure mountainPeopleStructure = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);
            Common.PeopleStructure needsPeopleStructure = Common.parsePeople(Manager.getGameDefaults().getHelpFewCoins(), true);
            if (mountainPeopleStructure.compareTo(needsPeopleStructure) >= 0)
            {
                Manager.getHelpManager().firstGoalAchieved();
                Common.sendIntent("help_first_goal_achieved");
                unheatMountain();
            }

        }
    }
}
