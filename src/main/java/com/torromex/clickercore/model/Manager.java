/*
 * Keeps each game subsystem as a static pair of a state object and a manager, created on first
 * use. It saves those states together as one JSON document in app-private storage and schedules
 * local reminder alarms when the game pauses. init builds the defaults, network and alert objects,
 * then calls restoreState, which loads each state from the saved JSON or creates defaults,
 * optionally merging backup maps over them. Only after restoreState sets the restored flag will
 * saveState write anything. processAppStart either restarts the app after a long gap or syncs with
 * the server behind a cheat check, and resetGameProgress backs up some states, clears them,
 * deletes the file and restores again.
 */
package com.torromex.clickercore.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.controller.receivers.AlarmReceiver;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.alerts.AlertsManager;
import com.torromex.clickercore.model.core.EntityManager;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.core.network.NetworkManager;
import com.torromex.clickercore.model.exchange.ExchangeManager;
import com.torromex.clickercore.model.exchange.ExchangeState;
import com.torromex.clickercore.model.game.FortuneManager;
import com.torromex.clickercore.model.game.FortuneState;
import com.torromex.clickercore.model.game.GameManager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.MetaManager;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.help.HelpManager;
import com.torromex.clickercore.model.game.help.HelpState;
import com.torromex.clickercore.model.game.sacrifice.SacrificeManager;
import com.torromex.clickercore.model.game.sacrifice.SacrificeState;
import com.torromex.clickercore.model.general.GeneralManager;
import com.torromex.clickercore.model.general.GeneralState;
import com.torromex.clickercore.model.interstital.AdsManager;
import com.torromex.clickercore.model.interstital.MopubState;
import com.torromex.clickercore.model.shop.ShopManager;
import com.torromex.clickercore.model.shop.ShopState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so there is one set of states per process; getters create objects on
 * first use and keep them until resetGameProgress sets some of them back to null.
 */
public class Manager
{
    private static final String LOG_TAG = Manager.class.getSimpleName();
    /**
     * Format for side files written by tag; for example, tag "x" gives the file name "add_x".
     */
    private static final String SAVE_ADD_PATH = "add_%s";
    /**
     * Name of the private file that holds the whole saved JSON document read by restoreState and
     * written by saveState.
     */
    private static final String FILE_STATE_NAME = "state";

    /**
     * Keys under which each state's JSON sits in the saved document; the same keys index the
     * backup map built by resetGameProgress, and the meta state is stored under the "news" key.
     */
    private static final String CDR_STATE_GAME = "game";
    private static final String CDR_STATE_SHOP = "shop";
    private static final String CDR_STATE_GENERAL = "general";
    private static final String CDR_STATE_NEWS = "news";
    private static final String CDR_STATE_SACRIFICE = "sacrifice";
    private static final String CDR_STATE_HELP = "help";
    private static final String CDR_STATE_EXCHANGE = "exchange";
    private static final String CDR_STATE_MOPUB = "mopub";
    private static final String CDR_STATE_FORTUNE = "fortune";
    private static final String CDR_STATE_BATTLE = "battle";

    /**
     * 240000 ms is four minutes; a gap at least this long since the last save makes
     * processAppStart restart the game instead of syncing.
     */
    private static final long MAX_INTERVAL_WITHOUT_RELOAD = 240000;
    /**
     * 5000 ms throttle for saveStateIfNeeded.
     */
    private static final long MIN_SAVE_INTERVAL = 5000;
    /**
     * Set by init and by saveStateIfNeeded only; a direct saveState call does not move it, so
     * processAppStart measures from the last throttled save or from init.
     */
    private static long lastSaveTime;
    /**
     * Gate for saveState: false until restoreState finishes and again during resetGameProgress, so
     * no half-built set of states is written.
     */
    private static boolean stateRestored;

    private static ShopManager shopManager;
    private static ShopState shopState;
    private static GameState gameState;
    private static GameManager gameManager;
    private static GeneralManager generalManager;
    private static GeneralState generalState;
    private static AlertsManager alertsManager;
    private static AdsManager adsManager;
    private static MetaManager metaManager;
    private static MetaState metaState;
    private static GameDefaults gameDefaults;
    private static SacrificeManager sacrificeManager;
    private static SacrificeState sacrificeState;
    private static HelpManager helpManager;
    private static HelpState helpState;
    private static ExchangeManager exchangeManager;
    private static ExchangeState exchangeState;
    private static MopubState mopubState;
    private static NetworkManager networkManager;
    private static EntityManager entityManager;
    private static FortuneManager fortuneManager;
    private static FortuneState fortuneState;

    /**
     * These values serve as the request codes of the alarm PendingIntents and as the notification
     * ids cancelled in removeLocalNotifications; the battle id is cancelled there but no alarm is
     * scheduled with it here.
     */
    private static final int ENUM_NOTIFICATION_BANK = 1;
    private static final int ENUM_NOTIFICATION_BATTLE = 2;
    private static final int ENUM_NOTIFICATION_COLLECTOR = 3;
    private static final int ENUM_NOTIFICATION_BUILDING = 4;
    private static final int ENUM_NOTIFICATION_DAILY = 5;

    public static EntityManager getEntityManager()
    {
        if(entityManager == null){
            entityManager = new EntityManager();
        }
        return entityManager;
    }

    /**
     * The shop manager wraps the shared shop state object, so work done through the manager
     * changes what saveState later writes for the shop.
     */
    public static ShopManager getShopManager()
    {
        if(shopManager == null){

            shopManager = ShopManager.newWithState(getShopState());
        }
        return shopManager;
    }

    private static ShopState getShopState()
    {
        if(shopState == null){
            shopState = new ShopState();
        }

        return shopState;
    }
    public static GameState getGameState()
    {
        if(gameState == null){
            // The static init factory builds a default game state; restoreState replaces this
            // field with a decoded or restored one.
            gameState = GameState.init();
        }
        return gameState;
    }

    public static GeneralManager getGeneralManager()
    {
        if(generalManager == null){
            generalManager = GeneralManager.newWithState(getGeneralState());
        }
        return generalManager;
    }

    public static GeneralState getGeneralState()
    {
        if(generalState == null){
            generalState = GeneralState.init();
        }
        return generalState;
    }
    public static AlertsManager getAlertsManager()
    {
        if(alertsManager == null){
            alertsManager = new AlertsManager();
        }
        return alertsManager;
    }


    /**
     * Reports whether any path has created the game state yet, without creating it the way
     * getGameState does.
     */
    public static boolean gameStateExist()
    {
        return gameState != null;
    }


    /**
     * init on the manager runs only when it is created here; restoreState builds GameManager
     * directly on its restore paths and does not call init.
     */
    public static GameManager getGameManager()
    {

        if(gameManager == null){
            gameManager = new GameManager(getGameState());
            gameManager.init();
        }
        return gameManager;
    }

    public static GameDefaults getGameDefaults()
    {
        if(gameDefaults == null){
            gameDefaults = GameDefaults.init();
        }
        return gameDefaults;
    }

    public static MetaManager getMetaManager()
    {
        if(metaManager == null){
            metaManager = new MetaManager(getMetaState());
        }
        return metaManager;
    }

    public static MetaState getMetaState()
    {
        if(metaState == null){
            metaState = new MetaState();
        }
        return metaState;
    }

    public static SacrificeManager getSacrificeManager()
    {
        if(sacrificeManager == null){
            sacrificeManager = new SacrificeManager(getSacrificeState());
        }
        return sacrificeManager;
    }

    public static SacrificeState getSacrificeState()
    {
        if(sacrificeState == null){
            sacrificeState = new SacrificeState();
        }
        return sacrificeState;
    }
    public static HelpManager getHelpManager()
    {
        if(helpManager == null){
            helpManager = new HelpManager(getHelpState());
        }
        return helpManager;
    }

    public static HelpState getHelpState()
    {
        if(helpState == null){
            helpState = new HelpState();
        }
        return helpState;
    }
    public static FortuneManager getFortuneManager()
    {
        if(fortuneManager == null){
            fortuneManager = new FortuneManager(getFortuneState());
        }
        return fortuneManager;
    }

    public static FortuneState getFortuneState()
    {
        if(fortuneState == null){
            fortuneState = new FortuneState();
        }
        return fortuneState;
    }


    public static ExchangeManager getExchangeManager() {
        if(exchangeManager == null){
            exchangeManager = new ExchangeManager(getExchangeState());
        }
        return exchangeManager;
    }

    public static ExchangeState getExchangeState() {
        if(exchangeState == null){
            exchangeState = new ExchangeState();
        }
        return exchangeState;
    }
    public static AdsManager getAdsManager() {
        if(adsManager == null){
            adsManager = new AdsManager(getMopubState());
        }
        return adsManager;
    }

    public static MopubState getMopubState()
    {
        if(mopubState == null){
            mopubState = new MopubState();
        }
        return mopubState;
    }


    /**
     * No lazy creation here: this returns null until Manager.init has built the network manager.
     */
    public static NetworkManager getNetworkManager()
    {
        return networkManager;
    }

    /**
     * Stores a copy keyed by identifier, so a second achievement with the same identifier replaces
     * the first; hidden ones are recorded without an alert. The game state field is used directly,
     * so it must already exist.
     */
    public static void gotAchievement(Achievement achievement){
        Achievement newAchievement = achievement.copy();
        gameState.getCompletedAchievements().put(newAchievement.getIdentifier(), newAchievement);
        if(!achievement.isHidden()){
            Manager.getAlertsManager().showAchievementMicroAlert(newAchievement);
        }
    }

    /*
    Add people with overall peoples
     */
    public static void addPeople(People peopleValue)
    {
        // The same amount goes into both the current total and the overall count, so spending
        // later can lower the total while the overall figure keeps the lifetime sum.
        gameState.addTotalPeople(peopleValue);
        gameState.addOverallPeople(peopleValue);
    }


    /**
     * For example, with the last save at 10000 ms, a call at 14000 differs by 4000, under 5000,
     * and skips; a call at 15000 saves and moves lastSaveTime to 15000.
     */
    public static void saveStateIfNeeded(){
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();

        if(currentTime - lastSaveTime >= MIN_SAVE_INTERVAL){
            lastSaveTime = currentTime;
            saveState();
        }
    }

    /**
     * Writes nothing before restoreState has finished. Each state field is read directly, apart
     * from fortune, which goes through its getter, so those fields must be non-null here; a
     * JSONException leaves the previous file untouched.
     */
    public static void saveState(){
        if(Manager.stateRestored){
            try
            {
                // top object
                JSONObject state = new JSONObject();

                // gameState
                JSONObject jsonGameState = new JSONObject();
                gameState.encodeWithCoder(jsonGameState);
                state.put(CDR_STATE_GAME, jsonGameState);

                //shopState
                JSONObject jsonShopState = new JSONObject();
                shopState.encodeWithCoder(jsonShopState);
                state.put(CDR_STATE_SHOP, jsonShopState);

                //generalState
                JSONObject jsonGeneralState = new JSONObject();
                generalState.encodeWithCoder(jsonGeneralState);
                state.put(CDR_STATE_GENERAL, jsonGeneralState);

                //metaState
                JSONObject jsonMetaState = new JSONObject();
                metaState.encodeWithCoder(jsonMetaState);
                state.put(CDR_STATE_NEWS, jsonMetaState);

                //sacrificeState
                JSONObject jsonSacrificeState = new JSONObject();
                sacrificeState.encodeWithCoder(jsonSacrificeState);
                state.put(CDR_STATE_SACRIFICE, jsonSacrificeState);

                //helpState
                JSONObject jsonHelpState = new JSONObject();
                helpState.encodeWithCoder(jsonHelpState);
                state.put(CDR_STATE_HELP, jsonHelpState);

                //exchangeState
                JSONObject jsonExchangeState = new JSONObject();
                exchangeState.encodeWithCoder(jsonExchangeState);
                state.put(CDR_STATE_EXCHANGE, jsonExchangeState);

                //mopubState
                JSONObject jsonMopubState = new JSONObject();
                mopubState.encodeWithCoder(jsonMopubState);
                state.put(CDR_STATE_MOPUB, jsonMopubState);

                //FortuneState
                JSONObject jsonFortuneState = new JSONObject();
                getFortuneState().encodeWithCoder(jsonFortuneState);
                state.put(CDR_STATE_FORTUNE, jsonFortuneState);

                // The whole file is replaced, and a write error is only logged by saveJsonToFile.
                saveJsonToFile(state.toString(), FILE_STATE_NAME);
                Log.d(LOG_TAG, "==== State saved. ====");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

    }
/*
Init manager and restore the saved state
 */
    public static void init(){
        // Starting the save clock at now means a processAppStart soon after init takes the sync
        // path rather than the restart path.
        Manager.lastSaveTime = Calendar.getInstance().getTimeInMillis();
        getGameDefaults();
        networkManager = new NetworkManager(ClickerCoreApplication.getContext());
        alertsManager = new AlertsManager();

        // A null backup means the states come from the saved file, or default when there is none.
        Manager.restoreState(null);
    }
    /*
    Call when app start. Restart the game after a long pause, otherwise sync with the server.
     */
    public static void processAppStart(final Activity activity, final Block<Void> block) // launch App
    {
        Date currentDate = new Date();
        long currentTime = currentDate.getTime();
        // For example, a last save 300000 ms ago is at least 240000, so the game restarts; one
        // 60000 ms ago leads to the server sync.
        if(currentTime - Manager.lastSaveTime >= Manager.MAX_INTERVAL_WITHOUT_RELOAD){
            ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
        }
        else
        {
            // The same random key goes to the server start request and to the cheat check, which
            // ties the check to this request's response.
            final String randKey = SecureHelper.generateRandomSimpleString();
            getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject result) {
                    // The cheat check reads the "anticheat-time" part of the start response; a
                    // cheater is sent to restartGame, and the caller's block then gets neither
                    // success nor failure.
                    getGeneralManager().checkCheater(result.optJSONObject("anticheat-time"), randKey, new Block<Boolean>() {
                        @Override
                        public void onSuccess(Boolean isCheater) {

                            if(!isCheater){
                                // News are optional in the response; when present they are handed
                                // to the meta manager.
                                JSONObject news = result.optJSONObject("news-get");
                                if(news != null){
                                    getMetaManager().processNewsData(news, true, null);
                                }
                                // Background time since the previous birth time is applied first,
                                // then the server data is merged into the player.
                                getGameManager().processBackgroundTimeForLastTick(getGameState().getPreviousBirthTime());
                                getGameManager().updatePlayerWithData(result, null);
                                if(block != null){
                                    block.onSuccess(null);
                                }
                            }
                            else
                            {
                                ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            // On any failure the caller learns of it first, and the game restarts
                            // afterwards either way.
                            if(block != null){
                                block.onFail(e);
                            }
                            ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    if(block != null){
                        block.onFail(error);
                    }
                    ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                }
            });
        }
    }

    /**
     * There are two paths. With no saved text, shop, ads and exchange start from defaults and the
     * other states come from defaults or from the backup maps. With saved text, each state is
     * decoded from its key and backup maps, when given, are merged over the decoded game, general,
     * meta, sacrifice and help states.
     */
    public static void restoreState(Map<String, Object> backupData){
        String jsonString = loadJsonFromFile(FILE_STATE_NAME);

        // The empty string stands both for a missing file and for a file that yielded no text.
        if(jsonString.equals("")){
            // создать стейты с дефолтными данными

            getShopManager();
            getAdsManager();
            getExchangeManager();

            // With no backup, getGameManager also runs GameManager.init, which the backup path
            // skips.
            if(backupData == null){
                getGameManager();
                getGeneralManager();
                getMetaManager();
                getSacrificeManager();
                getHelpManager();
            }
            else{
                // Each state is restored before its manager is created, so the manager wraps the
                // restored object; the getters make fresh states here because resetGameProgress
                // cleared those fields first.
                getGameState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_GAME));
                gameManager = new GameManager(getGameState());

                getGeneralState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_GENERAL));
                generalManager = GeneralManager.newWithState(getGeneralState());

                getMetaState().restoreStateFromBackup((Map<String, Object>) backupData.get(CDR_STATE_NEWS));
                metaManager = new MetaManager(getMetaState());

                getSacrificeState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_SACRIFICE));
                sacrificeManager = new SacrificeManager(getSacrificeState());

                getHelpState().restoreStateFromBackup((Map<String, Object>) backupData.get(CDR_STATE_HELP));
                helpManager = new HelpManager(getHelpState());
            }

        }
        else{

            JSONObject jsonState;
            try
            {

                jsonState = new JSONObject(jsonString);
            }
            catch (JSONException e)
            {
                // Malformed JSON, from a corrupt or partly read file, is dropped, and with the
                // file gone the states start from defaults as when there is none.
                deleteFile(FILE_STATE_NAME);
                // The recursion ends because the file is deleted, so the second load returns the
                // empty string and takes the default path.
                restoreState(backupData);
                return;
            }

            JSONObject jsonGameState = jsonState.optJSONObject(CDR_STATE_GAME);
            // The game state is rebuilt from its JSON section, and any backup values are then
            // applied over that decoded state.
            gameState = GameState.initWithCoder(jsonGameState);


            if(backupData != null){
                getGameState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_GAME));
            }
            gameManager = new GameManager(getGameState());

            JSONObject jsonShopState = jsonState.optJSONObject(CDR_STATE_SHOP);
            shopState = ShopState.initWithCoder(jsonShopState);
            shopManager = ShopManager.newWithState(shopState);
            // Sales are initialized only on this path, not when the shop state is created from
            // defaults.
            shopManager.initializeSales();

            JSONObject jsonGeneralState = jsonState.optJSONObject(CDR_STATE_GENERAL);
            generalState = GeneralState.initWithCoder(jsonGeneralState);


            if(backupData != null){
                getGeneralState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_GENERAL));
            }
            generalManager = GeneralManager.newWithState(getGeneralState());

            JSONObject jsonMetaState = jsonState.optJSONObject(CDR_STATE_NEWS);
            metaState = MetaState.initWithCoder(jsonMetaState);

            if(backupData != null){
                getMetaState().restoreStateFromBackup((Map<String, Object>) backupData.get(CDR_STATE_NEWS));
            }
            metaManager = new MetaManager(getMetaState());

            JSONObject jsonSacrificeState = jsonState.optJSONObject(CDR_STATE_SACRIFICE);
            sacrificeState = new SacrificeState();
            // This decoder reports success as a boolean; on failure the field is cleared, so the
            // next getSacrificeState call creates a default state.
            if(!sacrificeState.initWithCoder(jsonSacrificeState)){
                sacrificeState = null;
            }

            if(backupData != null){
                getSacrificeState().restoreFromBackup((Map<String, Object>) backupData.get(CDR_STATE_SACRIFICE));
            }
            sacrificeManager = new SacrificeManager(getSacrificeState());

            JSONObject jsonHelpState = jsonState.optJSONObject(CDR_STATE_HELP);
            helpState = HelpState.initWithCoder(jsonHelpState);

            if(backupData != null){
                getHelpState().restoreStateFromBackup((Map<String, Object>) backupData.get(CDR_STATE_HELP));
            }
            helpManager = new HelpManager(getHelpState());

            JSONObject jsonMopubsState = jsonState.optJSONObject(CDR_STATE_MOPUB);
            mopubState = MopubState.initWithCoder(jsonMopubsState);
            adsManager = new AdsManager(getMopubState());

            JSONObject jsonExchangeState = jsonState.optJSONObject(CDR_STATE_EXCHANGE);
            exchangeState = ExchangeState.initWithCoder(jsonExchangeState);
            exchangeManager = new ExchangeManager(getExchangeState());


            JSONObject jsonFortuneState = jsonState.optJSONObject(CDR_STATE_FORTUNE);
            fortuneState = FortuneState.initWithCoder(jsonFortuneState);
            fortuneManager = new FortuneManager(getFortuneState());
        }

        // update token to server
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());
        // The token was parked in preferences by updatePushToken while no general manager existed;
        // now one does, so updatePushToken sends it. The flag is not cleared here.
        boolean needSentTokenToServer = prefs.getBoolean("need_sent_token_to_server", false);
        if(needSentTokenToServer){
            String token = prefs.getString("need_sent_token_value", null);
            updatePushToken(token);
        }

        // Set only after every state and manager exists, so saves from then on see a full set; the
        // "states_restored" intent lets listeners react.
        Manager.stateRestored = true;
        Common.sendIntent("states_restored");
    }

    /**
     * The restored flag drops first, so a save during teardown cannot write states that are partly
     * null.
     */
    public static void resetGameProgress(){
        stateRestored = false;


        // Only general, game, meta, help and sacrifice states are backed up; shop and exchange
        // come back as defaults. The sacrifice, fortune and ads objects are not cleared below, so
        // restoreState keeps using them.
        Map<String, Object> backupData = new HashMap<>();

        backupData.put(CDR_STATE_GENERAL, getGeneralState().backupState());
        backupData.put(CDR_STATE_GAME, getGameState().backupState());
        backupData.put(CDR_STATE_NEWS, getMetaState().backupState());

        backupData.put(CDR_STATE_HELP, getHelpState().backupState());
        backupData.put(CDR_STATE_SACRIFICE, getSacrificeState().backupState());


        // Listeners get "states_will_reset" before the game manager pauses and the states are
        // dropped.
        Common.sendIntent("states_will_reset");
        getGameManager().pause();


        gameManager = null;
        gameState = null;
        shopManager = null;
        shopState = null;
        generalManager = null;
        generalState = null;
        metaManager = null;
        metaState = null;
        helpState = null;
        exchangeState = null;
        exchangeManager = null;
        // Deleting the file sends restoreState down the default-plus-backup path.
        deleteFile(FILE_STATE_NAME);
        restoreState(backupData);
        // Queued alerts from the old progress are dropped once the new states exist.
        getAlertsManager().cleanAllQueues();
    }




    /**
     * Side documents are kept in their own files by tag, separate from the main state file.
     */
    public static void saveAddJsonToFile(final String jsonString, final String tag){
        String fileName = String.format(SAVE_ADD_PATH, tag);
        saveJsonToFile(jsonString, fileName);
    }

    private static void saveJsonToFile(String jsonString, String fileName){
        try {
            // MODE_PRIVATE replaces any existing content. Bytes use the platform default charset,
            // and errors are only logged, so the caller cannot tell whether the write succeeded.
            FileOutputStream stream = ClickerCoreApplication.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            stream.write(jsonString.getBytes());
            stream.close();
        }
        catch(Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    private static void deleteFile(String filename){
        ClickerCoreApplication.getContext().deleteFile(filename);
    }

    public static String loadAddJsonFromFile(String tag){
        String fileName = String.format(SAVE_ADD_PATH, tag);

        return loadJsonFromFile(fileName);
    }

    /**
     * readLine strips line breaks, so the lines are joined without separators; that is harmless
     * for JSON, where newlines are only whitespace. A missing file gives the empty string, and a
     * read error gives whatever was read before it, which restoreState may then fail to parse.
     */
    private static String loadJsonFromFile(String fileName){

        File file = ClickerCoreApplication.getContext().getFileStreamPath(fileName);
        String jsonString = "";

        if(!file.exists()){

        }
        else{
            StringBuilder text = new StringBuilder();

            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
            }
            catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException e) {
                        Log.e(LOG_TAG, e.getMessage());
                    }
                }
            }

            jsonString = text.toString();
        }

        return jsonString;
    }




    /**
     * With no game manager yet the game counts as paused.
     */
    public static boolean isGamePaused(){
        if(gameManager == null){
            return true;
        }
        else{
            return gameManager.isPaused();
        }
    }
    /**
     * Resuming goes through the full start flow with no callback, so a long pause or a failed sync
     * restarts the game.
     */
    public static void resumeGame(Activity activity){
        if(gameManager != null && gameManager.isPaused()){
            Manager.processAppStart(activity, null);
        }
    }
    /**
     * Old alarms are cancelled before new ones are scheduled, so each pause replaces the reminders
     * with ones computed from the current state.
     */
    public static void pauseGame(){
        if(gameManager != null && !gameManager.isPaused()){
            gameManager.pause();
            removeLocalNotifications();
            addLocalNotifications();
        }

    }


    /**
     * Calls from the activity lifecycle reach the shop manager only if it exists, so they do
     * nothing before the shop is created.
     */
    public static void onCreateMainActivity(MainActivity activity){
        if(shopManager != null) shopManager.bindService(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(shopManager != null) shopManager.onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onDestroyMainActivity(Activity activity){
        if(shopManager != null) shopManager.unbindService(activity);
    }

    public static boolean isStateRestored(){
        return stateRestored;
    }


    /**
     * Schedules a broadcast to AlarmReceiver for each reminder, with the title, text and icons in
     * extras. firstDelay tracks the earliest scheduled time, which sets when the daily return
     * reminder starts.
     */
    private static void addLocalNotifications(){
        Context context = ClickerCoreApplication.getContext();


        Intent i = new Intent(context, MainLoaderActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0,
                i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        long firstDelay = -1;

        // NOTIFICATION OF BANK
        double allPeopleBank = gameState.getBankCapacity().getValue() - gameState.getBankCurrent().getValue();
        long partBankChargeTime = gameState.getBankPartChargeTime();
        double timeForAllPeopleSec = allPeopleBank / gameState.getBankPPS().getValue();
        // For example, capacity 1000, current 400 and 10 people per second give 60 seconds; with a
        // part charge time of 1000 the wait is round(1000 × 61) = 61000 ms, just over the
        // threshold.
        long bankWateTimeMS =  Math.round(partBankChargeTime * (timeForAllPeopleSec + 1));

        // Waits of 60000 ms or less get no reminder.
        if(bankWateTimeMS > 60000){
            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("key", ENUM_NOTIFICATION_BANK);
            alarmIntent.putExtra("title", context.getString(R.string.push_local_bank));
            alarmIntent.putExtra("text", context.getString(R.string.push_local_bank_b));
            alarmIntent.putExtra("ticker", context.getString(R.string.app_name));
            alarmIntent.putExtra("small_icon", R.drawable.notification_small);
            alarmIntent.putExtra("large_icon", R.drawable.notification_bank);
            alarmIntent.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);


            // The request code is the notification id, and FLAG_UPDATE_CURRENT swaps the extras of
            // an existing matching PendingIntent instead of making a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_BANK, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT );
            long time = System.currentTimeMillis() + bankWateTimeMS;
            am.set(AlarmManager.RTC_WAKEUP, time , pendingIntent);

            if(firstDelay < 0){
                firstDelay = time;
            }
            else{
                firstDelay = Math.min(firstDelay, time);
            }
        }

        // NOTIFICATION OF COLLECTOR
        ArrayList<Collector> buildedCollectors = new ArrayList<>(gameState.getCollectors().size());
        for(Collector ct : gameState.getCollectors()){
            if(ct == null) continue;
            // Only built collectors (level above zero) that are more than 60000 ms from ready
            // count; null slots are skipped.
            if(ct.getLevel() > 0 && ct.getTimeToReady() > 60000){
                buildedCollectors.add(ct);
            }
        }

        if(buildedCollectors.size() > 0){
            // The sort is ascending by time to ready, and the last element is used, so the alarm
            // fires when the slowest collector is ready; for example, 90000 and 300000 give
            // 300000.
            Collections.sort(buildedCollectors, new Comparator<Collector>() {
                @Override
                public int compare(Collector lhs, Collector rhs) {
                    if(lhs.getTimeToReady() < rhs.getTimeToReady()){
                        return -1;
                    }
                    else if (lhs.getTimeToReady() > rhs.getTimeToReady()){
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });


            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("key", ENUM_NOTIFICATION_COLLECTOR);
            alarmIntent.putExtra("title", context.getString(R.string.push_local_collector));
            alarmIntent.putExtra("text", context.getString(R.string.push_local_collector_b));
            alarmIntent.putExtra("small_icon", R.drawable.notification_small);
            alarmIntent.putExtra("large_icon", R.drawable.notification_collector);
            alarmIntent.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_COLLECTOR, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT );
            long time = System.currentTimeMillis() + buildedCollectors.get(buildedCollectors.size() - 1).getTimeToReady();
            // The collector reminder then repeats every seven days.
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, pendingIntent);

            if(firstDelay < 0){
                firstDelay = time;
            }
            else{
                firstDelay = Math.min(firstDelay, time);
            }

        }




        // NOTIFICATION OF BUILDING
        ArrayList<Building> builedBuildings = new ArrayList<>();
        // Every upgrading building counts, with no minimum time, unlike collectors.
        for(Building bd : gameState.getBuildings()){
            if(bd.isUpgrading()){
                builedBuildings.add(bd);
            }
        }

        if(builedBuildings.size() > 0){
            Collections.sort(builedBuildings, new Comparator<Building>() {
                @Override
                public int compare(Building lhs, Building rhs) {
                    if(lhs.getTimeToUpgrade() < rhs.getTimeToUpgrade()){
                        return -1;
                    }
                    else if (lhs.getTimeToUpgrade() > rhs.getTimeToUpgrade()){
                        return 1;
                    }
                    else
                    {
                        return 0;
                    }
                }
            });

            Intent alarmIntent = new Intent(context, AlarmReceiver.class);
            alarmIntent.putExtra("key", ENUM_NOTIFICATION_BUILDING);
            alarmIntent.putExtra("title", context.getString(R.string.push_local_building));
            alarmIntent.putExtra("text", context.getString(R.string.push_local_building_b));
            alarmIntent.putExtra("small_icon", R.drawable.notification_small);
            alarmIntent.putExtra("large_icon", R.drawable.notification_building);
            alarmIntent.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);


            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_BUILDING, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT );
            // As with collectors, the longest upgrade time after the ascending sort sets the
            // alarm.
            long time = System.currentTimeMillis() + (long)builedBuildings.get(builedBuildings.size() - 1).getTimeToUpgrade();
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY * 7, pendingIntent);

            if(firstDelay < 0){
                firstDelay = time;
            }
            else{
                firstDelay = Math.min(firstDelay, time);
            }

        }

        // NOTIFICATION OF RETURN TO APP (EVERY DAY)
        long dailyTime = 0;
        // For example, with the bank alarm at now + 61000 and a return delay D, the daily reminder
        // starts at now + 61000 + D; with no other alarm it starts at now + D.
        if(firstDelay < 0){
            dailyTime = getGameDefaults().getReturnPushDelay() + System.currentTimeMillis();
        }
        else{
            dailyTime = getGameDefaults().getReturnPushDelay() + firstDelay;
        }

        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("key", ENUM_NOTIFICATION_DAILY);
        alarmIntent.putExtra("title", context.getString(R.string.push_local_return));
        alarmIntent.putExtra("text", context.getString(R.string.push_local_return_b));
        alarmIntent.putExtra("small_icon", R.drawable.notification_small);
        alarmIntent.putExtra("large_icon", R.drawable.notification_simple);
        alarmIntent.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ENUM_NOTIFICATION_DAILY, alarmIntent,  PendingIntent.FLAG_UPDATE_CURRENT );
        // This reminder is scheduled on every pause and repeats every day.
        am.setRepeating(AlarmManager.RTC_WAKEUP, dailyTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Cancels any shown notifications with the five ids, then the matching alarms.
     */
    private static void removeLocalNotifications(){
        Context context = ClickerCoreApplication.getContext();

        // Cancel notifications
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ENUM_NOTIFICATION_BANK);
        nm.cancel(ENUM_NOTIFICATION_BATTLE);
        nm.cancel(ENUM_NOTIFICATION_COLLECTOR);
        nm.cancel(ENUM_NOTIFICATION_BUILDING);
        nm.cancel(ENUM_NOTIFICATION_DAILY);

        // Cancel AlarmManager updates
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        int[] ids = new int[] {
                ENUM_NOTIFICATION_BANK,
                ENUM_NOTIFICATION_BATTLE,
                ENUM_NOTIFICATION_COLLECTOR,
                ENUM_NOTIFICATION_BUILDING,
                ENUM_NOTIFICATION_DAILY
        };

        for(int index = 0; index < ids.length; index++){
            Intent intentToRepeat = new Intent(context, AlarmReceiver.class);
            // A bare intent matches the scheduled ones because PendingIntent matching ignores
            // extras, so the same component plus request code finds each alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, ids[index], intentToRepeat, PendingIntent.FLAG_UPDATE_CURRENT);
            try
            {
                am.cancel(pendingIntent);
            }
            catch (Exception e)
            {
                Log.e(LOG_TAG, "AlarmManager update was not canceled. " + e.toString());
            }
        }
    }



    /**
     * A null token is ignored. With a general manager present the token is sent to the server at
     * once; otherwise it is parked in preferences for restoreState to send.
     */
    public static void updatePushToken(final String token)
    {
        if(token != null)
        {

            if(generalManager != null)
            {

                generalManager.updatePushToken(token);
                generalManager.saveToServer();
            }
            else{
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());

                prefs.edit()
                        .putBoolean("need_sent_token_to_server", true)
                        .putString("need_sent_token_value", token)
                        .apply();
            }
        }
    }
}
