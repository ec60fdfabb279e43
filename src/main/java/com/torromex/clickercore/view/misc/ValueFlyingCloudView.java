/*
 * Floating cloud that shows a People amount by passing it to a child PriceView. onFinishInflate
 * finds the PriceView. setPeople must be called after that, converting the amount with
 * Common.parsePeople (or 0.0 when null). The static inflate builds the view from a layout
 * resource.
 */
package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.People;

public class ValueFlyingCloudView extends RelativeLayout {

    private People people;
    private PriceView countPriceView;

    public People getPeople() {
        return people;
    }

    /**
     * A null argument still updates the child, showing the result of parsing 0.0 instead of
     * leaving the old value.
     */
    public void setPeople(People people) {
        this.people = people;
        if (people == null) {
            countPriceView.setPeopleStructure(Common.parsePeople(0.0, false));
        } else {
            countPriceView.setPeopleStructure(Common.parsePeople(this.people, false));
        }
    }

    /**
     * Calls the inherited View.inflate with no root. It returns null when the layout's root is not
     * this class.
     */
    public static ValueFlyingCloudView inflate(Context context, @LayoutRes int resourceId) {
        View view = inflate(context, resourceId, null);

        return view instanceof ValueFlyingCloudView ? (ValueFlyingCloudView) view : null;
    }

    public ValueFlyingCloudView(Context context) {
        this(context, null);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countPriceView = (PriceView) findViewById(R.id.layout_value_flying_count_price);
    }
}
