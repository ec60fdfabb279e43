/*
 * Builds a long toast with the fixed building-complete text. The micro alert is not read.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;

public class MicroAlertBuildingCompleteToast extends MicroAlertToast {

    public MicroAlertBuildingCompleteToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        return Toast.makeText(this.getContext(),
                this.getContext().getString(R.string.building_complete_micro_alert),
                Toast.LENGTH_LONG);
    }
}
