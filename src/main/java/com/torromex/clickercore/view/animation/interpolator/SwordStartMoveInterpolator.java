package com.torromex.clickercore.view.animation.interpolator;

import android.view.animation.Interpolator;

public class SwordStartMoveInterpolator implements Interpolator {

    public SwordStartMoveInterpolator() {

    }

    /**
     * Dips to -0.05 at 0.1 and is back to 0 at 0.2, so the two branches meet.
     */
    @Override
    public float getInterpolation(float input) {
        // Short backward swing up to 0.2, then linear forward motion over the rest
        return input <= 0.2f ? input * input * 5.0f - input : (input - 0.2f) * 1.0f / 0.8f;
    }
}
