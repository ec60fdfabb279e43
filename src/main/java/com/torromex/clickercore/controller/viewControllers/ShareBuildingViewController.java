/*
 * Fills a share panel for one building: a message built from the building's lucky percentage, and
 * a VK share row with an optional bonus price. setBuilding stores the building and refreshes both
 * parts, which needs the child views that onFinishInflate looks up. A click on the VK button is
 * only forwarded to the ShareRequestListener, and the panel does no sharing itself.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

public class ShareBuildingViewController extends LinearLayout {
    private Building building;
    /**
     * Only the VK button is handled; if no listener is set, the click is ignored.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == vkButton) {
                if (shareRequestListener != null) {
                    shareRequestListener.onVkShareRequest();
                }
            }
        }
    };
    private View vkContainer;
    private TextView messageTextView;
    private TextView vkPriceTextView;
    private View vkPriceContainer;
    private View vkButton;
    private ShareRequestListener shareRequestListener;

    public ShareRequestListener getShareRequestListener() {
        return shareRequestListener;
    }

    public void setShareRequestListener(ShareRequestListener shareRequestListener) {
        this.shareRequestListener = shareRequestListener;
    }

    public ShareBuildingViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Building getBuilding() {
        return building;
    }

    public void setBuilding(Building building) {
        this.building = building;
        updateView();
    }

    public ShareBuildingViewController(Context context) {
        this(context, null);
    }

    public ShareBuildingViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vkContainer = findViewById(R.id.layout_building_share_panel_vk_container);

        messageTextView = (TextView) findViewById(R.id.layout_building_share_panel_message_text);

        vkPriceTextView = (TextView) findViewById(R.id.building_share_panel_vk_price_text);
        vkPriceContainer = findViewById(R.id.building_share_panel_vk_price_container);

        vkButton = findViewById(R.id.layout_building_share_panel_vk_button);
        vkButton.setOnClickListener(buttonsClickListener);
    }

    public void updateView() {
        // With no building nothing is touched, so the panel keeps whatever it last showed.
        if(building != null){
            updateMessage();
            updateVkButton();
        }
    }

    private void updateMessage() {
        // The lucky percentage is the format argument of the share_alert_desc string.
        messageTextView.setText(getContext().getString(R.string.share_alert_desc, getBuilding().getLuckyPercentage()));
    }

    private void updateVkButton() {
        // The VK row depends on the lang_id string resource. Any value other than ru hides the row
        // with GONE, so it takes no space.
        if(!getContext().getString(R.string.lang_id).equals("ru")){
            vkContainer.setVisibility(GONE);
        } else {
            vkContainer.setVisibility(VISIBLE);
            // bit 1 of the shared kind marks an already done VK share
            if((building.getSharedKind() & 1) != 0){
                // For example, a shared kind of 3 gives 3 & 1 = 1, so the price is hidden, and
                // INVISIBLE keeps its space so the button does not shift. A kind of 2 gives 0, so
                // the bonus is shown.
                vkPriceContainer.setVisibility(INVISIBLE);
            } else {
                vkPriceContainer.setVisibility(VISIBLE);
                // Shows the VK share bonus from the game defaults with a plus sign, such as +5 for
                // a bonus of 5.
                vkPriceTextView.setText(String.format(
                        "+%d",
                        Manager.getGameDefaults().getShopBuildingShareVkBonus()
                ));
            }
        }
    }

    public interface ShareRequestListener{
        void onVkShareRequest();
    }
}
