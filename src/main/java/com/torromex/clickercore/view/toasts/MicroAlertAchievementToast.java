/*
 * Builds a long toast announcing an achievement taken from the current micro alert's info map
 * under the "achievement" key.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.alerts.MicroAlert;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.Map;

public class MicroAlertAchievementToast extends MicroAlertToast {

    public MicroAlertAchievementToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {

        Toast toast = null;
        MicroAlert microAlert = this.getMicroAlert();

        if(this.getMicroAlert() != null) {
            Map<String, Object> info = microAlert.getInfo();
            if(info != null && info.containsKey("achievement")) {

                Achievement achievement;
                try {
                    achievement = (Achievement) info.get("achievement");
                } catch (ClassCastException exception) {
                    return null;
                }

                toast = Toast.makeText(this.getContext(),
                        String.format("%s %s", getContext().getString(R.string.achievement_award_short), achievement.getCaption(getContext())),
                        Toast.LENGTH_LONG);
            }
        }

        return toast;
    }
}
