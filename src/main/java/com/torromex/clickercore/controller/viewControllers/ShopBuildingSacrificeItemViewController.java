/*
 * Shows one shop entry for a building that can be bought either with people or with stars, and
 * drives its buy buttons, upgrade timer and enter button. onFinishInflate wires every child view
 * and animation, so it must run before setBuilding, which resets the star animation and redraws
 * the item. A people purchase goes straight to the game manager. A star purchase first plays the
 * shared auto-progress animation and is only committed when that animation starts hiding. The
 * owner keeps the item current through onSecondTick, onPeopleTotalUpdated and onBuildingDone,
 * which redraw from the building's level and upgrade state.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.PriceView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ShopBuildingSacrificeItemViewController extends RelativeLayout {

    private Building building;

    public Building getBuilding() {
        return building;
    }

    /**
     * Passed as the multiplier argument to every price lookup and purchase call here, so the price
     * drawn on a button belongs to the same purchase the click makes.
     */
    private static final int ALTARS_CREATE_COUNT_MULTIPLIER = 1;

    public void setBuilding(Building building) {
        // Compares by identity: handing in the same Building object again redraws only the amulet
        // count and buttons, and keeps the image, texts and timer as drawn.
        boolean isChanged = this.building != building;
        this.building = building;

        // Reset runs before the redraw so the buy container is visible again and the star
        // animation is cleared. commonAutoprogress is only assigned in onFinishInflate, so calling
        // setBuilding earlier throws a NullPointerException.
        reset();
        updateView(isChanged);
    }

    /**
     * Only starts the auto-progress animation; the stars are spent later, in
     * mCommonProgressListener.onStartHiding.
     */
    private void processBuyForCrystal() {
        commonAutoprogress.showAutoProgress();
    }

    private static final String TAG = ShopBuildingSacrificeItemViewController.class.getSimpleName();
    /**
     * Default-locale formatter for star prices; the constructor swaps its grouping separator for a
     * space.
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
    /**
     * Records whether the last drawn people price was affordable, so drawBuyPeopleButton restyles
     * the button only when that flips, not on every tick. Because it starts at true, the first
     * unaffordable draw applies the inactive look, while an affordable first draw keeps the
     * layout's own styling.
     */
    private boolean prevUpdateBuyPeopleWasAvailable = true;
    // Components
    private TextView buildingNameTextView;
    private TextView buildingDescriptionTextView;
    private PriceView buyPeoplePriceView;
    private TextView coinsPriceTextView;
    private TextView amuletsCountTextView;
    private View enterButton;
    private View buyPeopleButton;
    private View buyCoinsButton;
    private View buyButtonsContainer;
    private ImageView buildingImageView;

    private Animation buyButtonsContainerShowAnim;
    /**
     * Shared by the buy container and the people button; each use clears the view's running
     * animation first.
     */
    private Animation buttonsHideAnim;

    private AutoProgressViewController commonAutoprogress;
    private ManualProgressViewController peopleManualprogress;

    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == buyPeopleButton) {
                // On success the timer and star button are drawn at once instead of waiting for
                // the next tick; a failure leaves the item unchanged.
                Manager.getGameManager().buyUpgradeForBuilding(building, ALTARS_CREATE_COUNT_MULTIPLIER, new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        drawManualProgress();
                        drawBuyCoinsButton();
                    }

                    @Override
                    public void onFail(Exception e) {
                    }
                });

            } else if (v == buyCoinsButton) {
                // When stars fall short, the alert is given the difference, e.g. a price of 50
                // with 30 stars asks for 20; the purchase goes on only if the alert reports
                // success.
                if (Manager.getGameState().getStars() < building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER)) {

                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER) -
                            Manager.getGameState().getStars(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            processBuyForCrystal();
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    });

                } else {
                    processBuyForCrystal();
                }

            } else if (v == enterButton) {
                Common.sendIntent("show_sacrifice");
            }
        }
    };

    /**
     * Links the star purchase to the auto-progress animation: the buy buttons fade out while it
     * shows, and fade back in when it starts hiding.
     */
    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.startAnimation(buttonsHideAnim);
            buyButtonsContainer.setVisibility(INVISIBLE);
        }

        @Override
        public void onShowed() {
        }

        @Override
        public void onStartHiding() {
            buyButtonsContainer.clearAnimation();
            buyButtonsContainer.setVisibility(VISIBLE);
            buyButtonsContainer.startAnimation(buyButtonsContainerShowAnim);

            // The stars are spent here, after the animation, rather than at the click.
            Manager.getGameManager().buyUpgradeForBuildingByStars(building, ALTARS_CREATE_COUNT_MULTIPLIER);
        }

        @Override
        public void onHided() {
        }
    };

    /**
     * Only the start is handled: when the upgrade timer appears, the people button fades out and
     * stays invisible, and drawBuyPeopleButton leaves it so while the building is upgrading.
     */
    private ManualProgressViewController.ManualProgressAnimateListener mPeopleProgressListener = new ManualProgressViewController.ManualProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            buyPeopleButton.clearAnimation();
            buyPeopleButton.setVisibility(INVISIBLE);
            buyPeopleButton.startAnimation(buttonsHideAnim);
        }

        @Override
        public void onShowed() {
        }

        @Override
        public void onStartHiding() {
        }

        @Override
        public void onHided() {
        }
    };

    public ShopBuildingSacrificeItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingSacrificeItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBuildingSacrificeItemViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Grouping is forced to a space whatever the locale, so 12500 stars show as 12 500 where
        // the locale groups thousands; the decimal separator stays the locale's.
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    /**
     * Every later method relies on the fields and listeners set here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        amuletsCountTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_amulets_count_text);
        enterButton = findViewById(R.id.layout_shop_building_item_sacrifice_enter_button);

        enterButton.setOnClickListener(buttonsClickListener);

        buyButtonsContainer = findViewById(R.id.layout_shop_building_item_sacrifice_buy_buttons_container);

        buyPeopleButton = findViewById(R.id.layout_shop_building_item_sacrifice_buy_people_button);
        buyCoinsButton = findViewById(R.id.layout_shop_building_item_sacrifice_buy_coins_button);
        buyPeopleButton.setOnClickListener(buttonsClickListener);
        buyCoinsButton.setOnClickListener(buttonsClickListener);

        buildingNameTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_name_text);
        buildingDescriptionTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_description_text);
        // Same id as buyPeopleButton, so the button itself is the price view, and its background
        // and price text are styled together.
        buyPeoplePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_sacrifice_buy_people_button);
        coinsPriceTextView = (TextView) findViewById(R.id.layout_shop_building_item_sacrifice_coins_price_text);

        buildingImageView = (ImageView) findViewById(R.id.layout_shop_building_item_sacrifice_building_image);

        commonAutoprogress = (AutoProgressViewController) findViewById(R.id.layout_shop_building_item_sacrifice_common_autoprogress);
        commonAutoprogress.setAnimateListener(mCommonProgressListener);

        peopleManualprogress = (ManualProgressViewController) findViewById(R.id.layout_shop_building_item_sacrifice_people_manual_progress);
        peopleManualprogress.setAnimateListener(mPeopleProgressListener);

        buyButtonsContainerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

    }

    /**
     * Image, name, description and timer depend only on which building is shown, so they redraw
     * only on a change; the amulet count and buttons follow game state and redraw every time.
     */
    private void updateView(boolean isChanged) {
        if (isChanged) {
            drawBuilding();
        }

        if (isChanged) {
            writeBuildingName();
        }

        if (isChanged) {
            writeBuildingDescription();
        }

        writeAmuletsCount();

        drawButtons();

        if (isChanged) {
            drawManualProgress();
        }
    }

    private void drawBuilding() {
        // first clear image
        buildingImageView.setImageDrawable(null);
        // The drawable is found by name, e.g. a visual name of Altar looks up shop_altar.
        String buildingName = String.format("shop_%s", building.getVisualName().toLowerCase());
        int imageId = getContext().getResources().getIdentifier(buildingName, "drawable", getContext().getPackageName());
        buildingImageView.setImageResource(imageId);
    }

    private void writeBuildingName() {
        String buildingName = building.getVisualName().toLowerCase();
        int textId = getContext().getResources().getIdentifier(buildingName, "string", getContext().getPackageName());
        // getIdentifier returns 0 when no string has that name, and the raw lowercase key is shown
        // instead.
        if (textId == 0) {
            buildingNameTextView.setText(buildingName);
        } else {
            buildingNameTextView.setText(textId);
        }
    }

    private void writeBuildingDescription() {
        // Looks up the name key with _desc appended and, like writeBuildingName, falls back to the
        // key itself.
        String buildingName = String.format("%s_desc", building.getVisualName().toLowerCase());
        int textId = getContext().getResources().getIdentifier(buildingName, "string", getContext().getPackageName());
        if (textId == 0) {
            buildingDescriptionTextView.setText(buildingName);
        } else {
            buildingDescriptionTextView.setText(textId);
        }
    }

    private void writeAmuletsCount() {
        // Printed as a plain integer, without the space grouping used for prices.
        amuletsCountTextView.setText(Integer.toString(Manager.getSacrificeState().getImaginaryAmulets()));
    }

    /**
     * Formats milliseconds as hours:minutes:seconds, e.g. 3725000 gives 01:02:05.
     */
    private String generateTimeText(long time) {
        long h = time / (1000 * 60 * 60);
        long m = time / (1000 * 60);
        long s = time / 1000;
        s -= m * 60;
        m -= h * 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Like generateTimeText, but drops the hours when they are zero, e.g. 65000 ms gives 01:05
     * while 3725000 still gives 01:02:05.
     */
    private String generateTimerText(long time) {
        long h = time / (1000 * 60 * 60);
        long m = time / (1000 * 60);
        long s = time / 1000;
        // m and s start as whole minutes and seconds of the full time, so subtracting the next
        // larger unit leaves only the remainder: 3725 s minus 62 * 60 leaves 5.
        s -= 60 * m;
        m -= 60 * h;
        return h == 0 ? String.format("%02d:%02d", m, s) : String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Buttons
     */
    private void drawButtons() {
        // A level above 0 hides both buy buttons and shows the enter button; at level 0 it is the
        // other way round.
        drawBuyPeopleButton();
        drawBuyCoinsButton();
        drawEnterButton();
    }

    private void drawBuyPeopleButton() {
        if (building.getLevel() > 0) { // 0 level - not bought yet
            buyPeopleButton.setVisibility(INVISIBLE);
        } else {
            Common.PeopleStructure price = Common.parsePeople(building.getUpgradePrice(ALTARS_CREATE_COUNT_MULTIPLIER), false);

            // During an upgrade the button is left as the timer listener set it.
            if (!building.isUpgrading()) {
                // A price whose parsed value and multiplier are both 0 hides the button rather
                // than offering it.
                if (price.getValue() == 0 && price.getMultiplier() == 0) {
                    buyPeopleButton.setVisibility(INVISIBLE);
                } else {
                    buyPeoplePriceView.setPeopleStructure(price);
                    buyPeopleButton.setVisibility(VISIBLE);

                    // Total people is parsed the same way as the price so the two pairs can be
                    // compared.
                    Common.PeopleStructure total = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

                    // Affordability compares the parsed pairs by multiplier first; the value only
                    // decides a tie in multiplier.
                    if (total.getMultiplier() < price.getMultiplier() || (total.getMultiplier() == price.getMultiplier() && total.getValue() < price.getValue())) {
                        if (prevUpdateBuyPeopleWasAvailable) {
                            prevUpdateBuyPeopleWasAvailable = false;
                            buyPeopleButton.setBackgroundResource(R.drawable.button_inactive);
                            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_list_item_desc));
                        }

                    } else {
                        if (!prevUpdateBuyPeopleWasAvailable) {
                            prevUpdateBuyPeopleWasAvailable = true;
                            buyPeopleButton.setBackgroundResource(R.drawable.button_active);
                            buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_default));
                        }
                    }
                }
            }
        }
    }

    private void drawBuyCoinsButton() {
        if (building.getLevel() > 0) { // 0 level - not bought yet
            // GONE rather than INVISIBLE: the star button gives up its space, while the people
            // button keeps its place.
            buyCoinsButton.setVisibility(GONE);

        } else {
            int price = building.getStarsPrice(ALTARS_CREATE_COUNT_MULTIPLIER);
            // A zero star price removes the button instead of showing 0.
            if (price == 0) {
                buyCoinsButton.setVisibility(GONE);

            } else {
                building.getStarsPriceWithoutSale(ALTARS_CREATE_COUNT_MULTIPLIER);

                coinsPriceTextView.setText(decimalFormater.format(price));
                buyCoinsButton.setVisibility(VISIBLE);
            }
        }
    }

    private void drawEnterButton() {
        // Enter is offered only once the building has a level above 0.
        enterButton.setVisibility(building.getLevel() > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Progress
     */

    private void drawManualProgress() {
        // Draws only while upgrading; once the upgrade ends, onBuildingDone fills the bar.
        if (building.isUpgrading()) {
            // percentage of the upgrade already done
            int updateCoefficient = (int) ((1.0 - (building.getTimeToUpgrade() / (building.getBaseUpgradeTime()))) * 100.0);

            // The coefficient is the share already done, e.g. 30000 ms left of a 120000 ms base
            // gives (1 - 0.25) * 100 = 75. A hidden bar is started and a visible one only updated,
            // so per-second calls do not restart it.
            if (peopleManualprogress.getVisibility() != VISIBLE) {
                peopleManualprogress.startProgress(updateCoefficient, generateTimerText((long) building.getTimeToUpgrade()));
            } else {
                peopleManualprogress.setValue(updateCoefficient, generateTimerText((long) building.getTimeToUpgrade()), false);
            }
        }
    }

    // Public methods

    public void onSecondTick() {
        // Called once per second by the owner: advances the timer and refreshes both buy buttons,
        // such as people affordability, but not the amulet count, image or texts.
        drawManualProgress();
        drawBuyPeopleButton();
        drawBuyCoinsButton();
    }

    public void onPeopleTotalUpdated() {
        // Skipped while upgrading; otherwise redraws the amulet count and buttons without touching
        // image, texts or timer.
        if (!building.isUpgrading()) {
            updateView(false);
        }
    }

    public void reset() {
        // Clears the star animation and shows the buy container again, undoing the hidden state a
        // star purchase leaves while its animation runs.
        commonAutoprogress.reset();

        buyButtonsContainer.setVisibility(VISIBLE);
    }

    public void onBuildingDone(int buildingId) {
        // Completions of other buildings are ignored, so every item can be told of every
        // completion.
        if (building.getIdentifier() == buildingId) {
            if (peopleManualprogress.getVisibility() == VISIBLE) {
                // A visible timer is filled to 100 before the full redraw.
                peopleManualprogress.setValue(100, generateTimerText((long) building.getTimeToUpgrade()), true);
            }

            updateView(true);
        }
    }
}
