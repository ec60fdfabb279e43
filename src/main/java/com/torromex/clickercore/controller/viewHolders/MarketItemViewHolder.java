/*
 * Shows one shop offer in a list row: a star count, a buy button with the price, an optional sale
 * block, or, for the ad-bonus item picked out by its IAP name, an ad button that alternates with a
 * countdown. setShopItem stores the item and calls updateView, which also records the row type.
 * onSecondTick then refreshes only ad-type rows, so their button and timer follow the ad state
 * from the manager. Both buttons send the same holder to the listener, which reads getShopItem to
 * act on the offer. A null item hides every part of the row.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class MarketItemViewHolder extends RecyclerView.ViewHolder {

	/**
	 * These are the row types, and only the ad type changes what onSecondTick does.
	 */
	private static final int ENUM_ITEM_TYPE_UNDEFINED = 0;
	private static final int ENUM_ITEM_TYPE_DEFAULT = 1;
	private static final int ENUM_ITEM_TYPE_MOPUB = 2;

	/**
	 * A shared formatter for the default locale with a space as the grouping separator, so 12500
	 * is shown as "12 500".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

	static {
		DecimalFormatSymbols decimalFormatSymbols = DECIMAL_FORMAT.getDecimalFormatSymbols();
		decimalFormatSymbols.setGroupingSeparator(' ');

		DECIMAL_FORMAT.setDecimalFormatSymbols(decimalFormatSymbols);
	}

	private TextView countTextView;
	private Button buyButton;
	private View advButton;
	private TextView advTimer;
	private ShopItem shopItem;


	private View saleContainer;
	private View saleMark;
	private TextView saleCountTextView;

	private int itemType = ENUM_ITEM_TYPE_UNDEFINED;

	public interface ShopItemViewHolderListener {

		void onHolderSelected(MarketItemViewHolder holder);
	}

	private ShopItemViewHolderListener listener;

	/**
	 * Shared by the buy and ad buttons: it plays the tap sound and then, if a listener is set,
	 * reports this holder.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()	{

		public void onClick(View v) {
			SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
			if(MarketItemViewHolder.this.listener != null) {
				listener.onHolderSelected(MarketItemViewHolder.this);
			}
		}
	};

	public ShopItemViewHolderListener getListener() {
		return listener;
	}

	public void setListener(ShopItemViewHolderListener listener) {
		this.listener = listener;
	}

	public MarketItemViewHolder(View itemView) {
		super(itemView);

		countTextView = (TextView) itemView.findViewById(R.id.shop_market_item_count);

		buyButton = (Button) itemView.findViewById(R.id.shop_market_item_buy_button);
		buyButton.setOnClickListener(onClickListener);

		advButton = itemView.findViewById(R.id.shop_market_item_adv_buy_button);
		advButton.setOnClickListener(onClickListener);

		advTimer = (TextView) itemView.findViewById(R.id.shop_market_item_adv_timer);

		saleContainer = itemView.findViewById(R.id.shop_market_item_sale_container);
		saleMark = itemView.findViewById(R.id.shop_market_item_sale_mark);
		saleCountTextView = (TextView) itemView.findViewById(R.id.shop_market_sale_item_count);

		SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
	}

	public ShopItem getShopItem() {
		return shopItem;
	}

	public void setShopItem(ShopItem shopItem) {
		this.shopItem = shopItem;

		updateView();
	}

	public void updateView() {
		boolean doubleStars = false;

		if(shopItem == null) {

			itemType = ENUM_ITEM_TYPE_UNDEFINED;

			countTextView.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
			advButton.setVisibility(View.GONE);
			advTimer.setVisibility(View.GONE);

			saleContainer.setVisibility(View.GONE);
			saleMark.setVisibility(View.GONE);
		} else {
			countTextView.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);

			// Calling equals on the literal means a null IAP name takes the default branch instead
			// of throwing.
			if("shop.item.mopub".equals(shopItem.getIapName())) {
				itemType = ENUM_ITEM_TYPE_MOPUB;

				// For the ad item the buy button, made visible just above, is hidden again, and
				// updateMopubViews decides between the ad button and the timer.
				buyButton.setVisibility(View.INVISIBLE);

				updateMopubViews();
			} else {
				itemType = ENUM_ITEM_TYPE_DEFAULT;

				buyButton.setVisibility(View.VISIBLE);
				advButton.setVisibility(View.INVISIBLE);
				advTimer.setVisibility(View.INVISIBLE);
				buyButton.setText(shopItem.getPrice(itemView.getContext()));
            }

			// When a sale is flagged active but has no sale object, neither branch runs, and the
			// count and sale views keep what they showed before.
			if(!shopItem.isSaleActive()) {
				countTextView.setText(DECIMAL_FORMAT.format(shopItem.getStars()));

				saleContainer.setVisibility(View.GONE);
				saleMark.setVisibility(View.GONE);

			} else if(shopItem.getSale() != null) {
				// Worked example: 100 stars with a sale power of 0.5 gives 150 in the main count
				// and the base 100 in the sale text. The int cast drops any fraction of the bonus,
				// so 10 stars at 0.25 gives 12.
				int count = shopItem.getStars() * (doubleStars ? 2 : 1);
				int saleCount = count + ((int) (count * shopItem.getSale().getPower()));

				countTextView.setText(DECIMAL_FORMAT.format(saleCount));
				saleCountTextView.setText(DECIMAL_FORMAT.format(count));

				saleContainer.setVisibility(View.VISIBLE);
				saleMark.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updateMopubViews() {
		if(Manager.getMopubState().isReady()) {
			//время для бонуса прошло - скрываем время, показываем кнопку
			advTimer.setVisibility(View.INVISIBLE);
			advButton.setVisibility(View.VISIBLE);
		} else {
			advButton.setVisibility(View.INVISIBLE);
			advTimer.setVisibility(View.VISIBLE);

			// The time left is in milliseconds; for example, 3725000 becomes 3725 seconds, shown
			// as 01:02:05.
			int seconds = (int) (Manager.getMopubState().getTimeToAdBonus() / 1000);

			// A negative time means the bonus is already due, so the button is shown even though
			// the state does not report ready.
			if(seconds < 0) {
				advButton.setVisibility(View.VISIBLE);
				advTimer.setVisibility(View.INVISIBLE);
			} else {
				int hour = seconds / 3600;
				int min = (seconds % 3600) / 60;
				int sec = seconds % 60;

				advTimer.setText(String.format("%02d:%02d:%02d", hour, min, sec));
			}
		}
	}

	/**
	 * Intended to be called once per second by the owner. Rows for ordinary items ignore it
	 * because nothing in them depends on time.
	 */
	public void onSecondTick() {

		if(itemType == ENUM_ITEM_TYPE_MOPUB) {
			updateMopubViews();
		}
	}

}
