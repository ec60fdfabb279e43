/*
 * Implements IGeneralManager over a GeneralState that records the player's identity: nick, social
 * ids, push token and player id. It creates and updates the player through the network manager and
 * compares a server-signed time against the device clock to flag cheating. Network and
 * social-network results come back through Block or ObjectCallback. The social handlers post their
 * state changes to the main looper before saving. After changing state it persists through
 * Manager.saveState or Manager.saveStateIfNeeded.
 */
package com.torromex.clickercore.model.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;

import java.util.Date;

import org.json.JSONObject;

public class GeneralManager implements IGeneralManager {
    private static final String TAG = GeneralManager.class.getSimpleName();
    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private static final int MAX_INTERVAL_NOT_CHEAT = 3600000; //1h

    /**
     * Never null: the constructor is private and the only factory replaces null with a fresh
     * state.
     */
    private GeneralState state;

    /**
     * A null state, e.g. when nothing was loaded, becomes GeneralState.init().
     */
    public static GeneralManager newWithState(GeneralState state) {
        GeneralState validState;
        if (state == null) {
            // create fresh state
            validState = GeneralState.init();
        } else {
            // use loaded state
            validState = state;
        }

        return new GeneralManager(validState);
    }

    private GeneralManager(GeneralState state) {
        this.state = state;
    }

    @Override
    public IGeneralState getState() {
        return state;
    }

    @Override
    public void updateBordelloVKId(String vkId) {
        this.state.setBordelloVkId(vkId);
    }

    @Override
    public void updateBordelloFBId(String fbId) {
        this.state.setBordelloFbId(fbId);
    }

    /**
     * Saves only when Manager judges it needed, whereas updatePushToken saves every time the token
     * changes.
     */
    @Override
    public void changeNick(String nick) {
        this.state.setCurrentNick(nick);
        Manager.saveStateIfNeeded();
    }

    @Override
    public void updatePushToken(String token) {
        // A null or unchanged token neither touches the state nor saves it.
        if (token != null && !token.equals(this.state.getPushToken())) {
            this.state.setPushToken(token);
            Manager.saveState();
        }
    }

    @Override
    public void createPlayer(final Block<Void> callback) {

        Manager.getNetworkManager().createUser(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject success) {
                Context context = ClickerCoreApplication.getContext();

                // optString yields an empty string rather than null when player_id is absent, so
                // the following check passes in that case too.
                GeneralManager.this.state.setPlayerId(success.optString("player_id"));

                if (GeneralManager.this.state.getPlayerId() != null) {
                    if (GeneralManager.this.state.getCurrentNick() == null) {

                        // A default nick is made from a string resource formatted with the player
                        // id, and only when no nick exists yet.
                        GeneralManager.this.state.setCurrentNick(context.getString(R.string.initial_nick, GeneralManager.this.state.getPlayerId()));
                    }

                    // The state is saved locally before the server update is started.
                    Manager.saveState();
                    saveToServer();
                }

                // The caller's success runs once the response is handled, whether or not a player
                // id was stored.
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.i(TAG, "Error creating");

                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    @Override
    public void saveToServer() {
        // Without a player id nothing is sent. The outcome is only logged, since no callback is
        // passed in.
        if (this.state.getPlayerId() != null) {
            Manager.getNetworkManager().updateUser(new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    Log.i(TAG, "Player update saved to server");
                }

                @Override
                public void onFail(Exception e) {
                    Log.i(TAG, String.format("Error updating player %s", e.getMessage()));
                }
            });
        }
    }

    @Override
    public void saveStatistics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestCheaterCheck(Block<Boolean> callback) {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing when callback is null. Otherwise it hashes the "time" string plus randKey plus
     * a fixed salt with MD5 and compares the result with "out_key". On a mismatch it calls onFail
     * and then onSuccess(true).
     */
    @Override
    public void checkCheater(JSONObject data, String randKey, Block<Boolean> callback) {
        boolean isCheater = true;

        if (callback != null) {
            String myKey = SecureHelper.generateMD5(String.format("%s%s%s", data.optString("time"), randKey, "DATA_SALT_PLACEHOLDER"));

            if (!myKey.equals(data.optString("out_key"))) {
                callback.onFail(new Exception("Code 2. Invalid key"));
                callback.onSuccess(true);
            } else {
                Date now = new Date();

                // "time" is read as seconds and scaled to milliseconds: 1000.5 s becomes 1,000,500
                // ms, and diff is the device clock minus that.
                long diff = now.getTime() - (long)(data.optDouble("time") * 1000);

                // Zero means no baseline yet, so the first valid check stores its diff and always
                // reports false.
                if (this.state.getTimeDiffUsual() == 0) {
                    this.state.setTimeDiffUsual(diff);
                }

                // если разница времени больше обычной на час, то считаем это подозрением на читерство
                isCheater = Math.abs(diff - this.state.getTimeDiffUsual()) > MAX_INTERVAL_NOT_CHEAT;

                callback.onSuccess(isCheater);
            }
        }
    }

    @Override
    public void checkAppRevision(Block<Void> callback) {
        // Always reports success at once, with no check performed.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void showBanner() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void allowFriends() {
        throw new UnsupportedOperationException();
    }

    /**
     * Only "vk" is handled; any other value does nothing.
     */
    public void changeNickBySocNetwork(String network) {

        if (network.equals("vk")) {

            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {

                    // The nick change and save are posted to the main looper instead of running on
                    // the callback's thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            GeneralManager.this.state.setCurrentNick(object.getFirstName());
                            Manager.saveState();
                        }
                    });
                }

                @Override
                public void onFail(Exception e) {

                    Log.e(TAG, "changing network nick error", e);
                }
            });
        }
    }

    @Override
    public void changeCurrentSocNetwork(@NonNull final String network, final Block<Void> callback) {

        if (network.equals("vk")) {

            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            GeneralManager.this.state.setCurrentNick(object.getFirstName());
                            GeneralManager.this.state.setCurrentNetwork(network);
                            GeneralManager.this.state.setCurrentNetworkId(object.getId());

                            // The VK id is stored and the FB id cleared, leaving one linked
                            // network.
                            GeneralManager.this.state.setBordelloVkId(object.getId());
                            GeneralManager.this.state.setBordelloFbId(null);

                            Manager.saveState();

                            callback.onSuccess(null);
                        }
                    });
                }

                @Override
                public void onFail(Exception e) {

                    Log.e(TAG, "changing network error", e);
                    callback.onFail(e);
                }
            });
        }
    }


    @Override
    public void setLastOpenedBuildingAtShop(Building building) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remindLaterForRate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void appRated() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopRatingTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startRatingTimer() {
        throw new UnsupportedOperationException();
    }

    /**
     * Clearing the player id turns saveToServer into a no-op until createPlayer stores a new id.
     * Nothing is saved here.
     */
    @Override
    public void resetPlayer() {
        this.state.setDBJ(true);
        this.state.setPlayerId(null);
    }


    @Override
    public void disableFbPosting() {
        throw new UnsupportedOperationException();
    }
}
