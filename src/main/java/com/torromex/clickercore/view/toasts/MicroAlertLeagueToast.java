/*
 * Builds a long toast with the fixed league-changed text. The micro alert is not read.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;

public class MicroAlertLeagueToast extends MicroAlertToast {

    public MicroAlertLeagueToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        return Toast.makeText(this.getContext(),
                this.getContext().getString(R.string.microalert_league_changed),
                Toast.LENGTH_LONG);
    }
}
