/*
 * Shows a building's level badge, which holds the level number, the share icon, or alternates
 * between the two with a two-part flip animation. stayState holds what should be shown over time,
 * and showState holds what is shown now. A flip runs swapFirstPart, whose end swaps the content
 * through updateShowState and starts swapSecondPart. The end of the second part calls
 * updateStayState, which for the alternating state posts the next flip after flipDelay.
 * setCurrentLevel picks the background and stay state from the level; onFinishInflate must run
 * first to load the children and animators.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class ShopBuildingLevelViewController extends FrameLayout {

    /**
     * Stay states are plain ints: -1 undefined, 0 level only, 1 icon only, 2 alternating.
     * setStayState accepts any int, and any other value matches no case in the switches.
     */
    private static final int ENUM_STAY_ONLY_LEVEL = 0;
    private static final int ENUM_STAY_ONLY_ICON = 1;

    private static final int ENUM_STAY_BOTH = 2;

    private static final int ENUM_STAY_UNDEFINED = -1;

    private static final int ENUM_SHOW_STATE_LEVEL = 0;

    private static final int ENUM_SHOW_STATE_ICON = 1;

    private static final int ENUM_SHOW_UNDEFINED = -1;

    //region lifecycle

    public ShopBuildingLevelViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopBuildingLevelViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingLevelViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    //endregion

    //region primitives

    private TextView levelText;

    private View shareIcon;

    private Animator swapFirstPart;

    private Animator swapSecondPart;

    /**
     * Bound to the main looper, so delayed flips run on the UI thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds between the end of one flip and the start of the next, read from a resource.
     */
    private int flipDelay;

    /**
     * Stays -1 until a level is set, so the first setCurrentLevel call with any level of zero or
     * more passes the change check.
     */
    private int currentLevel = -1;

    private int stayState = ENUM_STAY_UNDEFINED;

    private int showState = ENUM_SHOW_UNDEFINED;

    private Animator.AnimatorListener animListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Any animator other than swapFirstPart is treated as the second part.
            if(animation == swapFirstPart){
                // The content is swapped between the two parts, so the second part plays on the
                // new child.
                updateShowState();
                swapSecondPart.start();
            } else {
                updateStayState();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    //endregion

    //region public

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setStayState(int stayState) {
        // Setting the same state again does nothing, so a running alternation is neither restarted
        // nor rescheduled.
        if(this.stayState != stayState){
            this.stayState = stayState;
            updateShowState();
            updateStayState();
        }

    }

    public void setCurrentLevel(int currentLevel) {
        if(this.currentLevel != currentLevel){
            this.currentLevel = currentLevel;
            levelText.setText(Integer.toString(currentLevel));

            // For example, level 0 shows the blank background and only the number. Level 3 shows
            // the active background and alternates the number with the share icon.
            if(currentLevel <= 0){
                setBackgroundResource(R.drawable.building_blank_count_bg);
                setStayState(ENUM_STAY_ONLY_LEVEL);
            } else {
                setBackgroundResource(R.drawable.building_active_count_bg);
                setStayState(ENUM_STAY_BOTH);
            }
        }
    }

    //endregion

    //region class api

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        levelText = (TextView) findViewById(R.id.shop_building_level_view_controller_text);
        shareIcon = findViewById(R.id.shop_building_level_view_icon);

        swapFirstPart = AnimatorInflater.loadAnimator(getContext(), R.animator.swap_first_part);
        swapFirstPart.setTarget(this);
        swapFirstPart.addListener(animListener);

        swapSecondPart = AnimatorInflater.loadAnimator(getContext(), R.animator.swap_second_part);
        swapSecondPart.setTarget(this);
        swapSecondPart.addListener(animListener);

        flipDelay = getResources().getInteger(R.integer.building_level_swap_delay);
    }

    public void updateShowState() {
        // When nothing is shown yet, the first child is picked without flipping: alternation
        // starts on the level text, and an undefined stay state keeps the whole badge INVISIBLE.
        if(showState == ENUM_SHOW_UNDEFINED){
            switch (stayState){
                case ENUM_STAY_UNDEFINED:
                    setVisibility(INVISIBLE);
                    break;
                case ENUM_STAY_ONLY_LEVEL:
                    setVisibility(VISIBLE);
                    showState = ENUM_SHOW_STATE_LEVEL;
                    shareIcon.setVisibility(GONE);
                    levelText.setVisibility(VISIBLE);
                    break;
                case ENUM_STAY_BOTH:
                    setVisibility(VISIBLE);
                    showState = ENUM_SHOW_STATE_LEVEL;
                    shareIcon.setVisibility(GONE);
                    levelText.setVisibility(VISIBLE);
                    break;
                case ENUM_STAY_ONLY_ICON:
                    setVisibility(VISIBLE);
                    showState = ENUM_SHOW_STATE_ICON;
                    shareIcon.setVisibility(VISIBLE);
                    levelText.setVisibility(GONE);
            }
        } else {
            switch (stayState){
                // Clears the show state and hides both children, but leaves the badge's own
                // visibility as it was.
                case ENUM_STAY_UNDEFINED:
                    showState = ENUM_SHOW_UNDEFINED;
                    shareIcon.setVisibility(GONE);
                    levelText.setVisibility(GONE);
                    break;
                case ENUM_STAY_ONLY_LEVEL:
                    setVisibility(VISIBLE);
                    showState = ENUM_SHOW_STATE_LEVEL;
                    shareIcon.setVisibility(GONE);
                    levelText.setVisibility(VISIBLE);
                    break;
                case ENUM_STAY_BOTH:
                    setVisibility(VISIBLE);
                    // Each call toggles the child, level to icon or icon to level. The call made
                    // between the two flip parts relies on this.
                    if(showState != ENUM_SHOW_STATE_LEVEL){
                        showState = ENUM_SHOW_STATE_LEVEL;
                        shareIcon.setVisibility(GONE);
                        levelText.setVisibility(VISIBLE);
                    } else {
                        showState = ENUM_SHOW_STATE_ICON;
                        shareIcon.setVisibility(VISIBLE);
                        levelText.setVisibility(GONE);
                    }
                    break;
                case ENUM_STAY_ONLY_ICON:
                    showState = ENUM_SHOW_STATE_ICON;
                    setVisibility(VISIBLE);
                    shareIcon.setVisibility(VISIBLE);
                    levelText.setVisibility(GONE);
            }
        }
    }

    public void updateStayState() {
        switch (stayState){
            case ENUM_STAY_UNDEFINED:
                mUIHandler.removeCallbacks(swapRunnable);
                break;
            case ENUM_STAY_ONLY_LEVEL:
                // Flips only when the wrong child is visible. The flip's updateShowState then
                // shows the level, and the next updateStayState finds nothing to flip.
                if(shareIcon.getVisibility() == VISIBLE){
                    mUIHandler.removeCallbacks(swapRunnable);
                    swapFirstPart.start();
                }
                break;
            case ENUM_STAY_ONLY_ICON:
                if(levelText.getVisibility() == VISIBLE){
                    mUIHandler.removeCallbacks(swapRunnable);
                    swapFirstPart.start();
                }
                break;
            case ENUM_STAY_BOTH:
                // Removing first keeps at most one flip pending, however often this is called.
                mUIHandler.removeCallbacks(swapRunnable);
                mUIHandler.postDelayed(swapRunnable, flipDelay);
                break;
        }
    }

    public void reset() {
        // Undefined, so the end callbacks of a cancelled flip post no next one, and the next
        // setCurrentLevel applies and starts the flipping again.
        stayState = ENUM_STAY_UNDEFINED;
        currentLevel = -1;
        mUIHandler.removeCallbacks(swapRunnable);

        // Cancelling the first part still fires its end callback, which starts the second part.
        // Cancelling the second part afterwards stops that too, so this order matters.
        swapFirstPart.cancel();
        swapSecondPart.cancel();
    }

    //endregion

    private Runnable swapRunnable = new Runnable() {
        @Override
        public void run() {
            swapFirstPart.start();
        }
    };
}
