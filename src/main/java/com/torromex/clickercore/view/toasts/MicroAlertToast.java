/*
 * Base for micro alert toasts: it holds a context and an optional micro alert, and each subclass
 * builds its Toast in generateMicroAlert.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.model.alerts.MicroAlert;

public abstract class MicroAlertToast {

    private MicroAlert microAlert;

    protected Context getContext() {
        return context;
    }

    private Context context;

    public MicroAlert getMicroAlert() {
        return microAlert;
    }

    public void setMicroAlert(MicroAlert microAlert) {
        this.microAlert = microAlert;
    }

    public MicroAlertToast(Context context) {
        this.context = context;
    }

    /**
     * Returns a Toast that has not been shown yet, or null. Callers must call show() themselves.
     */
    public abstract Toast generateMicroAlert();
}
