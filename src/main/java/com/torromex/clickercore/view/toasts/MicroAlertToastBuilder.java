/*
 * Maps numeric micro alert type codes to toast builders.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;

public class MicroAlertToastBuilder {

    /**
     * Only codes 1, 2 and 5 produce a builder. Any other code returns null, so callers must check
     * the result. The micro alert still has to be set on the result separately.
     */
    public static MicroAlertToast instantiateMicroAlertToast(Context context, int microAlertType) {

        MicroAlertToast result = null;

        switch (microAlertType) {
            // achievement
            case 1:
                result = new MicroAlertAchievementToast(context);
                break;

            // league change
            case 2:
                result = new MicroAlertLeagueToast(context);
                break;

            // building completed
            case 5:
                result = new MicroAlertBuildingCompleteToast(context);
                break;
        }

        return result;
    }
}
