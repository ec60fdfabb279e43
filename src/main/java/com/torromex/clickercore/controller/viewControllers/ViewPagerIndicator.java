/*
 * A FrameLayout that draws one dot image per page of a ViewPager, plus one highlighted image that
 * slides across the dots as the pager scrolls. setViewPager builds the row of dots and the
 * highlight, and registers the indicator as the pager's page-change listener; in the layout
 * editor, the constructor builds a three-dot preview instead. Positions are left margins: each
 * step is the first dot's measured width plus a fixed gap. Tapping a dot moves the pager to that
 * page.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torromex.clickercore.R;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Dots in page order. A dot's index in this list is its page index, which the click listener
     * relies on.
     */
    private List<View> unselectedIndicators = new ArrayList<>();
    /**
     * The single highlight image. It is created once and moved by changing its left margin.
     */
    private View selectedIndicator;
    /**
     * Drawable resource ids read from styleable indices 1 and 0; each is 0 when the attribute is
     * unset.
     */
    private int selectedIndicatorId;
    private int unselectedIndicatorId;
    private ViewPager viewPager;
    /**
     * Gap in pixels, taken from a dimension resource. itemPadding is half of it, applied to every
     * side of every image.
     */
    private int paddingBetweenItems;
    /**
     * Width of the first dot's drawable. Every dot and the highlight are stepped by it, so all
     * dots are treated as the same size.
     */
    private int itemWidth;
    private int itemPadding;

    private int viewPagerId;

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The pager must already have an adapter, because updateUnselectedIndicators reads its page
     * count.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        updateAll();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray args = context.obtainStyledAttributes(attrs,
                R.styleable.ViewPagerIndicator, defStyleAttr, 0);

        // Indices 0 and 1 follow the attribute order of the ViewPagerIndicator styleable.
        unselectedIndicatorId = args.getResourceId(0, 0);
        selectedIndicatorId = args.getResourceId(1, 0);
        paddingBetweenItems = getResources().getDimensionPixelSize(R.dimen.padding_between_pager_indicators);
        // Padding on both sides of a dot makes its padded width equal to the step. Example: a 20px
        // drawable with a 10px gap gives 5px padding, a 30px image and a 30px step.
        itemPadding = paddingBetweenItems / 2;
        // No pager exists in the editor, so the preview is built here.
        if (isInEditMode())
            updateAll();
    }

    private void updateAll() {
        updateUnselectedIndicators();
        updateSelectedIndicator();
    }

    private void updateUnselectedIndicators() {
        int count;
        // The adapter's page count, or a fixed 3 in the editor.
        if (!isInEditMode())
            count = viewPager.getAdapter().getCount();
        else
            count = 3;

        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            iv.setImageResource(unselectedIndicatorId);
            if (i == 0) {
                // Measured with UNSPECIFIED before padding is set, so itemWidth is only the
                // drawable's intrinsic width.
                iv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemWidth = iv.getMeasuredWidth();
            }

            // Example: width 20 and gap 10 give left margins 0, 30 and 60.
            params.leftMargin = (itemWidth + paddingBetweenItems) * i;
            iv.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            addView(iv);
            unselectedIndicators.add(iv);
            // All dots share one listener, which finds the tapped dot by identity.
            iv.setOnClickListener(onClickListener);
        }
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < unselectedIndicators.size(); i++) {
                if (unselectedIndicators.get(i) == v) {
                    // The current page is left alone; any other page scrolls there smoothly.
                    if (i != viewPager.getCurrentItem())
                        viewPager.setCurrentItem(i, true);

                    break;
                }
            }
        }
    };

    private void updateSelectedIndicator() {
        // The highlight is created only on the first call and reused after that.
        if (selectedIndicator == null) {
            ImageView iv = new ImageView(getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            iv.setLayoutParams(params);
            iv.setImageResource(selectedIndicatorId);
            // Same padding as the dots, so the highlight sits exactly over a dot.
            iv.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            addView(iv);
            selectedIndicator = iv;
        }

        // The editor shows the highlight on page 1. Otherwise the indicator becomes the pager's
        // listener, replacing any listener set the same way.
        if (isInEditMode())
            onPageScrolled(1, 0, 0);
        else
            viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) selectedIndicator.getLayoutParams();
        // Scroll position times the step. Example: width 20, gap 10, position 1, offset 0.5 gives
        // 30 + 15 = 45 (the cast truncates).
        mlp.leftMargin = (int) ((itemWidth + paddingBetweenItems) * position + (itemWidth + paddingBetweenItems) * positionOffset);
        // isInLayout exists only from API 18 on. Below that, layout is always requested; from API
        // 18 on, it is skipped during a layout pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !isInLayout())
            requestLayout();
    }

    /**
     * The highlight is driven only by onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
