/*
 * Shows a progress bar that fades in, animates toward new values and, once a value is marked
 * ready, plays a completion animation on a separate child before fading itself out. startProgress
 * cancels running animations and starts the fade-in. setValue animates the bar over 300 ms and,
 * when isReady is true, links the end of that property animation to the completion chain. One
 * listener serves the three view animations, telling them apart by identity, and reports each
 * stage to the optional ManualProgressAnimateListener. onFinishInflate must run before the other
 * methods, since it looks up the children and loads the animations.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class ManualProgressViewController extends FrameLayout {
    private ProgressBar progressBar;
    private TextView textView;
    private View completeView;
    private Animation completeAnimation;
    private Animation hideAnimation;
    private Animation showAnimation;

    private ManualProgressAnimateListener animateListener;

    public ManualProgressAnimateListener getAnimateListener() {
        return animateListener;
    }

    public void setAnimateListener(ManualProgressAnimateListener animateListener) {
        this.animateListener = animateListener;
    }

    public ManualProgressViewController(Context context) {
        this(context, null);
    }

    public ManualProgressViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ManualProgressViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The bar and the complete view are required children and are used without null checks;
        // the text view is optional.
        progressBar = (ProgressBar) findViewById(R.id.manual_progress_bar);
        // Progress is on a 0–100 scale, so startValue and the current value in setValue are read
        // against that range, and ProgressBar clamps values outside it.
        progressBar.setMax(100);
        completeView = findViewById(R.id.manual_progress_complete);

        textView = (TextView) findViewById(R.id.manual_text);

        if(textView != null){
            textView.setText("");
        }

        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        showAnimation.setAnimationListener(animationListener);

        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        hideAnimation.setAnimationListener(animationListener);

        completeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.complete_anim);
        completeAnimation.setAnimationListener(animationListener);
    }

    public void startProgress(int startValue, String text){
        // Cancels any show, complete or hide animation still running on this view or the complete
        // view before showing again.
        clearAnimation();
        // The listener is detached while clearing, so that if clearing ends a running complete
        // animation, its end callback does not start the hide sequence. It is reattached for the
        // next completion.
        completeAnimation.setAnimationListener(null);
        completeView.clearAnimation();
        completeAnimation.setAnimationListener(animationListener);
        if(animateListener != null){
            animateListener.onStartShowing();
        }
        setVisibility(VISIBLE);
        completeView.setVisibility(INVISIBLE);
        startAnimation(showAnimation);
        progressBar.setProgress(startValue);
        if(textView != null){
            textView.setText(text);
        }
    }

    public void setValue(int current, String text, boolean isReady) {
        // The animation starts from the bar's present progress, so each call continues from
        // wherever the bar currently is.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(),
                current);

        animator.setDuration(300);
        // Only a ready value leads to completion: when this animator ends, animatorListener shows
        // the complete view and starts its animation, and the end of that animation then hides
        // this view.
        if (isReady) {
            animator.addListener(animatorListener);
        }
        animator.start();

        if(textView != null){
            textView.setText(text);
        }
    }

    /**
     * Hides the view at once, with no animation and no listener callbacks, and zeroes the bar for
     * the next startProgress.
     */
    public void reset() {
        completeView.clearAnimation();
        completeView.setVisibility(INVISIBLE);

        progressBar.setProgress(0);

        setVisibility(GONE);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if(animation == showAnimation){
                if(animateListener != null){
                    animateListener.onShowed();
                }
            } else if(animation == completeAnimation){
                // After completion the complete child is hidden, the fade-out starts and the view
                // is set GONE; onHided follows when the fade-out ends.
                completeView.setVisibility(INVISIBLE);
                clearAnimation();
                if(animateListener != null){
                    animateListener.onStartHiding();
                }
                startAnimation(hideAnimation);
                setVisibility(GONE);
            } else if(animation == hideAnimation){
                if(animateListener != null){
                    animateListener.onHided();
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };


    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(animateListener != null){
                animateListener.onStartHiding();
            }
            completeView.clearAnimation();
            completeView.setVisibility(VISIBLE);
            completeView.startAnimation(completeAnimation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Over a full cycle the order is onStartShowing, onShowed, then onStartHiding (once when the
     * bar animator ends and again when the complete animation ends), then onHided.
     */
    public interface ManualProgressAnimateListener {
        void onShowed();
        void onHided();
        void onStartShowing();
        void onStartHiding();
    }
}
