package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shows one exchange amount or rate as a number. Its child TextView course_value_text_view holds
 * the text; the colour of that text is set from outside.
 */
public class CourseView extends LinearLayout {

    private TextView valueTextView;

    public CourseView(Context context) {
        this(context, null);
    }

    public CourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        valueTextView = (TextView) findViewById(R.id.course_value_text_view);
    }

    /**
     * Shows the value with exactly lengthFractionalPart decimals, digits grouped by a space as in
     * PriceView. For example 1234.5 with 2 shows "1 234.50" in an English locale.
     */
    public void setValue(double value, int lengthFractionalPart) {
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        format.setDecimalFormatSymbols(symbols);
        format.setMinimumFractionDigits(lengthFractionalPart);
        format.setMaximumFractionDigits(lengthFractionalPart);

        valueTextView.setText(format.format(value));
    }
}
