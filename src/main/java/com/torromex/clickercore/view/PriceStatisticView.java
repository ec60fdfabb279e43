/*
 * A statistic row whose value is a price view. It reuses the base class lookup of the description
 * text and then finds its own price child, which stays null until inflation finishes.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;

import com.torromex.clickercore.R;
import com.torromex.clickercore.view.misc.PriceView;

public class PriceStatisticView extends BaseStatisticView {
	
	private PriceView infoPrice;
	public PriceView getInfoPrice() {
	    return infoPrice;
    }
    
	public PriceStatisticView(Context context) {
	    this(context, null);
    }
	
    public PriceStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceStatisticView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }
    
    protected void onFinishInflate() {
	    // Calling super first means the description text is also found by the time this row is
	    // ready.
	    super.onFinishInflate();
	    infoPrice = (PriceView) findViewById(R.id.statistic_info_price);
    }

}
