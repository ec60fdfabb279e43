/*
 * Draws a bullion in one of three states (empty, filling or full) by switching which of three
 * child layers is visible. setBullionState drives updateView. While the state is filling, the fill
 * layer plays an animation that the listener restarts each time it ends, so it loops until the
 * state changes. bullionState starts at 0, the empty state, and no layer visibility is set until
 * the first change of state.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torromex.clickercore.R;

public class BullionView extends FrameLayout {
	
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// keep looping the fill animation while still filling
			if (bullionState == ENUM_BULLION_STATE_FILLING) {
				fillView.startAnimation(fillAnimation);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
	};
	
	/**
	 * State codes accepted by setBullionState; any other value is stored, but updateView matches
	 * no case for it and leaves the layers as they were.
	 */
	public static final int ENUM_BULLION_STATE_EMPTY = 0;
	public static final int ENUM_BULLION_STATE_FILLING = 1;
	public static final int ENUM_BULLION_STATE_FULL = 2;
	
	private int bullionState;
	public int getBullionState() {
	    return bullionState;
    }
	public void setBullionState(int bullionState) {
		// Equal values are ignored, so setting the empty state first does nothing. Any real change
		// must come after inflation, because updateView uses the child layers.
		if (this.bullionState != bullionState) {
			this.bullionState = bullionState;
			updateView();
		}
    }
	
	private Animation fillAnimation;
	
	private View fillView;
	private View emptyView;
	private View fullView;
	
	public BullionView(Context context) {
	    this(context, null);
	}
	
	public BullionView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	public BullionView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    // The animation is loaded once and reused for every fill. Its listener is attached here so
	    // that the loop in onAnimationEnd applies to each start.
	    fillAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.bullion_fill);
	    fillAnimation.setAnimationListener(animationListener);
	}
	
	protected void onFinishInflate() {
	    super.onFinishInflate();
	    emptyView = findViewById(R.id.layout_bullion_blank);
	    fillView = findViewById(R.id.layout_bullion_process);
	    fullView = findViewById(R.id.layout_bullion_full);
    }
	
	private void updateView() {
		switch (bullionState) {
            case ENUM_BULLION_STATE_EMPTY:
            	// Each branch first detaches, cancels and rewinds the fill animation, so a new
            	// state never inherits a run left over from the previous one.
            	fillView.clearAnimation();
            	fillAnimation.cancel();
            	fillAnimation.reset();
            	emptyView.setVisibility(View.VISIBLE);
            	fillView.setVisibility(View.INVISIBLE);
            	fullView.setVisibility(View.INVISIBLE);
            	break;
            case ENUM_BULLION_STATE_FILLING:
            	fillView.clearAnimation();
            	fillAnimation.cancel();
            	fillAnimation.reset();
            	// The filling branch then starts the animation fresh from its beginning.
            	fillView.startAnimation(fillAnimation);
            	// While filling, the empty layer stays visible beneath the animated fill layer.
            	emptyView.setVisibility(View.VISIBLE);
            	fillView.setVisibility(View.VISIBLE);
            	fullView.setVisibility(View.INVISIBLE);
            	break;
            case ENUM_BULLION_STATE_FULL:
            	fillView.clearAnimation();
            	fillAnimation.cancel();
            	fillAnimation.reset();
            	// In the full state only the full layer shows, and the listener no longer restarts
            	// the fill because the state is not filling.
            	emptyView.setVisibility(View.INVISIBLE);
            	fillView.setVisibility(View.INVISIBLE);
            	fullView.setVisibility(View.VISIBLE);
            	break;
		}
	}
}
