/*
 * Shows the currently selected friend's city: onCreate binds that friend's city to an info panel
 * and a city view, hides the panel's menu button and shows the friend's nick. Setup and teardown
 * run only when the inherited isApplicationWorkNormally check passes.
 */
package com.torromex.clickercore.controller.core;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.sound.SoundPlayer;

public class FriendCityActivity extends ClickerCoreActivity {
    private CityInfoViewController cityInfoViewController;
    private CityViewController cityViewController;
    private TextView friendNameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, no views or controller fields are set up, so code elsewhere in
        // this class must not use them without the same check.
        if (isApplicationWorkNormally()) {
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

            setContentView(R.layout.activity_city_friend);

            cityInfoViewController = (CityInfoViewController) findViewById(R.id.city_info_panel);
            // Both controllers receive the same city object read from the game state's selected
            // friend, so a friend must be selected before this screen opens.
            cityInfoViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

            cityViewController = (CityViewController) findViewById(R.id.layout_city_controller);
            cityViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

            cityInfoViewController.setMenuButtonVisibility(View.GONE);

            friendNameTextView = (TextView) findViewById(R.id.activity_city_friend_name);
            friendNameTextView.setText(Manager.getGameState().getSelectedFriend().getNick());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isApplicationWorkNormally()) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isApplicationWorkNormally()) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isApplicationWorkNormally()) {

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isApplicationWorkNormally()) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by the same check as onCreate, because cityViewController is only assigned
        // there.
        if (isApplicationWorkNormally()) {
            cityViewController.onDestroy();
        }
    }

    /**
     * Plays the tap sound, reports RESULT_OK to whichever activity started this one for a result,
     * and closes the screen.
     */
    private View.OnClickListener attackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            FriendCityActivity.this.setResult(Activity.RESULT_OK);
            FriendCityActivity.this.finish();
        }
    };
}
