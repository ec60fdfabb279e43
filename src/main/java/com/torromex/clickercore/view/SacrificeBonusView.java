/*
 * One altar upgrade row on a sacrifice screen. It shows the upgrade's image, description, current
 * imaginary bonus and next price, plus an increase button. Pressing the button tells the listener
 * to subtract the price in amulets, raises the upgrade level, reports the level change and
 * refreshes the row. The button is enabled only while the imaginary amulets in sacrifice state
 * cover the next price.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;

public class SacrificeBonusView extends LinearLayout {
	
	/**
	 * Callbacks that let the owning screen keep its amulet count and level totals in step with
	 * this row.
	 */
	public interface SacrificeBonusViewListener {
		void changeAmuletsCount(int delta);
		void changeAmuletImaginaryLevel();
	}
	
	private SacrificeBonusViewListener listener;
	public SacrificeBonusViewListener getListener() {
		return listener;
	}
	public void setListener(SacrificeBonusViewListener listener) {
		this.listener = listener;
	}
	
	private AltarUpgrade altarUpgrade;
	
	public AltarUpgrade getAltarUpgrade() {
		return altarUpgrade;
	}
	
	/**
	 * Must be called after inflation, because prepareView writes to the child views. A null
	 * upgrade leaves the row unchanged.
	 */
	public void setAltarUpgrade(AltarUpgrade altarUpgrade) {
	    this.altarUpgrade = altarUpgrade;
	    
	    prepareView();
    }
	
	private ImageView bonusImage;
	private TextView bonusNameTextView;
	private TextView bonusPercentTextView;
	private TextView bonusPriceTextView;
	
	private View increaseButton;
	
	public SacrificeBonusView(Context context) {
	    this(context, null);
    }
	
	public SacrificeBonusView(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }
	
	public SacrificeBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
    }
	
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		bonusImage = (ImageView) findViewById(R.id.sacrifice_item_image_view);
		bonusNameTextView = (TextView) findViewById(R.id.sacrifice_item_building_name_text_view);
		bonusPercentTextView = (TextView) findViewById(R.id.sacrifice_item_building_percent_text_view);
		bonusPriceTextView = (TextView) findViewById(R.id.sacrifice_item_update_price_text_view);
		
		increaseButton = findViewById(R.id.sacrifice_item_update_button);
		increaseButton.setOnClickListener(clickListener);
	}
	
	private void prepareView() {
	    if (altarUpgrade != null) {
	    	bonusImage.setImageResource(altarUpgrade.getUpgradeImageId(getContext()));
	    	bonusNameTextView.setText(altarUpgrade.getUpgradeDesc(getContext()));
	    	
	    	update();
	    }
	}
	
	/**
	 * Assumes an upgrade has been set. The owner can call this to recheck the button after amulet
	 * counts change elsewhere.
	 */
	public void update() {
	    updateButtons();
	    updateCurrentBonus();
	    updateBonusPrice();
    }
	
	private void updateButtons() {
		// The button is enabled when the amulets are at least the price; for example, 10 amulets
		// against a price of 10 enables it.
		increaseButton.setEnabled(Manager.getSacrificeState().getImaginaryAmulets() >= altarUpgrade.getImaginaryNextLevelAmuletsPrice());
	}
	
	private void updateCurrentBonus() {
	    if (altarUpgrade.getImaginaryLevel() > 0) {
	    	// The power is a fraction shown as a whole percent, so 0.25 becomes "+25%".
	    	bonusPercentTextView.setText(String.format("+%.0f%%", altarUpgrade.getImaginaryUpgradePower() * 100.0));
	    }
	    else {
	    	// Level 0 shows a dash instead of a percentage.
	    	bonusPercentTextView.setText("\u2014");
	    }
    }
	
	private void updateBonusPrice() {
	    bonusPriceTextView.setText(String.format("%d", altarUpgrade.getImaginaryNextLevelAmuletsPrice()));
    }
	
	private void increaseBonus() {
		if (listener != null) {
			// The price is read before the level is raised, so the amount deducted is the price of
			// the level being bought. Reading it afterwards would charge the following level's
			// price.
			listener.changeAmuletsCount(-altarUpgrade.getImaginaryNextLevelAmuletsPrice());
		}
		// The level rises and the row refreshes even when no listener is set; only the two
		// notifications are skipped.
		altarUpgrade.increaseUpgradeLevel();
		if (listener != null) {
			listener.changeAmuletImaginaryLevel();
		}
		update();
	}
	
	private OnClickListener clickListener = new OnClickListener() {
		@Override
	    public void onClick(View v) {
			increaseBonus();
		}
	};
}
