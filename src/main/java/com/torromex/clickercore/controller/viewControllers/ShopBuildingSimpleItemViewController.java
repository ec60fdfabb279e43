/*
 * A shop list row that shows one building: its picture, level, name, description, income per
 * second, collector icon and upgrade time, plus buttons to upgrade it with people or with stars
 * and a panel to share it. Widgets are looked up once in onFinishInflate; setBuilding then drives
 * updateView, which redraws everything from the Building and the game Manager. The row is
 * refreshed from outside through onSecondTick and onBuildingDone, and reset clears it so it can be
 * reused for another building. The chosen purchase count (the multiplier) is kept per row, and
 * every price shown is computed for that count.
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
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ShopBuildingSimpleItemViewController extends RelativeLayout {
    private static final String TAG = ShopBuildingSimpleItemViewController.class.getSimpleName();

    /**
     * Formats star prices with the default locale, but the constructor swaps the grouping
     * separator for a space, so 12345 is shown as "12 345".
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    /**
     * Callback to the screen that owns the row, used when the share panel asks to share the
     * current building.
     */
    public interface SimpleBuildingItemListener {
        void onShareBuildingByVK(Building building);
    }

    private View buyButtonsContainer;
    private View buyPeopleButton;
    private View buyCoinsButton;
    private View openShareButton;
    private View ppsBaseContainer;
    private View ppsDisplayingContainer;
    private ImageView hasCollectorImageView;
    private View buildingTimerContainer;
    private View notAvailableView;
    private PriceView buyPeoplePriceView;
    private PriceView ppsBasePriceView;
    private PriceView ppsDisplayingPriceView;
    private TextView coinsPriceTextView;
    private ImageView buildingImageView;
    private TextView buildingNameTextView;
    private TextView buildingDescriptionTextView;
    private TextView buildingTimerTextView;
    private TextView saleTextView;
    private View saleContainer;

    private View multiplierButton;
    private ImageView multiplierAddImageView;
    private View multiplierCoefficientContainer;
    private TextView multiplierCoefficientTextView;
    private View multiplierBackgroundView;

    private AutoProgressViewController commonAutoprogress;
    private ManualProgressViewController peopleManualprogress;
    private ShopBuildingLevelViewController levelViewController;
    private ShareBuildingViewController sharePanel;

    /**
     * Purchase counts offered by the multiplier button, sorted ascending; rebuilt on every
     * updateView from the keys of the game defaults map.
     */
    private List<Integer> buildingCountMultipliers;

    private SimpleBuildingItemListener listener;
    private Building building;

    private Animation buyButtonsContainerShowAnim;
    private Animation buttonsHideAnim;
    private Animation sharePanelShowAnim;
    private Animation sharePanelHideAnim;

    private boolean showMultiplier = true;
    /**
     * Number of upgrades bought per click and used for every price lookup; 0 means not chosen yet,
     * and resetBuildingCountMultiplier then takes the building's own upgrades count.
     */
    private int buildingCountMultiplier;

    public ShopBuildingSimpleItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The symbols object is a copy, so it must be written back with setDecimalFormatSymbols
        // for the space separator to take effect.
        final DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    public SimpleBuildingItemListener getListener() {
        return listener;
    }

    public void setListener(SimpleBuildingItemListener listener) {
        this.listener = listener;
    }

    public Building getBuilding() {
        return building;
    }

    /**
     * Compares by reference, so passing the same Building object again only refreshes the changing
     * parts, while a different object also redraws picture, level, name, description and the
     * progress bar.
     */
    public void setBuilding(Building building) {
        boolean buildingChanged = (this.building != building);
        this.building = building;

        // The share panel is null until inflation has finished, so it is only updated when it
        // exists.
        if  (sharePanel != null) {
            sharePanel.setBuilding(building);
        }

        updateView(buildingChanged);
    }

    /**
     * Forwards the share request with the building shown at that moment, then closes the panel
     * whether or not a listener is set.
     */
    private ShareBuildingViewController.ShareRequestListener shareRequestListener =
            new ShareBuildingViewController.ShareRequestListener() {
                @Override
                public void onVkShareRequest() {
                    if (listener != null) {
                        listener.onShareBuildingByVK(getBuilding());
                    }
                    hideSharePanel();
                }
            };

    private void showSharePanel() {
        sharePanel.updateView();
        sharePanel.clearAnimation();
        sharePanel.setVisibility(VISIBLE);
        sharePanel.startAnimation(sharePanelShowAnim);
    }

    /**
     * The panel is set GONE before the hide animation starts, so the animation plays on a view
     * that is no longer laid out.
     */
    private void hideSharePanel() {
        sharePanel.clearAnimation();
        sharePanel.setVisibility(GONE);
        sharePanel.startAnimation(sharePanelHideAnim);
    }

    /**
     * Hides the multiplier controls so the count cannot change during the purchase. While an
     * upgrade is running the stars purchase happens at once; otherwise the auto-progress bar is
     * shown, and the purchase itself is made later in mCommonProgressListener.onStartHiding.
     */
    private void processBuyForCrystal() {
        multiplierButton.setVisibility(INVISIBLE);
        multiplierAddImageView.setVisibility(INVISIBLE);

        if (building.isUpgrading()) {
            Manager.getGameManager().buyUpgradeForBuildingByStars(building, buildingCountMultiplier);
        } else {
            commonAutoprogress.showAutoProgress();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor none of the views or resources are looked up, so every field stays
        // null there.
        if (!isInEditMode()) {
            buyButtonsContainer = findViewById(R.id.layout_shop_building_item_simple_buy_buttons_container);
            buyPeopleButton = findViewById(R.id.layout_shop_building_item_simple_buy_people_button);
            buyCoinsButton = findViewById(R.id.layout_shop_building_item_simple_buy_coins_button);

            buyPeopleButton.setOnClickListener(buttonsClickListener);
            buyCoinsButton.setOnClickListener(buttonsClickListener);

            openShareButton = findViewById(R.id.layout_shop_building_item_simple_open_share_button);
            openShareButton.setOnClickListener(buttonsClickListener);

            ppsBaseContainer = findViewById(R.id.layout_shop_building_item_simple_pps_base_price_view);
            ppsDisplayingContainer = findViewById(R.id.layout_shop_building_item_simple_pps_displaying_price_view);
            hasCollectorImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_has_collector_image_view);
            levelViewController = (ShopBuildingLevelViewController) findViewById(R.id.layout_building_shop_item_level_view_controller);
            buildingNameTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_name_text);
            buildingDescriptionTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_description_text);
            buildingTimerContainer = findViewById(R.id.layout_shop_building_item_simple_timer_container);
            buildingTimerTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_timer_text);
            // Same view id as buyPeopleButton, so the button and its price display are one view
            // held under two types; the same holds for the two pps fields below.
            buyPeoplePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_buy_people_button);
            ppsBasePriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_pps_base_price_view);
            ppsDisplayingPriceView = (PriceView) findViewById(R.id.layout_shop_building_item_simple_pps_displaying_price_view);
            coinsPriceTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_coins_price_text);
            buildingImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_building_image);
            commonAutoprogress = (AutoProgressViewController) findViewById(R.id.layout_shop_building_item_simple_common_autoprogress);
            commonAutoprogress.setAnimateListener(mCommonProgressListener);
            peopleManualprogress = (ManualProgressViewController) findViewById(R.id.layout_shop_building_item_simple_people_manual_progress);
            peopleManualprogress.setAnimateListener(mPeopleProgressListener);
            sharePanel = (ShareBuildingViewController) findViewById(R.id.layout_shop_building_item_simple_share_panel);
            sharePanel.setShareRequestListener(shareRequestListener);
            sharePanel.setVisibility(GONE);

            buyButtonsContainerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            sharePanelShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.build_share_show);
            sharePanelHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.build_share_hide);


            multiplierBackgroundView = findViewById(R.id.layout_shop_building_item_simple_multiplier_bg);
            multiplierAddImageView = (ImageView) findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_plus);
            multiplierCoefficientContainer = findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_container);
            multiplierCoefficientTextView = (TextView) findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_text);
            multiplierButton = findViewById(R.id.layout_shop_building_item_simple_multiplier_coefficient_button);
            multiplierButton.setOnClickListener(buttonsClickListener);

            saleTextView = (TextView) findViewById(R.id.layout_shop_building_sale_item_count);

            saleContainer = findViewById(R.id.layout_shop_building_item_simple_sale_crystal_container);
            notAvailableView = findViewById(R.id.layout_shop_building_item_simple_not_available_text);

            // Compares the screen width in pixels with a dimension resource; a screen narrower
            // than that minimum sets the flag to false.
            showMultiplier = (getResources().getDisplayMetrics().widthPixels >=
                    getResources().getDimensionPixelSize(R.dimen.building_shop_show_multiplier_min_width));
        }
    }

    /**
     * The order matters: resetBuildingCountMultiplier must run before drawBuyElements, because the
     * buy buttons read the multiplier and the sorted list it builds.
     * updateBuildingsCountMultiplier, called from drawBuyElements, also sets the timer container
     * visibility last, so its choice overrides the one made in setUpgradeTime.
     */
    private void updateView(boolean isChanged) {
        if (isChanged) {
            drawBuilding();
            drawLevel();
            writeBuildingName();
            writeBuildingDescription();
        }

        if (sharePanel != null) {
            sharePanel.updateView();
        }

        setUpgradeTime();
        drawCollector();
        drawStatBars();
        resetBuildingCountMultiplier();
        drawBuyElements();
        if (isChanged) {
            drawManualProgress();
        }
    }

    /**
     * Clears the old image first, then looks up a drawable by name at runtime. A building whose
     * visual name is "Farm" uses "shop_farm" once built, or "shop_farm_blank" at level 0. An id of
     * 0 from getIdentifier means no such drawable.
     */
    private void drawBuilding() {
        buildingImageView.setImageDrawable(null);

        String buildingName;
        if (building.getLevel() > 0) {
            buildingName = String.format("shop_%s", building.getVisualName().toLowerCase());
        } else {
            buildingName = String.format("shop_%s_blank", building.getVisualName().toLowerCase());
        }

        int imageId = getContext().getResources().getIdentifier(
                buildingName, "drawable", getContext().getPackageName());

        buildingImageView.setImageResource(imageId);
    }

    private void drawLevel() {
        levelViewController.setCurrentLevel(building.getLevel());
    }

    /**
     * Uses the lowercased visual name as a string resource key; when no such resource exists, the
     * key itself is shown as the name.
     */
    private void writeBuildingName() {
        String buildingName = building.getVisualName().toLowerCase();
        int textId = getContext().getResources().getIdentifier(
                buildingName, "string", getContext().getPackageName());
        if (textId == 0) {
            buildingNameTextView.setText(buildingName);
        } else {
            buildingNameTextView.setText(textId);
        }
    }

    /**
     * Same lookup as the name, with a "_desc" suffix added to the key, and the same fallback to
     * the raw key.
     */
    private void writeBuildingDescription() {
        String buildingName = String.format("%s_desc", building.getVisualName().toLowerCase());
        int textId = getContext().getResources().getIdentifier(
                buildingName, "string", getContext().getPackageName());

        if (textId == 0) {
            buildingDescriptionTextView.setText(buildingName);
        } else {
            buildingDescriptionTextView.setText(textId);
        }
    }

    private void setUpgradeTime() {
        // Kind 2 hides the timer; the visibility set here is later replaced by
        // updateBuildingsCountMultiplier during updateView.
        if (building.getKind() == 2) {
            buildingTimerContainer.setVisibility(INVISIBLE);
        } else {
            buildingTimerContainer.setVisibility(VISIBLE);
        }

        Common.PeopleStructure struct = Common.parsePeople(building.getBaseUpgradePrice(), false);

        // The base upgrade time is only written when the parsed base price is not zero, so a free
        // upgrade leaves the previous text in place.
        if (struct.getValue() != 0 || struct.getMultiplier() != 0) {
            buildingTimerTextView.setText(generateTimeText(building.getBaseUpgradeTime()));
        }
    }

    /**
     * Turns milliseconds into hh:mm:ss. For 3,723,000 ms the totals are h=1, m=62 and s=3723;
     * taking off whole minutes leaves s=3 and taking off whole hours leaves m=2, giving
     * "01:02:03". Hours are not wrapped at 24.
     */
    private String generateTimeText(long time) {
        String timeText;//hh:mm:ss
        long h = time / (60 * 60 * 1000);
        long m = time / (60 * 1000);
        long s = time / 1000;

        s -= m * 60;
        m -= h * 60;

        timeText = String.format("%02d:%02d:%02d", h, m, s);
        return timeText;
    }

    /**
     * Same split as generateTimeText, but the hours field is dropped when it is zero: 125,000 ms
     * gives m=2, s=5 and so "02:05".
     */
    private String generateTimerText(long time) {
        String timeText;//mm:ss or hh:mm:ss
        long h = time / (60 * 60 * 1000);
        long m = time / (60 * 1000);
        long s = time / 1000;

        s -= m * 60;
        m -= h * 60;

        if (h == 0) {
            timeText = String.format("%02d:%02d", m, s);
        } else {
            timeText = String.format("%02d:%02d:%02d", h, m, s);
        }

        return timeText;
    }

    private void drawCollector() {
        // The collector icon appears only for a built building (level above 0) that has a
        // collector; kind 0 uses the coins icon, kind 1 the crystals icon, and any other kind
        // hides it.
        if (building.getCollector() != null && (building.getLevel() > 0)) {
            int imageId = 0;
            switch (building.getCollector().getKind()) {
                case 0: {
                    imageId = R.drawable.click_coins;
                }
                break;
                case 1: {
                    imageId = R.drawable.click_crystals;
                }
                break;
            }
            if (imageId == 0) {
                hasCollectorImageView.setImageResource(0);
                hasCollectorImageView.setVisibility(INVISIBLE);
            } else {
                hasCollectorImageView.setImageResource(imageId);
                hasCollectorImageView.setVisibility(VISIBLE);
            }
        } else {
            hasCollectorImageView.setImageResource(0);
            hasCollectorImageView.setVisibility(INVISIBLE);
        }
    }

    private void drawStatBars() {
        drawBaseCps();
        drawPowerupCps();
    }

    private void drawBaseCps() {
        Common.PeopleStructure currentBaseCps = Common.parsePeople(building.getPeoplePerSecond(), false);
        ppsBasePriceView.setPeopleStructure(currentBaseCps);

        ppsBaseContainer.setVisibility(VISIBLE);
    }

    /**
     * The second income figure is shown only when the displayed value (with bonuses) differs from
     * the base one in either value or multiplier; when both are equal it is removed from the
     * layout.
     */
    private void drawPowerupCps() {
        Common.PeopleStructure currentbaseCps = Common.parsePeople(building.getPeoplePerSecond(), false);
        Common.PeopleStructure currentPowerupCps = Common.parsePeople(building.getDisplayingPPS(), false);

        if (currentbaseCps.getValue() == currentPowerupCps.getValue() &&
                currentbaseCps.getMultiplier() == currentPowerupCps.getMultiplier()) {
            ppsDisplayingContainer.setVisibility(GONE);
        } else {
            ppsDisplayingContainer.setVisibility(VISIBLE);

            ppsDisplayingPriceView.setPeopleStructure(currentPowerupCps);
        }
    }

    /**
     * Availability decides everything here: an unavailable building shows the notice and hides
     * both buy buttons and the multiplier controls.
     */
    private void drawBuyElements() {
        boolean isAvailable = building.isAvailable();

        setNotAvailableMessage(!isAvailable);
        drawBuyPeopleButton(isAvailable);
        drawBuyCoinsButton(isAvailable);
        updateBuildingsCountMultiplier(isAvailable);
    }

    private void setNotAvailableMessage(boolean isNotAvailable) {
        notAvailableView.setVisibility(isNotAvailable ? VISIBLE : GONE);
    }

    /**
     * A zero price hides the button. While an upgrade runs, the button stays visible but its
     * background and text colour are not changed. Otherwise the player's total people is compared
     * with the price for the current count, and the button is drawn inactive with dimmed text when
     * the total is smaller.
     */
    private void drawBuyPeopleButton(boolean isEnabled) {
        if (isEnabled) {
            buyPeopleButton.setVisibility(VISIBLE);
            Common.PeopleStructure price = Common.parsePeople(building.getUpgradePrice(buildingCountMultiplier), false);
            buyPeoplePriceView.setPeopleStructure(price);

            if (price.getValue() == 0 && price.getMultiplier() == 0) {
                buyPeopleButton.setVisibility(INVISIBLE);
            } else {
                if(!building.isUpgrading()) {
                    buyPeopleButton.setVisibility(VISIBLE);

                    Common.PeopleStructure total = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);

                    if (total.compareTo(price) < 0) {
                        buyPeopleButton.setBackgroundResource(R.drawable.button_inactive);
                        buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_list_item_desc));
                    } else {
                        buyPeopleButton.setBackgroundResource(R.drawable.button_active);
                        buyPeoplePriceView.getValueTextView().setTextColor(getResources().getColor(R.color.text_default));
                    }
                }
            }
        } else {
            buyPeopleButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * A star price of 0 removes the stars button. The sale badge shows the undiscounted price only
     * when it is higher than the current price and no upgrade is running.
     */
    private void drawBuyCoinsButton(boolean isEnabled) {
        if (isEnabled) {
            buyCoinsButton.setVisibility(VISIBLE);
            int starPrice = building.getStarsPrice(buildingCountMultiplier);

            if (starPrice == 0) {
                buyCoinsButton.setVisibility(GONE);
                saleContainer.setVisibility(INVISIBLE);
            } else {
                int starPriceWithoutSale = building.getStarsPriceWithoutSale(buildingCountMultiplier);
                if (starPrice < starPriceWithoutSale && !building.isUpgrading()) {
                    saleContainer.setVisibility(VISIBLE);
                    saleTextView.setText(Integer.toString(starPriceWithoutSale));
                } else {
                    saleContainer.setVisibility(INVISIBLE);
                }

                coinsPriceTextView.setText(decimalFormater.format(starPrice));
                buyCoinsButton.setVisibility(VISIBLE);
            }
        } else {
            buyCoinsButton.setVisibility(INVISIBLE);
            saleContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * Progress is the part of the upgrade time already spent. With 30,000 ms left of 120,000 ms, k
     * is 0.25, then 0.75, then 75. getTimeToUpgrade needs a cast to long, so the division is done
     * in floating point.
     */
    private void drawManualProgress() {
        if (building.isUpgrading()) {
            double k = building.getTimeToUpgrade() / building.getBaseUpgradeTime();
            k = 1 - k;
            int updateCoefficient = (int) (k * 100);

            // The first call starts the progress animation on a hidden bar; later calls only move
            // the value of a bar that is already visible.
            if (peopleManualprogress.getVisibility() != VISIBLE) {
                peopleManualprogress.startProgress(updateCoefficient, generateTimerText((long) building.getTimeToUpgrade()));
            } else {
                peopleManualprogress.setValue(updateCoefficient, generateTimerText((long) building.getTimeToUpgrade()), false);
            }
        }
    }

    /**
     * Runs on every updateView but only replaces a count that is 0 or below, so a count the player
     * chose survives refreshes until reset sets it back to 0.
     */
    private void resetBuildingCountMultiplier() {
        if (buildingCountMultiplier <= 0) {
            buildingCountMultiplier = building.getBuildingUpgradesCount();
        }

        Set<Integer> multipliers = Manager.getGameDefaults().getBuildingsPurchaseCountMultipliers().keySet();
        List<Integer> mul = new ArrayList<>(multipliers);
        Collections.sort(mul);
        this.buildingCountMultipliers = mul;
    }

    /**
     * The smallest count is treated as the default and drawn with the normal background and plus
     * icon; any larger count gets the highlighted colour and red icon. This needs the defaults map
     * to have at least one key.
     */
    private void updateBuildingsCountMultiplier(boolean isEnabled) {
        if (buildingCountMultipliers.get(0).equals(buildingCountMultiplier)) {
            multiplierBackgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.multiplier_bg_default));
            multiplierAddImageView.setImageResource(R.drawable.multiplier_add);
        } else {
            multiplierBackgroundView.setBackgroundColor(getContext().getResources().getColor(R.color.multiplier_bg_multiplied));
            multiplierAddImageView.setImageResource(R.drawable.multiplier_add_red);
        }

        multiplierCoefficientTextView.setText(Integer.toString(buildingCountMultiplier));

        // While upgrading, the count stays visible but cannot be changed; an unavailable building
        // hides all multiplier views and the timer.
        if (building.isUpgrading()) {
            multiplierButton.setVisibility(INVISIBLE);
            multiplierAddImageView.setVisibility(INVISIBLE);
            multiplierCoefficientContainer.setVisibility(VISIBLE);
            buildingTimerContainer.setVisibility(VISIBLE);
        } else if (!building.isUpgrading() && !isEnabled) {
            multiplierButton.setVisibility(INVISIBLE);
            multiplierAddImageView.setVisibility(INVISIBLE);
            multiplierCoefficientContainer.setVisibility(INVISIBLE);
            buildingTimerContainer.setVisibility(INVISIBLE);
        } else {
            multiplierButton.setVisibility(VISIBLE);
            multiplierAddImageView.setVisibility(VISIBLE);
            multiplierCoefficientContainer.setVisibility(VISIBLE);
            buildingTimerContainer.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener buttonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == buyPeopleButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                // The list only redraws after a successful purchase; a failure leaves the row
                // unchanged.
                Manager.getGameManager().buyUpgradeForBuilding(building, buildingCountMultiplier, new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        drawManualProgress();
                        drawBuyElements();
                    }

                    @Override
                    public void onFail(Exception exception) {

                    }
                });
            } else if (v == buyCoinsButton) {
                // When the player has fewer stars than needed, the star shop alert is opened with
                // the shortfall (a price of 50 and 20 stars asks for 30), and the purchase goes on
                // only if that alert reports success.
                if (Manager.getGameState().getStars() < building.getStarsPrice(buildingCountMultiplier)) {
                    Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(building.getStarsPrice(buildingCountMultiplier) - Manager.getGameState().getStars(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            processBuyForCrystal();
                        }

                        @Override
                        public void onFail(Exception exception) {
                        }
                    });
                } else {
                    processBuyForCrystal();
                }
            } else if (v == openShareButton) {
                // An unbuilt building can never open the share panel; otherwise the button toggles
                // it open or closed.
                if (building.getLevel() <= 0) {
                    sharePanel.setVisibility(GONE);
                } else if (sharePanel.getVisibility() == VISIBLE) {
                    hideSharePanel();
                } else {
                    showSharePanel();
                }
            } else if (v == multiplierButton) {
                // Moves to the next larger count and wraps around: with [1, 10, 100] and 100
                // selected, the index goes from 2 to 3 % 3 = 0, giving 1. A count missing from the
                // list gives index -1, so the first entry is chosen.
                int currentPosition = -1;
                for (int i = 0; i< buildingCountMultipliers.size(); i++) {
                    if (buildingCountMultipliers.get(i).equals(buildingCountMultiplier)) {
                        currentPosition = i;
                        break;
                    }
                }

                currentPosition = (currentPosition + 1) % buildingCountMultipliers.size();
                buildingCountMultiplier = buildingCountMultipliers.get(currentPosition);

                drawBuyElements();
            }
        }
    };

    /**
     * Drives the deferred stars purchase: the buy buttons fade out while the auto-progress bar
     * appears, and when the bar starts hiding they fade back in, a sound plays and the stars
     * upgrade is bought with the current count.
     */
    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener =
            new AutoProgressViewController.AutoProgressAnimateListener() {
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
                    SoundPlayer.getPlayer().playSound(R.raw.effect_bank_collect);
                    buyButtonsContainer.clearAnimation();
                    buyButtonsContainer.setVisibility(VISIBLE);
                    buyButtonsContainer.startAnimation(buyButtonsContainerShowAnim);
                    Manager.getGameManager().buyUpgradeForBuildingByStars(building, buildingCountMultiplier);
                }

                @Override
                public void onHided() {

                }
            };

    /**
     * Hides the people buy button as soon as the manual upgrade progress bar starts to appear.
     */
    private ManualProgressViewController.ManualProgressAnimateListener mPeopleProgressListener =
            new ManualProgressViewController.ManualProgressAnimateListener() {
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

    /**
     * Called once per second by the owner. An idle building gets a full refresh without the parts
     * tied to a building change; an upgrading one only moves its progress bar and timer.
     */
    public void onSecondTick() {
        if (!building.isUpgrading()) {
            updateView(false);
        } else {
            drawManualProgress();
        }
    }

    public void onPeopleTotalUpdated() {

    }

    /**
     * Clears the building and sets the count back to 0, so the next setBuilding counts as a change
     * and takes the new building's own upgrades count.
     */
    public void reset() {
        building = null;
        commonAutoprogress.reset();
        levelViewController.reset();
        peopleManualprogress.reset();
        buyButtonsContainer.setVisibility(VISIBLE);
        saleContainer.setVisibility(INVISIBLE);
        multiplierButton.setVisibility(VISIBLE);
        multiplierAddImageView.setVisibility(VISIBLE);
        sharePanel.setVisibility(GONE);
        this.buildingCountMultiplier = 0;
    }

    /**
     * Ignores completions for other buildings. A visible progress bar is filled to 100 with the
     * finishing flag set, then the whole row is redrawn as if the building had changed, and the
     * multiplier controls hidden during the purchase are shown again.
     */
    public void onBuildingDone(int buildingId) {
        if (building.getIdentifier() == buildingId) {
            if (peopleManualprogress.getVisibility() == VISIBLE) {
                peopleManualprogress.setValue(100, generateTimerText((long) building.getTimeToUpgrade()), true);
            }
            updateView(true);
            multiplierAddImageView.setVisibility(VISIBLE);
            multiplierButton.setVisibility(VISIBLE);
        }
    }
}
