/*
 * Shows a video reward screen that displays, and grants when closed, the star count of the shop
 * item "shop.item.mopub". prepareDialog inflates the layout, registers the animated panel and hide
 * button with the base class and fills in the count text. show and onStartHiding run the panel and
 * background animations, and onStartHiding also adds the stars through the game manager.
 */
package com.torromex.clickercore.controller.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;

public class VideoRewardDialog extends GameAlertDialog {

    // <editor-fold desc="Properties">
//    ---------------------------------------------------------------------------
//    region Properties

    private Animation bgShowAnim, bgHideAnim;
    private View background;
    private TextView countTextView;
    /**
     * Looked up in prepareDialog; null when the item is not found, which hides the count and skips
     * the reward.
     */
    private ShopItem shopItem;

//    endregion
//    ---------------------------------------------------------------------------
    // </editor-fold>

// <editor-fold desc="Methods">
//    ---------------------------------------------------------------------------
//    region Methods

    /**
     * Constructs a new dialog. You have to set alert object and prepare the dialog after costruction.
     */
    public VideoRewardDialog(Context context) {
        super(context);

        setShowAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_show));
        setHideAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dialog_hide));
    }

    @Override
    public boolean prepareDialog() {
        View dialogRoot = LayoutInflater.from(getContext()).inflate(R.layout.layout_video_reward, null);
        setContentView(dialogRoot);

        setAnimatedView(dialogRoot.findViewById(R.id.help_dialog_animated));
        setHideButton(dialogRoot.findViewById(R.id.help_dialog_hide_button));

        background = dialogRoot.findViewById(R.id.help_dialog_pps_bg);
        if (background != null) {
            bgShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_show);
            bgHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dialog_bg_hide);
        }

        countTextView = (TextView) dialogRoot.findViewById(R.id.video_reward_count_text_view);
        shopItem = Manager.getEntityManager().getShopItem("shop.item.mopub");
        if (shopItem != null) {
            // The item's star value is shown as a plain decimal, so 25 stars become the text "25".
            countTextView.setText(Integer.toString(shopItem.getStars()));
            countTextView.setVisibility(View.VISIBLE);
        } else {
            countTextView.setVisibility(View.GONE);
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
        // Stars are added whenever hiding starts, from the hide button or a back press, before the
        // hide animation finishes.
        super.onStartHiding();

        if (shopItem != null) {
            Manager.getGameManager().addStars(shopItem.getStars());
        }

        if (background != null && bgHideAnim != null) {
            // Keeps the background faded until the dialog is dismissed.
            bgHideAnim.setFillAfter(true);

            background.clearAnimation();
            background.setAnimation(bgHideAnim);
        }
    }

    // endregion
//    ---------------------------------------------------------------------------
// </editor-fold>
}
