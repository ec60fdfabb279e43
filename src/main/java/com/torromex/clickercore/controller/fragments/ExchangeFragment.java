/*
 * Screen for trading the game's dollars against its people currency through the shared exchange
 * manager. onCreateView binds the views, wires the listeners and asks the manager to refresh its
 * rates. onResume, a finished trade and a newer rate all call updateView, which redraws the rates,
 * labels and seek bar. The seek bar picks an amount of dollars, scaled by coefficientSeekBar when
 * the maximum exceeds int range, and updateFromSeekBar shows the matching people amount.
 * isUpdatedView is cleared during each redraw, so listener callbacks fired by programmatic changes
 * are ignored.
 */
package com.torromex.clickercore.controller.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.exchange.ExchangeManager;
import com.torromex.clickercore.view.CourseView;
import com.torromex.clickercore.view.ExchangerButtonSelectSellBuy;

public class ExchangeFragment extends BaseFragment
{
    private final static String LOG_TAG = ExchangeFragment.class.getSimpleName();

    /**
     * Step between the four rate rows, giving rates from 0, 2, 4 and 6 hours ago.
     */
    private final int RATE_HOUR_STEP = 2;
    private final int ONE_HOUR = 1;

    /**
     * Exchange manager from the shared Manager; supplies rates, the dollar balance and the buy and
     * sell operations.
     */
    private ExchangeManager manager;
    private Handler handlerGui;
    private TextView[] ratesTextView;

    private TextView textViewBuySell;
    private RelativeLayout buttonBuySell;
    private TextView buttonBuySellText;

    private SeekBar seekBar;


    private LinearLayout salePanel;
    private CourseView countDollar;
    private CourseView peoplesNow;
    private CourseView averageBoughtDollars;
    private LinearLayout layoutAverageBoughtDollars;
    private CourseView dollars;
    private CourseView peoples;

    private ExchangerButtonSelectSellBuy buttonSelectBuy;
    private ExchangerButtonSelectSellBuy buttonSelectSell;

    /**
     * True in buy mode, false in sell mode; selects which course every calculation and label uses.
     */
    private boolean flagBuy;
    /**
     * Dollars represented by one seek bar step; it is 1 unless the maximum exceeds
     * Integer.MAX_VALUE.
     */
    private double coefficientSeekBar;
    /**
     * False until the first updateView completes and while any redraw runs; every input listener
     * does nothing while it is false.
     */
    private boolean isUpdatedView;

    public ExchangeFragment()
    {
        super();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updateView();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        isUpdatedView = false;
        View view = inflater.inflate(R.layout.fragment_exchange, container, false);

        // Each newly created view starts in buy mode.
        flagBuy = true;

        ratesTextView = new TextView[]{
                (TextView) view.findViewById(R.id.fragment_exchange_text_rate_now),
                (TextView) view.findViewById(R.id.fragment_exchange_text_rate_2hours_ago),
                (TextView) view.findViewById(R.id.fragment_exchange_text_rate_4hours_ago),
                (TextView) view.findViewById(R.id.fragment_exchange_text_rate_6hours_ago)
        };

        textViewBuySell = (TextView) view.findViewById(R.id.fragment_exchange_buy_sell_text);
        buttonBuySell = (RelativeLayout) view.findViewById(R.id.fragment_exchange_button);
        buttonBuySellText = (TextView) view.findViewById(R.id.fragment_exchange_button_text);

        seekBar = (SeekBar) view.findViewById(R.id.fragment_exchange_seekbar);

        salePanel = (LinearLayout) view.findViewById(R.id.fragment_exchange_sale_panel);
        countDollar = (CourseView) view.findViewById(R.id.fragment_exchange_count_dollars);
        peoplesNow = (CourseView) view.findViewById(R.id.fragment_exchange_peoples_now);
        averageBoughtDollars = (CourseView) view.findViewById(R.id.fragment_exchange_average_bought_dollars);
        layoutAverageBoughtDollars = (LinearLayout) view.findViewById(R.id.fragment_exchange_layout_average_bought_dollars);
        dollars = (CourseView) view.findViewById(R.id.fragment_exchange_dollars);
        peoples = (CourseView) view.findViewById(R.id.fragment_exchange_peoples);

        buttonSelectBuy = (ExchangerButtonSelectSellBuy) view.findViewById(R.id.fragment_exchange_button_buy);
        buttonSelectSell = (ExchangerButtonSelectSellBuy) view.findViewById(R.id.fragment_exchange_button_sell);

        manager = Manager.getExchangeManager();

        buttonSelectBuy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Switches to buy mode and redraws only when not already buying, so repeated taps
                // cause no redraw.
                if (isUpdatedView)
                {
                    if (!flagBuy)
                    {
                        flagBuy = true;
                        updateView();
                    }
                }
            }
        });

        buttonSelectSell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isUpdatedView)
                {
                    if (flagBuy)
                    {
                        flagBuy = false;
                        updateView();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Keeps the setProgress call inside updateView from re-entering before the redraw
                // finishes.
                if (isUpdatedView)
                {
                    updateFromSeekBar();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });

        buttonBuySell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isUpdatedView)
                {
                    // Converts seek bar steps back to dollars, e.g. progress 10 with coefficient 2
                    // trades 20 dollars. A zero amount skips both the trade and the redraw.
                    double countDollar = seekBar.getProgress() * coefficientSeekBar;
                    if (countDollar != 0)
                    {
                        if (flagBuy)
                        {
                            manager.buyDollars(new People(countDollar));
                        }
                        else
                        {
                            manager.sellDollars(new People(countDollar));
                        }
                        // Redraws so that the balance and the slider limits reflect the trade.
                        updateView();
                    }
                }
            }
        });


        handlerGui = new Handler();
        // Timestamp taken before the refresh, so the callback redraws only if the manager actually
        // received newer rates.
        final long lastTimeUpdate = manager.getLastTimeUpdates();
        manager = Manager.getExchangeManager();
        manager.updateRate(new Block<Void>()
        {
            @Override
            public void onSuccess(Void object)
            {
                long lastTimeUpdate2 = manager.getLastTimeUpdates();
                if (lastTimeUpdate < lastTimeUpdate2)
                {
                    // Posts to the Handler created above, which is bound to the thread running
                    // onCreateView, so updateView runs there whichever thread delivers onSuccess.
                    handlerGui.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            updateView();
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e)
            {

            }
        });

        return view;
    }

    private void updateView()
    {
        // getString needs the fragment attached, and the asynchronous rate callback may arrive
        // after it has been detached.
        if (isAdded())
        {
            isUpdatedView = false;
            int hour = 0;
            // Fills the four rows with the buy or sell course, following flagBuy, from 0, 2, 4 and
            // 6 hours ago.
            for (TextView rateView : ratesTextView)
            {
                rateView.setText(Double.toString(manager.getCourseHoursAgo(flagBuy, hour)));
                hour += RATE_HOUR_STEP;
            }

            if (flagBuy)
            {
                textViewBuySell.setText(getString(R.string.buy));
                buttonBuySellText.setText(getString(R.string.buy));
                // The third argument is true only for the button matching the current mode; the
                // fourth is true for the buy button in both modes.
                buttonSelectBuy.setValue(manager.getBuyCourse(), 2, true, true);
                buttonSelectSell.setValue(manager.getSellCourse(), 2, false, false);
            }
            else
            {
                textViewBuySell.setText(getString(R.string.sell));
                buttonBuySellText.setText(getString(R.string.sell));
                buttonSelectBuy.setValue(manager.getBuyCourse(), 2, false, true);
                buttonSelectSell.setValue(manager.getSellCourse(), 2, true, false);
            }

            countDollar.setValue(manager.getDollars(), 0);

            // Resets the slider to half of the new maximum, e.g. a maximum of 20 gives progress
            // 10, then shows that amount's dollar and people values.
            updateMaxSeekBar();
            seekBar.setProgress(seekBar.getMax() / 2);
            updateFromSeekBar();
            isUpdatedView = true;
        }
    }

    private void updateFromSeekBar()
    {
        try
        {
            dollars.setVisibility(View.VISIBLE);
            peoples.setVisibility(View.VISIBLE);

            // Converts the chosen dollars into people at the active course, e.g. 10 dollars at
            // course 50 show 500.
            double progress = seekBar.getProgress() * coefficientSeekBar;
            dollars.setValue(progress, 0);

            double countRubles;
            if (flagBuy)
            {
                countRubles = howMuchRublesInDollars(progress, manager.getBuyCourse());
            }
            else
            {
                countRubles = howMuchRublesInDollars(progress, manager.getSellCourse());
            }
            peoples.setValue(countRubles, 2);

            // Recomputes the maximum and the coefficient after each move.
            updateMaxSeekBar();
        }
        catch (IllegalStateException ignore)
        {
            Log.e(LOG_TAG, "exception seekBar", ignore);
        }
    }

    private void updateMaxSeekBar()
    {

        try
        {
            double countMax;
            // The buy limit is how many dollars the player's total people buy at the buy course,
            // e.g. 1000 people at course 50 allow 20. The sell limit is the dollars held.
            if (flagBuy)
            {
                countMax = Manager.getGameState().getPeopleTotal().getValue();
                countMax = howMuchDollarsInRubles(countMax, manager.getBuyCourse());
            }
            else
            {
                countMax = manager.getDollars();
            }

            coefficientSeekBar = 1;
            // Beyond int range the bar is capped and each step stands for several dollars; a
            // maximum of 2 × Integer.MAX_VALUE gives coefficient 2.
            if (countMax > Integer.MAX_VALUE)
            {
                coefficientSeekBar = countMax / Integer.MAX_VALUE;
                seekBar.setMax(Integer.MAX_VALUE);
            }
            else
            {
                // The cast drops any fractional part, so 20.9 dollars gives a maximum of 20.
                seekBar.setMax((int) countMax);
            }
        }
        catch (IllegalStateException ignore)
        {
            Log.e(LOG_TAG, "exception seekBar", ignore);
        }
    }

    /**
     * Converts a people amount to dollars by dividing by the course per dollar.
     */
    private double howMuchDollarsInRubles(double rubles, double course)
    {
        return rubles / course;
    }

    /**
     * Inverse of the method above: multiplies dollars by the course to get people.
     */
    private double howMuchRublesInDollars(double dollars, double course)
    {
        return dollars * course;
    }

    @SuppressWarnings("unused")
    private double getAverageBoughtAllDollarsCost()
    {
        return manager.getAverageBoughtDollarsCost();
    }

}
