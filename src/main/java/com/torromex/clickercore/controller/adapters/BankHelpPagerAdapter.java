/*
 * Shows three pages of bank help text in a ViewPager, looking each string up by a generated
 * resource name. Page views are recycled through a queue: destroyItem parks a holder and
 * instantiateItem reuses one before inflating a new layout.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

public class BankHelpPagerAdapter extends PagerAdapter {

    /**
     * Holders of pages removed from the pager, waiting to be reused.
     */
    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<>();

    public BankHelpPagerAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        HelpViewHolder helpHolder = mInstantiatedViews.poll();

        if (helpHolder == null) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            helpHolder = new HelpViewHolder(inflater.inflate(R.layout.layout_bank_help_item_text, container, false));
        }

        // Example: position 0 looks up "shop_bank_tip_1". When no such string exists the id is 0
        // and the text is left unchanged, so a reused view keeps its previous page's text.
        int resourceId = getTextIdByPos(helpHolder.itemView.getContext(), position);

        if (resourceId != 0) {
            helpHolder.helpText.setText(resourceId);
        }

        container.addView(helpHolder.itemView);

        return helpHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Relies on the holder having tagged its own view in the HelpViewHolder constructor.
        HelpViewHolder helpHolder = (HelpViewHolder) ((View) object).getTag();

        mInstantiatedViews.add(helpHolder);
        container.removeView(helpHolder.itemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its item view itself, as returned by instantiateItem.
        return view.equals(object);
    }

    private static class HelpViewHolder {

        public View itemView;
        public TextView helpText;

        public HelpViewHolder(View itemView) {
            this.itemView = itemView;

            helpText = (TextView) itemView.findViewById(R.id.help_text);
            this.itemView.setTag(this);
        }

    }

    private int getTextIdByPos(Context context, int position) {
        // Locale.ENGLISH keeps the number in ASCII digits whatever the device locale, so the
        // resource name always matches.
        String stringName = String.format(Locale.ENGLISH, "shop_bank_tip_%d", position + 1);
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

}
