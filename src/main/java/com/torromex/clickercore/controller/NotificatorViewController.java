/*
 * Shows short toast messages at the top of the screen in a custom layout, with either a default or
 * a red color scheme. A single instance is created by initialize, which keeps the first context it
 * receives; getInstance returns null until initialize has run. The enabled flag gates
 * showNotification, so while it is off, messages are dropped, not queued.
 */
package com.torromex.clickercore.controller;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.R;

/**
 * This class controls the notificator
 */
public class NotificatorViewController {

    private static NotificatorViewController instance;

    public static void initialize(@NonNull Context baseContext){
        if (instance == null) {
            instance = new NotificatorViewController(baseContext);
        }
    }

    public static NotificatorViewController getInstance() {
        return instance;
    }

    /* - - - - - - private - - - - - */

    private Context baseContext;

    private int defaultBgColor;
    private int redBgColor;

    private int defaultTextColor;
    private int redTextColor;

    private boolean notificationEnabled;

    /**
     * Colors are ARGB. Both backgrounds share a partial alpha, so the toast is slightly
     * see-through, while both text colors are fully opaque.
     */
    private NotificatorViewController(@NonNull Context baseContext) {
        // default values
        defaultBgColor = Color.parseColor("#E63E4446");
        redBgColor = Color.parseColor("#E6F03F37");
        defaultTextColor = Color.parseColor("#FFF4BE2C");
        redTextColor = Color.parseColor("#FFFFFFFF");

        /* - - - - - */

        this.baseContext = baseContext;
        this.notificationEnabled = true;
    }

    /**
     * Affects only later calls; a toast that is already showing is not removed.
     */
    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void showNotification(String message) {
        this.showNotification(message, false);
    }

    public void showNotification(String message, boolean inRed) {
        if(this.notificationEnabled) {
            // A new view is inflated on each call. With a null parent, the root layout parameters
            // of the layout file are not applied.
            View toastRoot = LayoutInflater.from(baseContext).inflate(R.layout.layout_notificator_toast, null);
            TextView mText = (TextView) toastRoot.findViewById(R.id.text);
            mText.setText(message);
            // set colors
            if(inRed) {
                toastRoot.setBackgroundColor(redBgColor);
                mText.setTextColor(redTextColor);
            } else {
                toastRoot.setBackgroundColor(defaultBgColor);
                mText.setTextColor(defaultTextColor);
            }

            Toast toast = new Toast(baseContext);
            // Pins the toast to the top edge and stretches it across the full width, with no
            // offset.
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }
    }

}
