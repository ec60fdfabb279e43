/*
 * A statistic row whose value is plain text. It extends the base row, which finds the description
 * text, then finds its own info text, available through getInfoText once inflation is done.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class TextStatisticView extends BaseStatisticView {
	
	private TextView infoText;
	public TextView getInfoText() {
	    return infoText;
    }
    
	public TextStatisticView(Context context) {
	    this(context, null);
    }
	
    public TextStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStatisticView(Context context, AttributeSet attrs, int defStyle) {
        super (context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
	    // super runs first, so both text views are set by the time inflation ends.
	    infoText = (TextView) findViewById(R.id.statistic_info_text);
    }
}
