package com.torromex.clickercore.support;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torromex.clickercore.R;

import static org.junit.Assert.assertTrue;

/**
 * A player's hand on the fortune wheel: opens it from the market's wheel cell and drags the wheel
 * round its centre with a finger.
 */
public final class WheelHand {
    private final TestGame game;
    private float[] centre;

    public WheelHand(TestGame game) {
        this.game = game;
        // The spin animation runs 4-6 s; the tests watch it at ten times the speed, as with the
        // developer option "animator duration scale".
        try {
            ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0.1f);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shop tab of the landing tabbar, then the wheel cell of the market list. */
    public View open() {
        game.host.click(game.main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_shop));
        assertTrue(game.host.pumpUntil(() -> cell() != null, 5000));
        game.host.click(cell());
        assertTrue("the wheel opens", game.host.pumpUntil(() -> wheel() != null && wheel().getWidth() > 0, 5000));
        game.host.pump(100);
        // Measured before any turn: a turned view reports its turned corner.
        int[] location = new int[2];
        wheel().getLocationOnScreen(location);
        centre = new float[]{location[0] + wheel().getWidth() / 2f, location[1] + wheel().getHeight() / 2f};
        return wheel();
    }

    public View wheel() {
        return game.main.findViewById(R.id.roulette);
    }

    /** The finger goes down right of the centre and sweeps a quarter turn clockwise in 60 ms. */
    public void fling() {
        drag(new float[][]{{100, 0}, {90, 45}, {70, 70}, {45, 90}});
    }

    /** The finger goes down and moves by the given offsets from the centre, then lifts. */
    public void drag(float[][] points) {
        View wheel = wheel();
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, action,
                    centre[0] + points[i][0], centre[1] + points[i][1], 0);
            wheel.dispatchTouchEvent(event);
            event.recycle();
        }
        game.host.pump(0);
    }

    /** Waits until a spin has ended: the buttons are back. */
    public boolean spinEnds() {
        return game.host.pumpUntil(() -> game.main.findViewById(R.id.buttons).getVisibility() == View.VISIBLE, 5000);
    }

    private View cell() {
        RecyclerView list = game.main.findViewById(R.id.fragment_shop_recycler_view);
        if (list == null) return null;
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        return holder == null ? null : holder.itemView;
    }
}
