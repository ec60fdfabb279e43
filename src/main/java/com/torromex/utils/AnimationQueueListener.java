/*
 * Chains view animations, so that when a registered animation ends, its successor starts on the
 * animated view and an animation without one reports to the final listener. setAnimationAfter
 * links a pair and makes this the listener of both. Without setAnimatedView every end goes
 * straight to the final listener. Example: linking a to b and b to c plays a, b, c, then calls the
 * final listener with c. setEnabled(false) drops all end events.
 */
package com.torromex.utils;

import android.view.View;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AnimationQueueListener implements Animation.AnimationListener{
    private boolean enabled = true;

    private Animation.AnimationListener finalAnimationListener;
    /**
     * Keyed by the animation that ends; linking the same one again replaces its successor.
     */
    private Map<Animation, Animation> animationToNextAnimationMap = new HashMap<>();
    private View animatedView;

    public AnimationQueueListener(Animation.AnimationListener finalAnimationListener) {
        this.finalAnimationListener = finalAnimationListener;
    }

    public void setAnimationAfter(Animation beforeAnim, Animation afterAnim) {
        if(beforeAnim != null && afterAnim != null) {
            beforeAnim.setAnimationListener(this);
            afterAnim.setAnimationListener(this);
            animationToNextAnimationMap.put(beforeAnim, afterAnim);
        }
    }

    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
        if(enabled) {
            if(animatedView == null) {
                if (finalAnimationListener != null) {
                    finalAnimationListener.onAnimationEnd(animation);
                }
            } else {
                if (animationToNextAnimationMap.containsKey(animation)) {
                    Animation nextAnimation = animationToNextAnimationMap.get(animation);
                    // Detaches the finished animation before the successor starts on the same
                    // view.
                    animatedView.clearAnimation();
                    animatedView.startAnimation(nextAnimation);
                } else {
                    if (finalAnimationListener != null) {
                        finalAnimationListener.onAnimationEnd(animation);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * An Animation holds one listener, so this re-attaches this object to every key and successor
     * to restore the chain.
     */
    public void updateListeners() {
        Iterator<Animation> iterator = animationToNextAnimationMap.keySet().iterator();
        while (iterator.hasNext()) {
            Animation anim = iterator.next();
            if(anim != null) {
                anim.setAnimationListener(this);
                Animation anim1 = animationToNextAnimationMap.get(anim);
                anim1.setAnimationListener(this);
            }
        }
    }
}
