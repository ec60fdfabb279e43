/*
 * Supplies help pages for the sacrifice altar, one per entry of TIP_NUMBERS, each showing a string
 * resource found by name. Removed pages go to a queue and are reused by later pages, and the
 * holder is found again from the view's tag.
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
import java.util.Queue;

public class SacrificeHelpViewPagerAdapter extends PagerAdapter {
    private Queue<HelpViewHolder> mInstantiatedViews = new LinkedList<>();
    /**
     * The array order sets the page order and its length sets the page count, three here.
     */
    private static int[] TIP_NUMBERS = {3, 2, 4};

    @Override
    public int getCount() {
        return TIP_NUMBERS.length;
    }

    private int getTextIdByPos(Context context, int position) {
        // Position 1 gives the name "altar_tips_2", which getIdentifier resolves to a string
        // resource id in this package, or 0 if none has that name.
        String idName = String.format("altar_tips_%d", TIP_NUMBERS[position]);

        return context.getResources().getIdentifier(idName, "string", context.getPackageName());
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        HelpViewHolder helpHolder = mInstantiatedViews.poll();

        if (helpHolder == null) {
            View itemView = LayoutInflater.from(collection.getContext()).inflate(R.layout.layout_bank_help_item_text, collection, false);
            helpHolder = new HelpViewHolder(itemView);
        }

        // The text is set on every bind, so a reused holder never keeps the previous page's tip.
        helpHolder.helpText.setText(getTextIdByPos(helpHolder.itemView.getContext(), position));

        collection.addView(helpHolder.itemView);

        return helpHolder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The tag set in HelpViewHolder's constructor lets the view returned by instantiateItem
        // lead back to its holder.
        HelpViewHolder helpViewHolder = (HelpViewHolder) ((View) object).getTag();
        mInstantiatedViews.add(helpViewHolder);
        container.removeView(helpViewHolder.itemView);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    private static class HelpViewHolder {
        public View itemView;
        public TextView helpText;

        public HelpViewHolder(View itemView) {
            this.itemView = itemView;
            helpText = (TextView) itemView.findViewById(R.id.help_text);
            // Storing the holder as the tag is what destroyItem depends on to recycle the page.
            this.itemView.setTag(this);
        }
    }
}
