/*
 * Shows a count held as a value and a power-of-ten multiplier in a text view found among its
 * inflated children. setValue wraps the numbers in a Common.PeopleStructure. setPeopleStructure
 * stores it only when it is a different object, clears the cached value and redraws. updateView
 * expands the value to a double and formats it with Common.coolPeopleString.
 */
package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class PriceView extends LinearLayout {

    /**
     * Shared by all instances and built for the default locale. The static block replaces its
     * grouping separator with a space.
     */
    private static DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    static {
        DecimalFormatSymbols decimalFormatSymbol = decimalFormater.getDecimalFormatSymbols();
        decimalFormatSymbol.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(decimalFormatSymbol);
    }

    private static final int MIN_COUNTER_STAGE = 0;
    private static final int MAX_COUNTER_STAGE = 10 * 9 + 7;
    
    private TextView valueTextView;
    private ImageView multiplierImage;

    public TextView getValueTextView() {
        return valueTextView;
    }

    private Common.PeopleStructure peopleStructure;
    /**
     * Cache of the last displayed value, used by updateView to skip redundant text updates. null
     * means nothing is cached.
     */
    private Integer mCurrentCpsValue;
    private Integer mCurrentCpsMultiplier;

    public Common.PeopleStructure getPeopleStructure() {
        return peopleStructure;
    }

    public void setPeopleStructure(Common.PeopleStructure peopleStructure) {
        // The check compares references, so passing the same object again does not redraw even if
        // its contents changed.
        if (this.peopleStructure != peopleStructure) {
            this.peopleStructure = peopleStructure;
            mCurrentCpsValue = null;
            mCurrentCpsMultiplier = null;

            updateView();
        }
    }

    public void setValue(int value) {
        this.setValue(value, 0);
    }

    public void setValue(int value, int multiplier) {
        Common.PeopleStructure entity = new Common.PeopleStructure(value, multiplier);
        this.setPeopleStructure(entity);
    }

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both child views must exist in the inflated layout. The multiplier image starts hidden
        // and the text starts visible.
        valueTextView = (TextView) findViewById(R.id.price_value_text_view);
        multiplierImage = (ImageView) findViewById(R.id.price_multiplier_image_view);

        valueTextView.setVisibility(VISIBLE);
        multiplierImage.setVisibility(GONE);

        Common.updateMultiplierLine(getContext());
    }

    /**
     * A null structure blanks the text. Otherwise it expands value times 10^multiplier, e.g. value
     * 15 with multiplier 3 becomes 15000.0 before formatting. A multiplier of 0 or below leaves
     * the value as is.
     */
    private void updateView() {
        if(peopleStructure == null) {
            valueTextView.setText("");
        } else if ((mCurrentCpsValue == null || mCurrentCpsValue != peopleStructure.getValue())) {
            double value = peopleStructure.getValue();
            int multiplier = peopleStructure.getMultiplier();

            if (multiplier > 0) {
                value *= Math.pow(10, multiplier);
            }

            valueTextView.setText(Common.coolPeopleString(value));
            mCurrentCpsValue = peopleStructure.getValue();
        }
    }
}
