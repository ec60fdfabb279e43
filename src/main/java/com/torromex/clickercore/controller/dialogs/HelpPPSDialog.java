/*
 * Shows a fixed help screen about PPS: prepareDialog inflates the layout and registers its
 * animated panel and hide button with the base class, show starts the panel animation and a
 * background fade-in, and onStartHiding starts both fade-outs, with the base class dismissing once
 * the panel animation ends. The alert is not read, so preparation always returns true.
 */
package com.torromex.clickercore.controller.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.torromex.clickercore.R;

/**
 * Shows help dialog about PPS
 */
public class HelpPPSDialog extends GameAlertDialog {

    // <editor-fold desc="Properties">
//    ---------------------------------------------------------------------------
//    region Properties

    private Animation bgShowAnim, bgHideAnim;
    /**
     * Optional background view; when the layout has no such id it stays null and only the panel
     * animates.
     */
    private View background;

//    endregion
//    ---------------------------------------------------------------------------
    // </editor-fold>

// <editor-fold desc="Methods">
//    ---------------------------------------------------------------------------
//    region Methods

    /**
     * Constructs a new dialog. You have to set alert object and prepare the dialog after costruction.
     */
    public HelpPPSDialog(Context context) {
        super(context);

        // Both panel animations are set once here, since prepareDialog never replaces them.
        setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
    }

    @Override
    public boolean prepareDialog() {
        View dialogRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_help_dialog_pps, null);
        setContentView(dialogRoot);

        setAnimatedView(dialogRoot.findViewById(R.id.help_dialog_animated));
        setHideButton(dialogRoot.findViewById(R.id.help_dialog_hide_button));

        background = dialogRoot.findViewById(R.id.help_dialog_pps_bg);
        if (background != null) {
            bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
            bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
        }

        return true;
    }

    @Override
    public void show() {
        super.show();

        if (background != null && bgShowAnim != null) {
            background.clearAnimation();
            background.startAnimation(bgShowAnim);
        }
    }

    /**
     * Call when need to start hiding dialog
     */
    @Override
    protected void onStartHiding() {
        super.onStartHiding();

        if (background != null && bgHideAnim != null) {
            // Holds the faded end state so the background does not return to its start state
            // before the dialog is dismissed.
            bgHideAnim.setFillAfter(true);

            background.clearAnimation();
            background.setAnimation(bgHideAnim);
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>
}
