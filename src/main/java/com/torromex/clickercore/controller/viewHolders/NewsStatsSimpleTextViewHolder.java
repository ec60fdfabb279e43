/*
 * Binds a plain text news entry into a list row, showing its message and a formatted timestamp.
 * setNews stores the entry and redraws at once, and updateView skips drawing while no entry is
 * set. A click callback object and a listener holder are kept alongside, with HolderListener as
 * the callback type.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsStatsSimpleTextViewHolder extends RecyclerView.ViewHolder {
    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";

    /*
     * Fields
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);

    /*
     * Members
     */
    private HolderListener listener;
    private SimpleTextNews news;

    /*
     * Services
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (listener != null) {
                listener.onSimpleHolderClicked(NewsStatsSimpleTextViewHolder.this);
            }
        }
    };

    /*
     * Views
     */
    private TextView messageTextView;
    private TextView dateText;

    // public methods
    public HolderListener getListener() {
        return listener;
    }

    public void setListener(HolderListener listener) {
        this.listener = listener;
    }

    public SimpleTextNews getNews() {
        return news;
    }

    public void setNews(SimpleTextNews news) {
        this.news = news;
        updateView();
    }


    public NewsStatsSimpleTextViewHolder(View itemView) {
        super(itemView);

        messageTextView = (TextView) itemView.findViewById(R.id.news_simple_text_message);
        dateText = (TextView) itemView.findViewById(R.id.news_simple_text_date);
    }

    /**
     * With no entry assigned, the row keeps whatever text it showed before.
     */
    public void updateView() {
        if (news != null) {
            updateText();
            updateDate();
        }
    }

    private void updateText() {
        messageTextView.setText(news.getTextString());
    }

    /**
     * getDate is passed to the Date(long) constructor, so it is read as milliseconds since the
     * epoch and shown in the device's default time zone.
     */
    private void updateDate() {
        Date date = new Date(news.getDate());
        dateText.setText(DATE_FORMAT.format(date));
    }

    /**
     * The callback's method receives the holder itself, so the receiver can read the entry through
     * getNews.
     */
    public static interface HolderListener {
        public void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder item);
    }
}
