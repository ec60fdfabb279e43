/*
 * Shows the meta state's news in a RecyclerView, with one of two row layouts per item chosen by
 * its news kind, and swaps in an empty-state view when there are no news. updateNews reloads the
 * list, marks all news read through the meta manager, refreshes rows and sets visibility. The
 * constructor calls it right after attaching the adapter. Taps on simple text rows pass through an
 * internal holder listener to the outer Listener; league rows have no click path here.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.NewsStatsLeagueViewHolder;
import com.torromex.clickercore.controller.viewHolders.NewsStatsSimpleTextViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;

import java.util.List;

public class NewsStatsRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * Row view types returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ENUM_ITEM_TYPE_LEAGUE = 0;
    private static final int ENUM_ITEM_TYPE_TEXT = 1;


    private RecyclerView recyclerView;
    private View emptyStateView;
    private List<News> allNews;
    private Listener listener;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public NewsStatsRecyclerAdapter(RecyclerView recyclerView, View emptyView){
        this.recyclerView = recyclerView;
        this.emptyStateView = emptyView;
        this.recyclerView.setAdapter(this);
        // Runs after every field is set, since updateNews uses both views and the adapter is
        // already attached.
        updateNews();
    }

    public void updateNews() {
        this.allNews = Manager.getMetaState().getAllNews();
        // Each refresh also marks every news item as read, so calling updateNews has that side
        // effect.
        Manager.getMetaManager().allNewsRead();
        notifyDataSetChanged();

        // Checked after the list is replaced, so the count reflects the new news: zero hides the
        // list and shows the empty view.
        if (getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case ENUM_ITEM_TYPE_LEAGUE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_league, parent, false);
                holder = new NewsStatsLeagueViewHolder(view);
                break;
            case ENUM_ITEM_TYPE_TEXT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_simple_text, parent, false);
                NewsStatsSimpleTextViewHolder simpleTextViewHolder = new NewsStatsSimpleTextViewHolder(view);
                // Only text rows get a click listener; league holders are created without one.
                simpleTextViewHolder.setListener(simpleTextViewHoldersListener);
                holder = simpleTextViewHolder;
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NewsStatsLeagueViewHolder newsStatsLeagueViewHolder;
        NewsStatsSimpleTextViewHolder newsStatsSimpleTextViewHolder;

        switch (getItemViewType(position)){
            case ENUM_ITEM_TYPE_LEAGUE:
                newsStatsLeagueViewHolder = (NewsStatsLeagueViewHolder)holder;
                // The cast relies on kind 0 news being LeagueNews objects, as mapped in
                // getItemViewType.
                newsStatsLeagueViewHolder.setNews((LeagueNews) allNews.get(position));
                break;
            case ENUM_ITEM_TYPE_TEXT:
                newsStatsSimpleTextViewHolder = (NewsStatsSimpleTextViewHolder)holder;
                newsStatsSimpleTextViewHolder.setNews((SimpleTextNews) allNews.get(position));
                break;
        }

    }

    @Override
    public int getItemCount() {
        // Returns zero while no list has been loaded.
        return allNews == null ? 0 : allNews.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Kinds other than 0 and 1 keep this league default, so only the two constants ever reach
        // onCreateViewHolder.
        int viewType = ENUM_ITEM_TYPE_LEAGUE;

        // News kind 0 - league news, 1 - simple text news
        switch (allNews.get(position).getKind()) {
            case 0:
                viewType = ENUM_ITEM_TYPE_LEAGUE;
                break;
            case 1:
                viewType = ENUM_ITEM_TYPE_TEXT;
                break;

        }

        return viewType;
    }

    private NewsStatsSimpleTextViewHolder.HolderListener simpleTextViewHoldersListener = new NewsStatsSimpleTextViewHolder.HolderListener() {
        @Override
        public void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder holder) {
            // The holder or its news can be null, so the outer listener gets only a real
            // SimpleTextNews.
            if (listener != null && holder != null && holder.getNews() != null) {
                listener.openSimpleTextNews(holder.getNews());
            }
        }
    };

    public interface Listener {
        void openSimpleTextNews(SimpleTextNews simpleTextNews);
    }
}
