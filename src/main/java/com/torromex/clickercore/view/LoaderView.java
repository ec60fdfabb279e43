/*
 * A loading overlay that plays a show or hide animation whenever its state flips. Meanwhile an
 * inner loader view runs a process animation that starts once, at inflation. The overlay begins
 * hidden, and setLoaderState changes its visibility together with the matching animation.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torromex.clickercore.R;

public class LoaderView extends FrameLayout {
	
	private View loaderView;
	
	private Animation showAnimation; 
	private Animation hideAnimation;
	private Animation processAnimation;
	
	public static final int LOADER_STATE_HIDED = 0;
	public static final int LOADER_STATE_SHOWED = 1;
	
	private int loaderState;
	public int getLoaderState() {
		return loaderState;
	}
	public void setLoaderState(int loaderState) {
		// Repeating the current state is ignored, so an animation is never restarted for an
		// unchanged state.
		if (this.loaderState != loaderState) {
			this.loaderState = loaderState;
			
			if (loaderState == LOADER_STATE_HIDED) {
				// setVisibility comes after startAnimation. A parent still draws a child that has
				// an attached animation, so the hide animation plays out even though the view is
				// marked invisible at once.
				clearAnimation();
				startAnimation(hideAnimation);
				setVisibility(View.INVISIBLE);
			} else if (loaderState == LOADER_STATE_SHOWED) {
				clearAnimation();
				startAnimation(showAnimation);
				setVisibility(View.VISIBLE);
			}
		}
    }
	
	public LoaderView(Context context) {
		this(context, null);
	}

	public LoaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_show);
		hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_hide);
		processAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loader_process);
		
		// Starting in the hidden state means a first call with LOADER_STATE_HIDED is ignored. The
		// layout editor preview skips the hiding so the loader can be seen there.
		loaderState = LOADER_STATE_HIDED;
		
		if (!isInEditMode()) {
			setVisibility(View.INVISIBLE);
		}
	}
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		loaderView = findViewById(R.id.loader_view);
		// The process animation runs continuously from inflation, whether or not the overlay is
		// visible.
		loaderView.startAnimation(processAnimation);
	}
}
