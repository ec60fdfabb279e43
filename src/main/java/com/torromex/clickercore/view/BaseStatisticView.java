/*
 * Base layout for a statistic row. After inflation it finds its description text child so that
 * callers can fill it in. Subclasses call super.onFinishInflate before looking up their own value
 * child.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class BaseStatisticView extends LinearLayout {
	
	/**
	 * Returns null until onFinishInflate has run.
	 */
	public TextView getDescriptionText() {
	    return descriptionText;
    }
	
	private TextView descriptionText;
	
	public BaseStatisticView(Context context) {
	    this(context, null);
    }
	
    public BaseStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseStatisticView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
    protected void onFinishInflate() {
	    super.onFinishInflate();
	    
	    descriptionText = (TextView) findViewById(R.id.statistic_description_text);
    }
}
