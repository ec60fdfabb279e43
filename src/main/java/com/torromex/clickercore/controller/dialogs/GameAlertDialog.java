package com.torromex.clickercore.controller.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.animation.Animation;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.alerts.Alert;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.sound.SoundPlayer;

/**
 * Implements dialog, which is showing when alert raised
 */
public abstract class GameAlertDialog extends Dialog {

    /**
     * Callers must set this before prepareDialog(), because subclasses read it there and fail when
     * it is null.
     */
    private Alert alert;
    private HelpAlert helpAlert;

    public Alert getAlert() {
        return alert;
    }

    public void setAlert(Alert alert) {
        this.alert = alert;
    }

    public HelpAlert getHelpAlert() {
        return helpAlert;
    }

    public void setHelpAlert(HelpAlert helpAlert) {
        this.helpAlert = helpAlert;
    }

    // <editor-fold desc="Properties">
//    ---------------------------------------------------------------------------
//    region Properties

    /**
     * Animation for showing the dialog
     */
    private Animation showAnimation;

    /**
     * Animation for hiding the dialog
     */
    private Animation hideAnimation;

    /**
     * Listener for hide animation
     */
    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // This is what closes the dialog after an animated hide. Calling this.dismiss() goes
        // through any subclass override of dismiss().
        @Override
        public void onAnimationEnd(Animation animation) {
            GameAlertDialog.this.dismiss();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * View for animation
     */
    private View animatedView;

    /**
     * Button which can cancel the dialog
     */
    private View hideButton;

    /**
     * Cancel button click listener
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This plays the sound loaded in the constructor. Hiding is then animated or
            // immediate, depending on what onStartHiding() finds set.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            onStartHiding();
        }
    };

// endregion
//    ---------------------------------------------------------------------------
// </editor-fold>

// <editor-fold desc="Methods">
//    ---------------------------------------------------------------------------
//    region Methods

    /**
     * Constructs a new dialog. You have to set alert object and prepare the dialog after costruction.
     */
    protected GameAlertDialog(Context context) {
        // The no-action-bar theme gives the dialog a full-screen window with no title bar.
        super(context, R.style.Theme_AppCompat_NoActionBar);
        // The tap sound is loaded here so the hide button's click can play it on its first use.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
        // A transparent window background means only the views in the content layout are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Prepares the dialog for showing
     *
     * @return False if preparation was failed and true otherwise
     */
    public abstract boolean prepareDialog();

    /**
     * Returns animation for showing the dialog
     *
     * @return Animation for showing
     */
    protected Animation getShowAnimation() {
        return showAnimation;
    }

    /**
     * Sets animation for showing the dialog.
     * Use {@link #hideAnimation} for hiding the dialog
     *
     * @param showAnimation Animation for showing
     */
    protected void setShowAnimation(Animation showAnimation) {
        // Only the show animation is stored. No listener is attached to it, so its end triggers
        // nothing.
        if (this.showAnimation != showAnimation) {
            this.showAnimation = showAnimation;
        }
    }

    /**
     * Returns animation for hiding the dialog
     *
     * @return Animaton for hiding
     */
    protected Animation getHideAnimation() {
        return hideAnimation;
    }

    /**
     * Sets animation for hiding the dialog
     *
     * @param hideAnimation Animaton for hiding
     */
    protected void setHideAnimation(Animation hideAnimation) {
        if (this.hideAnimation != hideAnimation) {
            // The dismiss listener is detached from the old animation, so that animation can no
            // longer close the dialog when it ends.
            if (this.hideAnimation != null) {
                this.hideAnimation.setAnimationListener(null);
            }

            this.hideAnimation = hideAnimation;
            // With null there is no hide animation, and hiding falls back to an immediate dismiss.
            if (hideAnimation != null) {
                this.hideAnimation.setAnimationListener(hideAnimationListener);
            }
        }
    }

    /**
     * Returns view which is animating during show and hide
     *
     * @return Animated view
     */
    protected View getAnimatedView() {
        return animatedView;
    }

    /**
     * Sets view for animation
     *
     * @param animatedView View for animation during show and hide
     */
    protected void setAnimatedView(View animatedView) {
        if (this.animatedView != animatedView) {
            // Any running animation on the old view is stopped before that view is replaced.
            if (this.animatedView != null) {
                this.animatedView.clearAnimation();
            }
            this.animatedView = animatedView;
        }
    }

    /**
     * Returns button used for hiding (cancelling) useful dialog
     *
     * @return Button for hiding dialog
     */
    protected View getHideButton() {
        return hideButton;
    }

    /**
     * Sets button which can hide (cancel) useful dialog
     *
     * @param hideButton Button for hiding dialog
     */
    public void setHideButton(View hideButton) {
        if (this.hideButton != hideButton) {
            // The cancel listener moves to the new button, so the old button no longer hides the
            // dialog.
            if (this.hideButton != null) {
                this.hideButton.setOnClickListener(null);
            }

            this.hideButton = hideButton;

            if (this.hideButton != null) {
                this.hideButton.setOnClickListener(cancelClickListener);
            }
        }
    }

    @Override
    public void show() {
        // The base show runs first so the window is up before the animation starts.
        super.show();
        if (animatedView != null && showAnimation != null) {
            // Clearing the view restarts the show animation from the beginning if the dialog is
            // shown again.
            animatedView.clearAnimation();
            animatedView.startAnimation(showAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the animated hide only when both the view and the animation are set.
        // Otherwise it uses the default cancel.
        if (animatedView != null && hideAnimation != null) {
            onStartHiding();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Call when need to start hiding dialog
     */
    protected void onStartHiding() {
        if (animatedView != null && hideAnimation != null) {
            animatedView.clearAnimation();
            animatedView.startAnimation(hideAnimation);
        } else {
            // super.dismiss() calls Dialog.dismiss() directly, so any dismiss() override in a
            // subclass does not run on this path.
            super.dismiss();
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>

// <editor-fold desc="Builder">
//    ---------------------------------------------------------------------------
//    region Builder

    /**
     * Helps to create GameAlertDialog for given alert type
     */
    public static class Builder {
        /**
         * This is the alert kind number the switch maps to a dialog class.
         */
        private int kind;
        private Activity activity;

        public Builder(Activity activ, int alertKind) {
            activity = activ;
            kind = alertKind;
        }

        /**
         * Returns null for any kind not listed below. The caller still has to set the alert and
         * call prepareDialog() on the result.
         */
        public GameAlertDialog build() {
            GameAlertDialog dialog = null;
            switch (kind) {
                // premium market
                case 5:
                    dialog = new MarketDialog(activity);
                    break;

                // help about PPS
                case 15:
                    dialog = new HelpPPSDialog(activity);
                    break;

                // help about league reward
                case 17:
                    dialog = new HelpLeagueRewardDialog(activity);
                    break;
                // video reward
                case 18:
                    dialog = new VideoRewardDialog(activity);
                    break;
                default:
                    break;
            }

            return dialog;
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>

}
