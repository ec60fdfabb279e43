/*
 * Drives one shop row for an artifact: it draws the icon, level, name and description, and shows
 * buttons to buy with people or with crystals. A purchase runs in two phases. A button press
 * checks funds, records the chosen currency in buyState and starts the auto-progress view; when
 * that view begins hiding, the listener makes the recorded purchase and returns buyState to idle.
 * buyState is shared by the click handlers, the auto-progress callbacks and reset, and it blocks a
 * second press while a purchase is pending. setArtifact redraws everything, while updateView only
 * refreshes prices and affordability.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.AutoProgressViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.view.LevelView;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ShopArtifactViewHolder extends RecyclerView.ViewHolder {
    /**
     * These are the values of buyState: idle, a pending purchase paid in people, and a pending
     * purchase paid in stars through the crystal button.
     */
    private static final int ENUM_BUY_STATE_NOT_IN_BUY = 0;
    private static final int ENUM_BUY_STATE_BUY_PEOPLE = 1;
    private static final int ENUM_BUY_STATE_BUY_CRYSTAL = 2;

    /*
     * Fields
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    /*
     * Services
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            // Both buttons share this listener, so the clicked view's identity picks the payment
            // path.
            if (v == peopleButton) {
                processBuyPeople();
            } else if (v == crystalButton) {
                processBuyCoins();
            }
        }
    };
    private AutoProgressViewController.AutoProgressAnimateListener autoprogressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            // Clearing first stops any fade still running, so the new fade-out starts from a clean
            // state.
            buttonsContainer.clearAnimation();

            buttonsContainer.startAnimation(buttonsHideAnimation);
            buttonsContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onShowed() {

        }

        // The purchase is made here, when the auto-progress starts hiding, and not when the button
        // is pressed.
        @Override
        public void onStartHiding() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);

            buttonsContainer.clearAnimation();

            buttonsContainer.startAnimation(buttonsShowAnimation);
            buttonsContainer.setVisibility(View.VISIBLE);

            switch (buyState) {
                case ENUM_BUY_STATE_NOT_IN_BUY:
                    // nothing.
                    break;
                case ENUM_BUY_STATE_BUY_PEOPLE:
                    Manager.getGameManager().buyArtifactByPeople(artifact, null);
                    break;
                case ENUM_BUY_STATE_BUY_CRYSTAL:
                    Manager.getGameManager().buyArtifactByStars(artifact, null);
                    break;
            }

            // Returning to idle lets the buttons accept the next press; without it every later
            // press would be ignored.
            buyState = ENUM_BUY_STATE_NOT_IN_BUY;
        }

        @Override
        public void onHided() {
            // nothing...
        }
    };

    /*
     * Attributes
     */
    private boolean isCanBuyForPeople = true;

    /*
     * Members
     */
    private Artifact artifact;
    private int buyState = ENUM_BUY_STATE_NOT_IN_BUY;

    private ImageView iconView;
    private TextView nameTextView;
    private TextView descTextView;
    private View buttonsContainer;
    private View peopleButton;
    private View crystalButton;
    private AutoProgressViewController buyAutoprogress;

    private LevelView levelView;
    private PriceView priceView;
    private TextView crystalCountTextView;

    private Animation buttonsShowAnimation;
    private Animation buttonsHideAnimation;

    public ShopArtifactViewHolder(@NonNull View itemView) {
        super(itemView);

        iconView = (ImageView) itemView.findViewById(R.id.shop_art_item_icon);
        nameTextView = (TextView) itemView.findViewById(R.id.shop_art_item_name_text);
        descTextView = (TextView) itemView.findViewById(R.id.shop_art_item_desc_text);
        buttonsContainer = itemView.findViewById(R.id.shop_art_item_buttons_container);
        peopleButton = itemView.findViewById(R.id.shop_art_item_price_view);
        peopleButton.setOnClickListener(mButtonClickListener);
        crystalButton = itemView.findViewById(R.id.shop_art_item_crystal_button);
        crystalButton.setOnClickListener(mButtonClickListener);
        buyAutoprogress = (AutoProgressViewController) itemView.findViewById(R.id.shop_art_item_autoprogress);
        buyAutoprogress.setAnimateListener(autoprogressListener);

        levelView = (LevelView) itemView.findViewById(R.id.layout_level_view);
        priceView = (PriceView) peopleButton;
        crystalCountTextView = (TextView) itemView.findViewById(R.id.shop_art_item_crystal_price_text);

        // Replacing the grouping separator with a space makes a price of 12500 show as "12 500" on
        // the crystal button.
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);

        buttonsShowAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
        buttonsHideAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_out);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap,
                R.raw.effect_open_market);
    }

    // public methods
    public Artifact getArtifact() {
        return artifact;
    }

    /**
     * Redraws everything and then calls reset, so a recycled row carries no pending purchase or
     * hidden buttons from its previous artifact.
     */
    public void setArtifact(Artifact artifact) {
        this.artifact = artifact;
        updateView(true);

        reset();
    }

    /**
     * Refreshes only the buy buttons, re-checking the price against the current people total.
     */
    public void updateView() {
        updateView(false);
    }

    /**
     * Restores the idle look: the auto-progress is reset, any running fade is stopped, the buttons
     * are shown and buyState returns to idle.
     */
    public void reset() {
        buyAutoprogress.reset();
        buttonsContainer.clearAnimation();
        buttonsContainer.setVisibility(View.VISIBLE);
        buyState = ENUM_BUY_STATE_NOT_IN_BUY;
    }

    // private methods
    private void updateView(boolean isUpdated) {

        if (isUpdated) {
            drawIcon();
            drawLevel();
            drawText();
        }

        drawBuyButtons();
    }

    private void drawIcon() {
        int iconId = artifact.getIconId();
        iconView.setImageResource(iconId);
    }

    private void drawLevel() {
        levelView.setLevel(artifact.getLevel());
    }

    private void drawText() {
        int textId = artifact.getNameId(itemView.getContext());
        // A resource id of 0 means no string was found, so the internal caption is shown instead;
        // the description falls back to the same caption.
        if (textId == 0) {
            nameTextView.setText(artifact.getCaptionInternal());
        } else {
            nameTextView.setText(textId);
        }

        textId = artifact.getDescId(itemView.getContext());
        if (textId == 0) {
            descTextView.setText(artifact.getCaptionInternal());
        } else {
            descTextView.setText(textId);
        }
    }

    private void drawBuyButtons() {
        Common.PeopleStructure price, totalPeoples;

        price = Common.parsePeople(artifact.getPeoplePrice(), true);
        totalPeoples = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

        // The people button is shown only for a non-null price whose value or multiplier is
        // non-zero, and any other price hides it.
        if (price != null && (price.getValue() != 0 || price.getMultiplier() != 0.0)) {
            // show button
            peopleButton.setVisibility(View.VISIBLE);
            priceView.setPeopleStructure(price);

            // isCanBuyForPeople caches the enabled state and starts as true. A compareTo result at
            // or above 0 means the total covers the price. Each branch fires only when
            // affordability flips, so setEnabled is not called on every refresh.
            if (!isCanBuyForPeople &&
                    totalPeoples.compareTo(price) >= 0) {
                isCanBuyForPeople = true;
                peopleButton.setEnabled(isCanBuyForPeople);
                priceView.getValueTextView().setEnabled(isCanBuyForPeople);
            } else if (isCanBuyForPeople &&
                    totalPeoples.compareTo(price) < 0) {
                isCanBuyForPeople = false;
                peopleButton.setEnabled(isCanBuyForPeople);
                priceView.getValueTextView().setEnabled(isCanBuyForPeople);
            }
        } else {
            // hide button
            peopleButton.setVisibility(View.GONE);
        }

        int starsPrice = artifact.getStarsPrice();
        // A stars price of 0 hides the crystal button and removes it from the layout.
        if (starsPrice == 0) {
            crystalButton.setVisibility(View.GONE);
        } else {
            crystalButton.setVisibility(View.VISIBLE);

            crystalCountTextView.setText(decimalFormater.format(starsPrice));
        }
    }

    private void processBuyPeople() {
        // The press is ignored while a purchase is pending, and also when there are not enough
        // people.
        if (buyState == ENUM_BUY_STATE_NOT_IN_BUY) {
            if (Manager.getGameManager().isEnoughPeoples(artifact.getPeoplePrice())) {
                buyState = ENUM_BUY_STATE_BUY_PEOPLE;
                buyAutoprogress.showAutoProgress();
            }
        }
    }

    private void processBuyCoins() {
        // The press is ignored while a purchase is pending. When stars are short, the shortfall
        // goes to the star shop alert, so a price of 50 with 20 stars asks for 30. The purchase
        // starts only if the alert reports success, and a failure leaves the row idle.
        if (buyState == ENUM_BUY_STATE_NOT_IN_BUY) {
            // Check stars
            if (Manager.getGameState().getStars() < artifact.getStarsPrice()) {
                // special treatment.
                Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(artifact.getStarsPrice() - Manager.getGameState().getStars(), new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        buyState = ENUM_BUY_STATE_BUY_CRYSTAL;
                        buyAutoprogress.showAutoProgress();
                    }

                    @Override
                    public void onFail(Exception exception) {

                    }
                });

                // Returns so the purchase does not start before the alert answers.
                return;
            }

            buyState = ENUM_BUY_STATE_BUY_CRYSTAL;
            buyAutoprogress.showAutoProgress();
        }
    }
}
