/*
 * A buy-or-sell selector button that shows an exchange rate and styles itself as active or
 * inactive. Callers pass everything through setValue, which hands the rate to the embedded course
 * view and then redraws. The active look shows both triangles with a pink label and a highlighted
 * rate. The inactive look hides the triangles and uses white text. In both cases the buy flag
 * picks the button image and the label.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class ExchangerButtonSelectSellBuy extends RelativeLayout {
	
	private CourseView courseView;
	private ImageView triangleUp;
	private ImageView triangleDown;
	private TextView textBuySell;
	private TextView textCourse;
	private ImageView buttonImageView;

	private boolean isActive;
	private boolean isBuy;

	public ExchangerButtonSelectSellBuy(Context context) {
		this(context, null);
	}

	public ExchangerButtonSelectSellBuy(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExchangerButtonSelectSellBuy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		triangleUp = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_triangle_up);
		triangleDown = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_triangle_down);
		textBuySell = (TextView) findViewById(R.id.fragment_exchanger_button_sell_buy_text);
		buttonImageView = (ImageView) findViewById(R.id.fragment_exchanger_button_sell_buy_image);
		courseView = (CourseView) findViewById(R.id.fragment_exchange_button_sell_buy_course);
		textCourse = (TextView) findViewById(R.id.course_value_text_view);
	}

	/**
	 * Always redraws, even when both flags are unchanged, since the rate itself is new.
	 * lengthFractionalPart goes to CourseView untouched. This must only be called after inflation,
	 * because every child reference is set in onFinishInflate.
	 */
	public void setValue(double value, int lengthFractionalPart, boolean isActive, boolean isBuy) {
		courseView.setValue(value, lengthFractionalPart);
		this.isActive = isActive;
		this.isBuy = isBuy;
		updateView();
	}
	
	/**
	 * Each branch sets every styled property: triangle visibility, both text colors, image and
	 * label. The result therefore depends only on the two flags and never on the previous look.
	 */
	private void updateView() {
		if (isActive) {
			triangleUp.setVisibility(VISIBLE);
			triangleDown.setVisibility(VISIBLE);
			textBuySell.setTextColor(getResources().getColor(R.color.exchange_pink));
			textCourse.setTextColor(getResources().getColor(R.color.exchange_rate_now));
			// The buy flag picks between matching active drawables and labels here. The inactive
			// branch below makes the same choice with inactive drawables.
			if (isBuy) {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_buy_active));
				textBuySell.setText(getResources().getString(R.string.buy));
			} else {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_sell_active));
				textBuySell.setText(getResources().getString(R.string.sell));
			}
		} else {
			triangleUp.setVisibility(INVISIBLE);
			triangleDown.setVisibility(INVISIBLE);
			textBuySell.setTextColor(getResources().getColor(R.color.white));
			textCourse.setTextColor(getResources().getColor(R.color.white));
			if (isBuy) {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_buy_inactive));
				textBuySell.setText(getResources().getString(R.string.buy));
			} else {
				buttonImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.exchanger_button_select_sell_inactive));
				textBuySell.setText(getResources().getString(R.string.sell));
			}
		}
	}
}
