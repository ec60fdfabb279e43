/*
 * A five-star rating prompt. Depending on the chosen star, it either sends the user to the app's
 * store page or offers an email to the developer. Every way out goes through dismissAndDelay,
 * which stores in game state when the prompt may come back. The star and email paths store
 * Long.MAX_VALUE. Pressing ready before any low rating stores the configured reminder time
 * instead.
 */
package com.torromex.clickercore.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.List;

public class RateDialog extends Dialog implements View.OnClickListener{

    private static final String LOG_TAG = RateDialog.class.getSimpleName();

    /**
     * Zero-based star index from which a rating counts as high. Indices 3 and 4, that is four or
     * five stars, open the store.
     */
    private static final int BORDER_RATE = 3;

    private Activity activity;
    /**
     * Stars are added in on-screen order, so a star's list index is its rating minus one.
     */
    private List<ImageView> stars = new ArrayList<>();

    private TextView somethingWrongButton;
    private TextView readyButton;

    public RateDialog(final Activity activity) {
        super(activity, R.style.DialogTheme);
        setContentView(R.layout.layout_rate_request_dialog);

        this.activity = activity;

        stars.add((ImageView) findViewById(R.id.stars_1));
        stars.add((ImageView) findViewById(R.id.stars_2));
        stars.add((ImageView) findViewById(R.id.stars_3));
        stars.add((ImageView) findViewById(R.id.stars_4));
        stars.add((ImageView) findViewById(R.id.stars_5));

        for (View star : stars){
            star.setOnClickListener(this);
        }
        
        readyButton = (TextView) findViewById(R.id.ready);
        somethingWrongButton = (TextView) findViewById(R.id.something_wrong);
        
        somethingWrongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI with ACTION_SENDTO limits the chooser to apps that handle that
                // scheme. The subject is taken from resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", Manager.getGameDefaults().getDeveloperEmail(), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.mail_subject));
                activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.email_intent_caption)));
                dismissAndDelay(Long.MAX_VALUE);
            }
        });

        readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAndDelay(Manager.getGameDefaults().getRatingRemindTime());
            }
        });
    }

    @Override
    public void onClick(View v) {
        ImageView star = (ImageView) v;
        // Only the star views use this listener, so indexOf finds the clicked one; for example,
        // the third star gives 2.
        int rate = stars.indexOf(star);
        Log.d(LOG_TAG, "Click on " + rate);

        for (int i = 0; i < stars.size(); i++){
            ImageView currentStar = stars.get(i);
            // Fills every star up to and including the clicked one, so clicking the third star
            // lights indices 0 to 2 and clears 3 and 4.
            if (i <= rate)
                currentStar.setImageResource(R.drawable.active_star);
            else
                currentStar.setImageResource(R.drawable.inactive_star);

        }

        // A low rating, such as index 2 for three stars, shows the email option. It also replaces
        // the ready button's listener, so pressing ready now stops future prompts instead of only
        // postponing them.
        if (rate < BORDER_RATE){
            somethingWrongButton.setVisibility(View.VISIBLE);
            readyButton.setText(R.string.ready);
            readyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAndDelay(Long.MAX_VALUE);
                }
            });
        } else {
            somethingWrongButton.setVisibility(View.GONE);
            readyButton.setText(R.string.ready);

            // A high rating opens the store at once and closes the dialog for good, without
            // waiting for another button.
            rateApp();
            dismissAndDelay(Long.MAX_VALUE);
        }
    }

    /**
     * The time is stored before the dialog is dismissed. The game state decides what the value
     * means.
     */
    private void dismissAndDelay(long time){
        Manager.getGameState().setTimeToRateRequestAppearance(time);
        dismiss();
    }

    private void rateApp() {
        String packageName = activity.getPackageName();
        try {
            // The market scheme needs an installed store app. If no activity handles it, the same
            // page is opened as a web address instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
