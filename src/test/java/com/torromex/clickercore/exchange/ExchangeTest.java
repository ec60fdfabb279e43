package com.torromex.clickercore.exchange;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestConfig;
import com.torromex.clickercore.support.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The exchange opens from the city panel with the rate from /player/exchangelist; buying dollars
 * for people and selling them back move both amounts at the rate and its spread.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
    private TestGame game;

    @Test
    public void buysAndSellsDollarsAtTheRate() throws Exception {
        // A player who starts with 1000 people.
        JSONObject config = TestConfig.newer();
        config.getJSONObject("data").put("initial_people", 1000);
        try (TestGame game = TestConfig.start(config)) {
            this.game = game;
            int asked = game.server.requests("/player/exchangelist");
            game.click(R.id.exchange_button);
            assertTrue(game.host.pumpUntil(() -> game.view(R.id.fragment_exchange_button_buy) != null
                    && game.server.requests("/player/exchangelist") > asked, 5000));
            game.host.pump(300);

            // The rate is the server's (50 ± 10, each hour moved by up to 10 %), bought 0.5 %
            // above and sold 0.5 % below it.
            double buy = number(R.id.fragment_exchange_button_buy);
            double sell = number(R.id.fragment_exchange_button_sell);
            assertTrue(String.valueOf(buy), buy > 36 && buy < 67);
            assertEquals(buy / 1.005, sell / 0.995, 0.01);
            assertEquals(Double.toString(buy), text(R.id.fragment_exchange_text_rate_now));

            // Buying: at most as many dollars as the people pay for; 10 dollars cost 10 × rate.
            SeekBar amount = game.view(R.id.fragment_exchange_seekbar);
            assertEquals((int) (1000 / buy), amount.getMax());
            amount.setProgress(10);
            assertEquals(10, number(R.id.fragment_exchange_dollars), 0);
            assertEquals(10 * buy, number(R.id.fragment_exchange_peoples), 0.006);
            game.click(R.id.fragment_exchange_button);
            assertEquals(10, number(R.id.fragment_exchange_count_dollars), 0);
            assertEquals(1000 - 10 * buy, people(), 1e-6);

            // Selling: at most the dollars held; 4 dollars bring 4 × the lower rate.
            game.click(R.id.fragment_exchange_button_sell);
            assertEquals(game.main.getString(R.string.sell), text(R.id.fragment_exchange_button_text));
            assertEquals(10, amount.getMax());
            amount.setProgress(4);
            assertEquals(4 * sell, number(R.id.fragment_exchange_peoples), 0.006);
            double before = people();
            game.click(R.id.fragment_exchange_button);
            assertEquals(6, number(R.id.fragment_exchange_count_dollars), 0);
            assertEquals(before + 4 * sell, people(), 1e-6);
        }
    }

    private String text(int id) {
        return ((TextView) game.view(id)).getText().toString();
    }

    /** The figure a CourseView (or the one inside a buy/sell button) shows. */
    private double number(int id) {
        View view = game.view(id);
        TextView value = view.findViewById(R.id.course_value_text_view);
        return Double.parseDouble(value.getText().toString().replace(" ", "").replace(",", ""));
    }

    private static double people() {
        return Manager.getGameState().getPeopleTotal().getValue();
    }
}
