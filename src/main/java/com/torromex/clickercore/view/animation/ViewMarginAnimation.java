/*
 * Animates one or more margins of a view by rewriting its layout params on every animation frame.
 * Callers pick the sides with a bit mask or a single side constant, and give a start and end
 * margin for each side. The framework calls applyTransformation with the interpolated time, and
 * each enabled side gets a value interpolated linearly between its start and end. Sides that are
 * not enabled keep whatever margin the layout params already hold. The view's layout params must
 * be MarginLayoutParams.
 */
package com.torromex.clickercore.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ViewMarginAnimation extends Animation {

    /**
     * Side flags are distinct powers of two so they can be OR'ed into one mask, e.g. TOP | LEFT =
     * 1 | 8 = 9 enables the top and left sides only.
     */
    public static final int ANIMATE_TOP_MARGIN = 1;
    public static final int ANIMATE_RIGHT_MARGIN = 2;
    public static final int ANIMATE_BOTTOM_MARGIN = 4;
    public static final int ANIMATE_LEFT_MARGIN = 8;

    private View animatedView;

    /**
     * A false flag means applyTransformation writes back the view's current margin for that side,
     * so the side's start and end values are ignored.
     */
    private boolean topAnimated;
    private boolean rightAnimated;
    private boolean bottomAnimated;
    private boolean leftAnimated;

    /**
     * Start and end margins are in the same units as MarginLayoutParams, which are pixels.
     */
    private int startTopMargin;
    private int startRightMargin;
    private int startBottomMargin;
    private int startLeftMargin;

    private int endTopMargin;
    private int endRightMargin;
    private int endBottomMargin;
    private int endLeftMargin;

    public View getAnimatedView() {
        return animatedView;
    }

    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    public boolean isTopAnimated() {
        return topAnimated;
    }

    public void setTopAnimated(boolean topAnimated) {
        this.topAnimated = topAnimated;
    }

    public boolean isRightAnimated() {
        return rightAnimated;
    }

    public void setRightAnimated(boolean rightAnimated) {
        this.rightAnimated = rightAnimated;
    }

    public boolean isBottomAnimated() {
        return bottomAnimated;
    }

    public void setBottomAnimated(boolean bottomAnimated) {
        this.bottomAnimated = bottomAnimated;
    }

    public boolean isLeftAnimated() {
        return leftAnimated;
    }

    public void setLeftAnimated(boolean leftAnimated) {
        this.leftAnimated = leftAnimated;
    }

    /**
     * Each bit is tested on its own, so any combination works. Bits above 8 are ignored. A mask of
     * 0 disables every side, and the animation then leaves all margins unchanged.
     */
    public void setAnimatedMargins(int bitMask) {
        this.setTopAnimated((bitMask & ANIMATE_TOP_MARGIN) != 0);
        this.setRightAnimated((bitMask & ANIMATE_RIGHT_MARGIN) != 0);
        this.setBottomAnimated((bitMask & ANIMATE_BOTTOM_MARGIN) != 0);
        this.setLeftAnimated((bitMask & ANIMATE_LEFT_MARGIN) != 0);
    }

    public int getStartTopMargin() {
        return startTopMargin;
    }

    public void setStartTopMargin(int startTopMargin) {
        this.startTopMargin = startTopMargin;
    }

    public int getStartRightMargin() {
        return startRightMargin;
    }

    public void setStartRightMargin(int startRightMargin) {
        this.startRightMargin = startRightMargin;
    }

    public int getStartBottomMargin() {
        return startBottomMargin;
    }

    public void setStartBottomMargin(int startBottomMargin) {
        this.startBottomMargin = startBottomMargin;
    }

    public int getStartLeftMargin() {
        return startLeftMargin;
    }

    public void setStartLeftMargin(int startLeftMargin) {
        this.startLeftMargin = startLeftMargin;
    }

    public void setStartMargins(int startTopMargin, int startRightMargin, int startBottomMargin, int startLeftMargin) {
        this.setStartTopMargin(startTopMargin);
        this.setStartRightMargin(startRightMargin);
        this.setStartBottomMargin(startBottomMargin);
        this.setStartLeftMargin(startLeftMargin);
    }

    public int getEndTopMargin() {
        return endTopMargin;
    }

    public void setEndTopMargin(int endTopMargin) {
        this.endTopMargin = endTopMargin;
    }

    public int getEndRightMargin() {
        return endRightMargin;
    }

    public void setEndRightMargin(int endRightMargin) {
        this.endRightMargin = endRightMargin;
    }

    public int getEndBottomMargin() {
        return endBottomMargin;
    }

    public void setEndBottomMargin(int endBottomMargin) {
        this.endBottomMargin = endBottomMargin;
    }

    public int getEndLeftMargin() {
        return endLeftMargin;
    }

    public void setEndLeftMargin(int endLeftMargin) {
        this.endLeftMargin = endLeftMargin;
    }

    public void setEndMargins(int endTopMargin, int endRightMargin, int endBottomMargin, int endLeftMargin) {
        this.setEndTopMargin(endTopMargin);
        this.setEndRightMargin(endRightMargin);
        this.setEndBottomMargin(endBottomMargin);
        this.setEndLeftMargin(endLeftMargin);
    }

    /**
     * The arguments come in start/end pairs per side (top, right, bottom, left). The setters take
     * four starts and then four ends, so the order is regrouped here. The flags are set last, and
     * only sides in the mask are animated.
     */
    public ViewMarginAnimation(View animatedView,
                               int animatedMarginsBitMask,
                               int startTopMargin,
                               int endTopMargin,
                               int startRightMargin,
                               int endRightMargin,
                               int startBottomMargin,
                               int endBottomMargin,
                               int startLeftMargin,
                               int endLeftMargin) {
        this.setAnimatedView(animatedView);
        this.setStartMargins(startTopMargin, startRightMargin, startBottomMargin, startLeftMargin);
        this.setEndMargins(endTopMargin, endRightMargin, endBottomMargin, endLeftMargin);
        this.setAnimatedMargins(animatedMarginsBitMask);
    }

    /**
     * Takes exactly one side constant, not a combined mask. A combined value such as 9, or any
     * unknown value, matches no case, so no side is animated. The other sides' start and end stay
     * 0, but they are unused because their flags stay false.
     */
    public ViewMarginAnimation(View animatedView,
                               int animatedSingleMargin,
                               int startMargin,
                               int endMargin) {
        this.setAnimatedView(animatedView);
        switch (animatedSingleMargin) {
            case ANIMATE_TOP_MARGIN:
                this.setTopAnimated(true);
                this.setStartTopMargin(startMargin);
                this.setEndTopMargin(endMargin);
                break;
            case ANIMATE_RIGHT_MARGIN:
                this.setRightAnimated(true);
                this.setStartRightMargin(startMargin);
                this.setEndRightMargin(endMargin);
                break;
            case ANIMATE_BOTTOM_MARGIN:
                this.setBottomAnimated(true);
                this.setStartBottomMargin(startMargin);
                this.setEndBottomMargin(endMargin);
                break;
            case ANIMATE_LEFT_MARGIN:
                this.setLeftAnimated(true);
                this.setStartLeftMargin(startMargin);
                this.setEndLeftMargin(endMargin);
                break;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The field is read once so the null check and the updates below use the same view.
        View animatedView = this.animatedView;
        if(animatedView != null) {
            // The cast throws ClassCastException if the parent gives the view layout params
            // without margins.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) animatedView.getLayoutParams();
            if(params != null) {
                params.topMargin = this.setTransformationMargin(
                        interpolatedTime,
                        this.isTopAnimated(),
                        this.getStartTopMargin(),
                        this.getEndTopMargin(),
                        params.topMargin);
                params.rightMargin = this.setTransformationMargin(
                        interpolatedTime,
                        this.isRightAnimated(),
                        this.getStartRightMargin(),
                        this.getEndRightMargin(),
                        params.rightMargin);
                params.bottomMargin = this.setTransformationMargin(
                        interpolatedTime,
                        this.isBottomAnimated(),
                        this.getStartBottomMargin(),
                        this.getEndBottomMargin(),
                        params.bottomMargin);
                params.leftMargin = this.setTransformationMargin(
                        interpolatedTime,
                        this.isLeftAnimated(),
                        this.getStartLeftMargin(),
                        this.getEndLeftMargin(),
                        params.leftMargin);
                // Changing the params object in place does not relayout the view, so a layout pass
                // is requested on each frame for the new margins to show.
                animatedView.requestLayout();
            }
        }
    }

    /**
     * Linear interpolation truncated toward zero by the int cast. For start 100, end 0 and time
     * 0.333, it gives 100 - 33.3 = 66.7, which becomes 66. Times outside 0..1 extrapolate past the
     * ends, e.g. SwordStartMoveInterpolator at input 0.1 yields -0.05.
     */
    private int setTransformationMargin(float interpolatedTime, boolean marginAnimated, int startMargin, int endMargin, int currentMargin) {
        return marginAnimated ? (int) (startMargin + (endMargin - startMargin) * interpolatedTime) : currentMargin;
    }
}
