/*
 * Plays a timed progress sequence as a chain of animations. showAutoProgress fades the layout in.
 * Then an ObjectAnimator fills the bar from 0 to 100 over a resource-defined duration. Then
 * completeView plays its completion animation, and the layout fades out and becomes invisible. One
 * Animation listener tells the three view animations apart by identity and starts the next step,
 * reporting each phase to the optional AutoProgressAnimateListener. The isCanceled flag, set by
 * reset or by a cancelled fill, stops the chain at whatever step comes next. Child views are
 * looked up in onFinishInflate, so the layout must contain the auto_progress ids before any other
 * method runs.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torromex.clickercore.R;

public class AutoProgressViewController extends RelativeLayout
{
	private ProgressBar progressBar;
	private View completeView;
	private View barHack;

	/**
	 * Checked by every end callback; once true, no later step starts until showAutoProgress clears
	 * it.
	 */
	private boolean isCanceled;

	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation completeAnimation;

	public interface AutoProgressAnimateListener
	{
		void onStartShowing();

		void onShowed();

		void onStartHiding();

		void onHided();
	}

	private AutoProgressAnimateListener animateListener;
	/**
	 * Shared by showAnimation, hideAnimation and completeAnimation, which is why onAnimationEnd
	 * compares the finished animation against each field.
	 */
	private Animation.AnimationListener showAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			if (!isCanceled)
			{
				if (animation == showAnimation)
				{
					if (animateListener != null)
					{
						animateListener.onShowed();
					}
					progressAnimation.start();
				}
				else if (animation == completeAnimation)
				{
					if (animateListener != null)
					{
						animateListener.onStartHiding();
					}
					// Clears the finished fade-in before the fade-out starts on the same layout.
					clearAnimation();
					startAnimation(hideAnimation);
				}
				else if (animation == hideAnimation)
				{
					if (animateListener != null)
					{
						animateListener.onHided();
					}
					setVisibility(INVISIBLE);
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}
	};
	private ObjectAnimator progressAnimation;
	private Animator.AnimatorListener progressAnimationListener = new Animator.AnimatorListener()
	{
		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation)
		{
			// Animator.cancel also calls onAnimationEnd after onAnimationCancel; the flag set
			// there keeps a cancelled fill from starting the completion animation.
			if (!isCanceled)
			{
				completeView.startAnimation( completeAnimation );
			}
		}

		@Override
		public void onAnimationCancel(Animator animation)
		{
			isCanceled = true;
			setVisibility( INVISIBLE );
		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	};

	public AutoProgressViewController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoProgressViewController(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super( context, attrs, defStyleAttr );

	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		progressBar = (ProgressBar) findViewById(R.id.auto_progress_bar);
		completeView = findViewById( R.id.auto_progress_complete );
		barHack = findViewById(R.id.auto_progress_hack);
		showAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.fade_in );
		showAnimation.setAnimationListener( showAnimationListener );
		hideAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.fade_out );
		hideAnimation.setAnimationListener( showAnimationListener );
		completeAnimation = AnimationUtils.loadAnimation( getContext(), R.anim.complete_anim );
		completeAnimation.setAnimationListener( showAnimationListener );
		// Range 0 to 100 matches the max that showAutoProgress sets on the bar, so the animator
		// ends exactly at a full bar.
		progressAnimation = ObjectAnimator.ofInt( progressBar, "progress", 0, 100 );
		int time = getResources().getInteger( R.integer.autoprogress_fill_duration );
		progressAnimation.setDuration( time );
		progressAnimation.addListener( progressAnimationListener );
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Match the progress bar height to the helper view's measured height
		if (barHack != null)
		{
			ViewGroup.LayoutParams params = progressBar.getLayoutParams();
			// Only the LayoutParams object is changed; it takes effect because super.onLayout runs
			// afterwards in the same pass.
			params.height = barHack.getMeasuredHeight();
		}
		super.onLayout( changed, left, top, right, bottom );
	}

	public void showAutoProgress()
	{
		// Clearing the flag before any animation starts lets the end callbacks of this new run
		// advance the chain.
		isCanceled = false;
		progressBar.setProgress( 0 );
		progressBar.setMax( 100 );
		if (animateListener != null)
		{
			animateListener.onStartShowing();
		}
		completeView.setVisibility( INVISIBLE );
		progressBar.setVisibility( VISIBLE );
		setVisibility( VISIBLE );
		startAnimation( showAnimation );
	}

	public void reset()
	{
		// The flag is set before progressAnimation.cancel, so the cancel and end callbacks that
		// cancel triggers find the run already cancelled.
		isCanceled = true;
		progressBar.clearAnimation();
		completeView.clearAnimation();
		progressAnimation.cancel();
		setVisibility( INVISIBLE );
	}

	public AutoProgressAnimateListener getAnimateListener()
	{
		return animateListener;
	}

	public void setAnimateListener(AutoProgressAnimateListener animateListener)
	{
		this.animateListener = animateListener;
	}

}
