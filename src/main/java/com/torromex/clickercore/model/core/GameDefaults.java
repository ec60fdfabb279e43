/*
 * Loads game tuning values from a JSON config file into one GameDefaults object and exposes them
 * through getters. init gets the config path from ClickerCoreApplication and parses the file with
 * StringHelper. It then passes the nested "data" object to getValuesFromDictionary, which copies
 * each known key into a field and turns many second-based timings into milliseconds by multiplying
 * by 1000. Most keys are read only when present, so those fields keep their initial or earlier
 * values; a block of unit and battle keys is read unconditionally and falls back to the JSON
 * library defaults. Getters mostly return stored values; a few return copies or substitutes, and
 * two social lookups fall back to English entries.
 */
package com.torromex.clickercore.model.core;

import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.StringHelper;
import com.torromex.clickercore.helpers.TreeHelperDbj;
import com.torromex.clickercore.model.People;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Здесь хранятся дефолтные настроечные значения игры, прочитанные из конфига
 */

public class GameDefaults {
    /**
     * Log tag for the two Log.i calls that print the server and API URLs while the data object is
     * parsed.
     */
    private static final String TAG = GameDefaults.class.getSimpleName();
    //values Keys in dictionary
    private static final String J_SERVER_URL = "http://clicker.example/";
    private static final String J_API_URL = "http://clicker.example/api";

    /**
     * Keys from here down name entries of the config's "data" object. getValuesFromDictionary
     * usually checks each one with has() before reading it.
     */
    private static final String GD_SERVER_URL = "server_url";
    private static final String GD_API_URL = "api_url";
    private static final String GD_API_V = "api_version";

    private static final String GD_VK_URL = "vk_url";
    private static final String GD_NO_VALIDATION = "no_validation";
    private static final String GD_CHECK_APP_REVISION = "check_app_revision";
    private static final String GD_APP_REVISION = "app_revision";
    private static final String GD_BASE_PPC = "base_people_per_click";
    private static final String GD_BASE_PPS = "base_people_per_second";
    private static final String GD_BASE_BG_PPS_MULT = "base_background_pps_multiplier";
    private static final String GD_TESTER_MULT = "tester_multiplier";
    private static final String GD_VOTE_PLUS_MULT = "vote_plus_multiplier";
    private static final String GD_VOTE_MINUS_MULT = "vote_minus_multiplier";

    private static final String GD_CATACLYSM_TIME_MAX = "cataclysm_time_max";
    private static final String GD_CATACLYSM_TIME_MIN = "cataclysm_time_min";
    private static final String GD_CATACLYSM_GROWTH = "cataclysm_time_growth";
    private static final String GD_CATACLYSM_WARNING = "cataclysm_warning_time";
    private static final String GD_CATACLYSM_POWER = "cataclysm_base_power";

    private static final String GD_BONUS_X7_TIME = "bonus_x7_time";
    private static final String GD_BONUS_X7_PROBABILITY = "bonus_x7_probability";
    private static final String GD_BONUS_X7_MULTIPLIER = "bonus_x7_multiplier";

    private static final String GD_BONUS_X3_TIME = "bonus_x3_time";
    private static final String GD_BONUS_X3_PROBABILITY = "bonus_x3_probability";
    private static final String GD_BONUS_X3_MULTIPLIER = "bonus_x3_multiplier";

    private static final String GD_BONUS_X2_TIME = "bonus_x2_time";
    private static final String GD_BONUS_X2_MULTIPLIER = "bonus_x2_multiplier";

    private static final String GD_BONUS_STARS = "bonus_stars";
    private static final String GD_BONUS_STARS_TIME = "bonus_stars_time";
    private static final String GD_BONUS_STARS_P = "bonus_stars_probability";
    private static final String GD_BONUS_COIN_TIME = "bonus_coin_time";
    private static final String GD_BONUS_COIN_P = "bonus_coin_probability";
    private static final String GD_BONUS_COIN_PEOPLE_MP = "bonus_coin_people_mp";
    private static final String GD_HEAT_MULTIPLIER_PC = "heat_multiplier_per_click";
    private static final String GD_HEAT_MULTIPLIER_COOL = "heat_multiplier_cooldown";
    private static final String GD_HEAT_MULTIPLIER_MAX = "heat_multiplier_max";
    private static final String GD_INITIAL_PEOPLE = "initial_people";
    private static final String GD_INITIAL_SCORE = "initial_score";
    private static final String GD_INITIAL_STARS = "initial_stars";
    private static final String GD_CITY_WIDTH = "city_w";
    private static final String GD_DAILY_REWARD_INTERVAL = "daily_reward_interval";
    private static final String GD_BONUS_COIN_APPEARANCE = "bonus_coin_time_appearance";
    private static final String GD_BONUS_STARS_APPEARANCE = "bonus_stars_time_appearance";
    private static final String GD_BONUS_X7_APPEARANCE = "bonus_x7_time_appearance";
    private static final String GD_BONUS_X3_APPEARANCE = "bonus_x3_time_appearance";
    private static final String GD_BUILDINGS_MULTIPLIERS = "buildings_purchase_multipliers";
    private static final String GD_KEEP_ALIVE_TIMEOUT = "keep_alive_request_timeout";
    private static final String GD_FYBER_ID = "fyber_id_android";
    private static final String GD_FYBER_SECRET = "fyber_secret_android";
    private static final String GD_ADJUST_TOKEN = "adjust_app_token_android";
    private static final String GD_ALLOW_FRIENDS = "allow_friends";
    private static final String GD_RETURN_PUSH_DELAY = "return_push_time_delay";
    /**
     * The value of this key is stored in the field squad.
     */
    private static final String GD_MILITIA_COUNT = "militia_count";
    private static final String GD_EMTY_ARMY_PUSH = "empty_army_push_time";
    private static final String GD_BATTLE_BOT_NICKS = "battle_bot_nicks";
    private static final String GD_LEAGUE_UP_REWARD = "league_up_reward";
    private static final String GD_LEAGUE_TIME = "update_league_time_gmt";
    private static final String GD_CRYSTALS_LEAGUES = "crystals_reward_for_leagues";
    private static final String GD_GOLD_PLACES = "gold_reward_for_places";
    private static final String GD_GOLD_MINIMUM_LEAGUE = "gold_reward_minimum_league";
    /**
     * Matched exactly as spelled, "firs_enemy_name"; a config spelled any other way leaves
     * firstEnemyNick as the empty string.
     */
    private static final String GD_FIRST_ENEMY_NICK = "firs_enemy_name";
    private static final String GD_LAMP_COORDS = "lamp_coords";
    private static final String GD_FW_AVOID_STARS = "fortune_wheel_avoid_stars";
    private static final String GD_FW_RESPIN_STARS = "fortune_wheel_respin_stars";
    private static final String GD_FW_PPS_MIN = "fortune_wheel_pps_min";
    private static final String GD_FW_RESPIN_STARS_MP = "fortune_wheel_respin_stars_mp";
    private static final String GD_FW_RESPIN_P_DECREASE = "fortune_wheel_respin_probability_decrease";
    private static final String GD_FW_VIDEO_SALE_TIME = "fortune_wheel_video_sale_time";
    private static final String GD_FW_TIME_DIC = "fortune_wheel_time";
    private static final String GD_FW_PROBABILITY_DIC = "fortune_wheel_probability";
    private static final String GD_DOUBLE_IAP_TIME = "double_iap_time";
    private static final String GD_DECREASE_PERM_MP = "permanent_pps_decrease_mp";
    private static final String GD_DECREASE_TEMP_MP = "temporary_pps_decrease_mp";
    private static final String GD_DECREASE_TEMP_TIME = "temporary_pps_decrease_time";
    private static final String GD_AD_INTERVAL = "ad_interval";
    private static final String GD_BUILDING_TIME_TO_CR = "building_time_in_crystals";
    private static final String GD_EXCHANGE_SPREAD = "exchange_spread";
    private static final String GD_EXCHANGE_DELTA = "exchange_delta";
    private static final String GD_BUILDING_MAX_ID = "building_max_start_id";
    private static final String GD_START_BATTLE_BASEPRICE = "start_battle_base";
    private static final String GD_START_BATTLE_MULTIPLIER = "start_battle_multiplier";
    private static final String GD_START_NEXT_BATTLE_MULT = "start_next_battle_multiplier";
    /**
     * Names a nested object: the GD_B_ keys that follow are looked up inside it, not in the
     * top-level data object.
     */
    private static final String GD_BANK = "bank";
    private static final String GD_B_PART_CHARGE_TIME = "part_charge_time";
    private static final String GD_B_CAPACITY_BASE = "capacity_base";
    private static final String GD_B_CAPACITY_MP = "capacity_mp";
    private static final String GD_B_CAPACITY_PRICE_BASE = "capacity_price_base";
    private static final String GD_B_CAPACITY_PRICE_MP = "capacity_price_mp";
    private static final String GD_B_PPS_BASE = "pps_base";
    private static final String GD_B_PPS_MP = "pps_mp";
    private static final String GD_B_PPS_PRICE_BASE = "pps_price_base";
    private static final String GD_B_PPS_PRICE_MP = "pps_price_mp";
    private static final String GD_SOCIAL_LINKS = "social_links_android";
    private static final String GD_SOCIAL_TEXTS = "social_texts_android";
    private static final String GD_FIGHTING_BOT_BANK = "fighting_bot_bank";
    private static final String GD_BATTLE_BOT_BANK_F = "battle_bot_bank_factor";
    private static final String GD_BATTLE_BANK_TO = "battle_bank_percentage_to";
    private static final String GD_BATTLE_BANK_FROM = "battle_bank_percentage_from";
    private static final String GD_BATTLE_BANK_LOSS_F = "battle_bank_loss_factor";
    private static final String GD_SOCIAL_PICS = "social_pics";
    private static final String GD_UNIT_BASEPRICE = "unit_baseprice";
    private static final String GD_UNIT_PRICE_MULTIPLIER = "unit_multiplier";
    private static final String GD_UNIT_BUILDING_TIME = "unit_building_time";
    private static final String GD_MOMENT_BUILD_COST_PER_UNIT = "momentary_building_cost_per_unit";
    private static final String GD_MOMENTARY_UNIT_STARS_PRICE = "momentary_unit_stars_price";
    private static final String GD_BATTLE_BOT_UNIT_F = "battle_bot_army_unit_factor";
    private static final String GD_SCORE_BONUS_WIN = "score_bonus_win";
    private static final String GD_HALF_UNITS_ROUND_UP = "half_units_round_up";
    /**
     * The field momentaryUnitsMaximumPrice is read from this "maximum_boost_cost" key.
     */
    private static final String GD_MOMENTARY_UNIT_MAX_PRICE = "maximum_boost_cost";
    private static final String GD_BATTLE_BOT_EMPTY_BANK = "battle_bot_empty_bank";
    private static final String GD_MAX_BANK_TO_ROB = "battle_max_bank_to_rob_factor";
    /**
     * A separate key from GD_LEAGUE_UP_REWARD: "up_league_reward" fills upLeagueRevard, while
     * "league_up_reward" fills leagueUpReward.
     */
    private static final String GD_UP_LEAGUE_REVARD = "up_league_reward";
    private static final String GD_RATING_FIRST_ASK = "first_ask_rating_at";
    private static final String GD_RATING_NEW_VERSION = "ask_rating_new_version";
    private static final String GD_RATING_REMIND = "remind_for_rating";
    private static final String GD_DEVELOPER_EMAIL = "developer_mail";
    private static final String GD_BORDELLO_PPS_MAX = "building_bordello_max";
    private static final String GD_BORDELLO_PPS_MIN = "building_bordello_min";
    private static final String GD_BORDELLO_PPS_SLOPE = "building_bordello_slope";
    private static final String GD_SHOP_BUILDING_LUCKY_FACTOR = "building_lucky_factor";
    private static final String GD_SHOP_BUILDING_SHARE_VK_BONUS = "shop_building_share_vk_bonus";
    private static final String GD_SHOP_BUILDING_SHARE_FB_BONUS = "shop_building_share_fb_bonus";
    private static final String GD_VOTE_PLUS_VOTER_MULT = "vote_plus_voter_multiplier";
    private static final String GD_VOTE_MINUS_VOTER_MULT = "vote_minus_voter_multiplier";
    private static final String GD_RESET_STARS = "reset_stars";
    private static final String GD_REVOTE_TIME = "time_to_revote";
    private static final String GD_BONUS_X2_RELOAD = "bonus_x2_reload";
    private static final String GD_IMAGES_LINK = "images_link";
    private static final String GD_COINS_FLUSH_INTERVAL = "coins_flush_interval";
    private static final String GD_BUILDINGS_LEADERBOARD = "buildings_leaderboard";
    private static final String GD_HELP_ABOUT_PPS = "help_about_pps_coins";
    private static final String GD_HELP_FEW_COINS = "help_few_coins";
    private static final String GD_HELP_POWERUP = "help_powerup_id";
    private static final String GD_HELP_SOME_COINS = "help_some_coins";
    private static final String GD_HELP_MORE_GOLD= "help_more_gold";
    private static final String GD_HELP_BUILDING = "help_building_id";
    private static final String GD_HELP_BANK= "help_bank_id";
    private static final String GD_HELP_SECOND_BUILDING= "help_second_building_id";
    private static final String GD_GA_DESIGN_BACK_TO_GAME_TIME = "time_to_back_to_game_ga_design_event";
    private static final String GD_MOPUB_INTERVAL = "mopub_ad_interval";
    private static final String GD_FB_BONUS = "facebook_bonus_stars";

    private static final String GD_VK_MONEY_FOR_CONNECTION = "vk_money_for_connection";
    private static final String GD_VK_MONEY_FOR_INVITE_FRIEND = "vk_money_for_invite_friend";
    private static final String GD_VK_MONEY_FOR_JOIN_IN_GROUP = "vk_money_for_join_in_group";
    private static final String GD_VK_MONEY_FOR_SHARE_ON_WELL = "vk_money_for_share_on_well";
    private static final String GD_VK_ID_GAME_GROUP = "vk_id_game_group";
    private static final String GD_VK_ID_OTHER_GROUPS = "vk_id_other_groups";

    // Альтарь
    private static final String GD_ALTAR = "altar";
    /**
     * This key and the other a_ keys are looked up inside the nested "altar" object, not in the
     * data object itself.
     */
    private static final String GD_ALTAR_BUILDINGS_FOR_AMULET = "a_buildings_for_amulet";
    private static final String GD_ALTAR_ACHIEVE_SACRIFICED_ID = "a_sacrificed_achievement_id";
    private static final String GD_ALTAR_ARTIFACT_ID = "a_artifact_id";
    /**
     * Holds the same string as GD_ALTAR_PERCENTAGE_PER_LEVEL, so altarBonusFactor and
     * altarPercentagePerLevel are both set from the single "a_percentage_per_level" entry.
     */
    private static final String GD_ALTAR_BONUS_FACTOR = "a_percentage_per_level";

    private static final String GD_ALTAR_PPC_BONUS_K = "a_sacrifice_ppc_bonus_k";
    private static final String GD_ALTAR_PERCENTAGE_PER_LEVEL = "a_percentage_per_level";

    //own values
    private String serverUrl;
    private String apiUrl;
    /**
     * Read with optInt, so a fractional number is truncated and a value that cannot be coerced to
     * a number gives 0.
     */
    private int apiVersion;
    private String vkUrl;
    private boolean noValidation;
    private boolean needCheckAppRevision;
    private String appRevision;
    private String imagesLink;
    /**
     * Set by init from the top-level "version" key of the file, after every data field has been
     * filled, not from the data object.
     */
    private String serviceAppVersion;
    /**
     * basePeoplePerSecond, basePeoplePerClick and initialPeople start at 0, 1 and 0 and keep those
     * values unless the config has the matching key. Setters can replace the first two at runtime.
     */
    private People basePeoplePerSecond = new People(0.0);
    private People basePeoplePerClick = new People(1.0);
    private double baseBackgroundPPSMultiplier;
    /**
     * Starts at 1.0, is set to 1.0 again by init, and changes only when the config has
     * tester_multiplier.
     */
    private double testerMultiplier = 1.0;
    /**
     * No config key feeds this value. It stays 100 until setTaskTime changes it.
     */
    private long taskTime = 100L;
    private double votePlusMultiplier;
    private double voteMinusMultiplier;
    private double votePlusVoterMultiplier;
    private double voteMinusVoterMultiplier;
    private double exchangeSpread;
    private double exchangeDelta;
    /**
     * Stored as read with optLong, with no conversion to milliseconds.
     */
    private long timeToRevote;

    /**
     * The cataclysm values are stored as doubles exactly as read, with no factor of 1000, unlike
     * the bonus and heat timings.
     */
    private double cataclysmTimeMax;
    private double cataclysmTimeMin;
    private double cataclysmTimeGrowth;
    private double preCataclysmWarningTime;
    private double cataclysmBasePower;

    /**
     * bonusX7Time, bonusX3Time and bonusX2Time hold milliseconds. getValuesFromDictionary keeps
     * fractional seconds for x7 but drops them for x3 and x2.
     */
    private long bonusX7Time;
    private double bonusX7Probability;
    private double bonusX7Multiplier;
    private long bonusX3Time;
    private double bonusX3Probability;
    private double bonusX3Multiplier;

    private long bonusX2Time;
    private double bonusX2Multiplier;

    /**
     * Unlike the other bonus times, this is stored as read. Only the derived
     * bonusCoinsTimeAppearance is in milliseconds.
     */
    private long bonusCoinTime;
    private double bonusCoinProbability;
    /**
     * Read with optInt, so 2.9 in the config becomes 2.
     */
    private int bonusCoinPeopleMultiplier;

    private double heatMultiplierPerClick;
    private double heatMultiplierMax;
    /**
     * Milliseconds: a cooldown of 1.5 becomes 1500.
     */
    private long heatMultiplierCooldownTime;

    // interface values
    private People initialPeople = new People(0.0);
    private int initialScore = 0;
    private int initialStars;
    private String buildingsLeaderboard;
    private double cityWidth;
    private long dailyRewardInterval;

    /**
     * All three appearance times are milliseconds. The coin one is assigned on every parse; the x7
     * and x3 ones stay at their earlier value, 0 at first, when their keys are absent.
     */
    private long bonusCoinsTimeAppearance;
    private long bonusX7Appearance;
    private long bonusX3Appearance;
    /**
     * Maps a purchase count to its multiplier. It is null until the config has
     * buildings_purchase_multipliers, and each such read replaces it with a new map.
     */
    private Map<Integer, Double> buildingsPurchaseCountMultipliers;
    private long keepAliveTimeout;
    private String fyberId;
    private String fyberSecret;
    private String adjustAppToken;
    private boolean allowFriends;
    /**
     * returnPushDelay and emptyArmyPushTime are milliseconds. backToGameTimeInterval is the config
     * number cast to long, with no factor of 1000.
     */
    private long returnPushDelay;
    private long emptyArmyPushTime;
    private long backToGameTimeInterval;
    private long mopubTimeInterval;
    /**
     * Milliseconds, from optLong times 1000.
     */
    private long bonusX2Reload;

    //buildings default
    private int buildingMaxStartId = 0;

    //social dictionaries
    private Map<String, Map<String, String>> socialTexts = new HashMap<>();
    /**
     * socialLinks and socialPics are added to with putAll or put, so keys from earlier reads
     * survive unless the same key is read again. socialTexts keeps any kind that a later read does
     * not name.
     */
    private Map<String, String> socialLinks = new HashMap<>();
    private Map<String, String> collectionsDictionary = new HashMap<>();
    private Map<String, String> socialPics = new HashMap<>();

    //bot names
    private String[] battleBotNicks;

    //league levelup reward
    private int leagueUpReward;
    /**
     * Kept as the raw string from update_league_time_gmt; no parsing happens here.
     */
    private String leagueUpdateTime;
    /**
     * crystalRewardForLeagues and goldRewardForPlaces are set to empty arrays, not null, when a
     * parse finds no key for them. This gives their cloning getters a non-null array once any
     * parse has run.
     */
    private int[] crystalRewardForLeagues;
    private double[] goldRewardForPlaces;
    private int goldRewardMinimumLeague;

    private String firstEnemyNick;

    /**
     * Appended to on every read of lamp_coords and never cleared, so values from several reads
     * build up in order.
     */
    private List<Integer> lampCoords = new ArrayList<>();
    private double fortuneWheelAvoidStars;
    private int fortuneWheelRespinStars;
    private double fortuneWheelPPSMin;
    private double fortuneWheelRespinStartMultiplier;
    private double fortuneWheelRespinProbabilityDecrease;
    /**
     * fortuneVideoSaleTime and fortuneTimeToShowVideo are milliseconds. temporaryDecreaseTime,
     * doubleIapTime and adInterval below are stored as read.
     */
    private long fortuneVideoSaleTime;
    private long fortuneTimeToShowVideo;
    /**
     * Filled from fortune_wheel_time. Its "base" entry, in seconds, also sets
     * fortuneTimeToShowVideo.
     */
    private Map<String, Double> fortuneWheelTimeDic = new HashMap<>();
    private Map<String, Double> fortuneWheelProbabilityDic = new HashMap<>();
    private double permanentDecreaseMultiplier;
    private double temporaryDecreaseMultiplier;
    private long temporaryDecreaseTime;
    private long doubleIapTime;
    private long adInterval;

    private double buildingTimeInCrystals;

    //Battle prices
    private People startBattleBasePrice;
    private double startBattleMultiplier;
    private double startNextBattleMutliplier;

    //Units and battles
    private People unitBasePrice;
    private double unitMultiplier;
    private long unitBuildingTime;
    private double unitBurstBuildCost;
    private int momentaryUnitStarsPrice;
    private int momentaryUnitsMaximumPrice;
    private double battleBotArmyUnitFactor;
    private double battleBankLossFactor;
    private double battleBankPercentageFrom;
    private double battleBankPercentageTo;
    private People fightingBotBank;
    private double battleBotBankFactor;
    private double battleBotEmptyBankChance;
    private int squad;
    private int scoreBonusWin;
    private boolean halfUnitsRoundUp;
    private int battleMaxBankToRobFactor;

    //BANK
    private long bankPartChargeTime;
    private double bankCapacityBase;
    private double bankCapacityMultiplier;
    private double bankCapacityPriceBase;
    private double bankCapacityPriceMultiplier;
    private double bankPPSBase;
    private double bankPPSMultiplier;
    private double bankPPSPriceBase;
    private double bankPPSPriceMultiplier;

    //Pay for connecting facebook
    private People facebookConnectBonus = new People(0.0);

    //Rating
    private long ratingFirstAskTime;
    private long ratingNewVersionTime;
    private long ratingRemindTime;

    /**
     * Filled from "up_league_reward", a different key from the one behind leagueUpReward.
     */
    private int upLeagueRevard;

    private String developerEmail;

	private int resetStars;

    private int coinsFlushInterval;

    //buildings
    private int buildingBordelloMax;
    private int buildingBordelloMin;
    private int buildingBordelloSlope;
    private int buildingLuckypercentageFactor;
    private int shopBuildingShareVkBonus;
    private int shopBuildingShareFbBonus;

    //helps game things
    private int helpPowerupId;
    private int helpBuildingId;
    private int helpSecondBuildingId;

    private double helpAboutPPSCoins;
    /**
     * helpFewCoins and helpSomeCoins stay null without their keys. getHelpFewCoins hides that by
     * returning a zero value; getHelpSomeCoins returns null.
     */
    private People helpFewCoins;
    private People helpSomeCoins;
    private double helpMoreCoins;
    private int helpBankId;

    /**
     * The altar fields are read from the nested "altar" object. altarBonusFactor and
     * altarPercentagePerLevel come from the same key and so hold the same number.
     */
    private double altarBuildingsForAmulet;
    private int altarSacrificedAchievementId;
    private double altarPPCBonusK;
    private double altarPercentagePerLevel;
    private double altarBonusFactor;

    private double vkMoneyForConnection;
    private double vkMoneyForInviteFriend;
    private double vkMoneyForJoinInGroup;
    private double vkMoneyForShareOnWell;
    private long vkIdGameGroup;
    /**
     * Null until vk_id_other_groups is read; its getter returns the array as is.
     */
    private long[] vkIdOtherGroups;

    /**
     * Builds the defaults from the config file. It returns null when no config path is known, when
     * reading the file throws, when the file parses to null, or when it has no "data" object. Only the "data" object feeds the
     * fields. The top-level "version" goes to serviceAppVersion, which is "" when that key is
     * absent.
     */
    public static GameDefaults init(){
        // Fields start at their initializer values; getValuesFromDictionary then overwrites those
        // it reads from the data object.
        GameDefaults gameDefOject = new GameDefaults();
        // Sets the field's starting value again; tester_multiplier in the config can still replace
        // it.
        gameDefOject.testerMultiplier = 1.0;
        String pathToConfig = ClickerCoreApplication.getPathToConfig();
        if (pathToConfig == null) {
            return null;
        }else{
            File configFile = new File(pathToConfig);
            JSONObject defaultDictionary;
            try {
                defaultDictionary = StringHelper.toJsonObject(configFile);
                if (defaultDictionary == null) {
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();

                return null;
            }
            // optJSONObject also gives null when "data" exists but is not an object, so that case
            // returns null as well.
            JSONObject dataDict = defaultDictionary.optJSONObject("data");
            if (dataDict == null) {
                return null;
            }
            // Runs outside the try block, so an exception thrown while reading the data object
            // reaches the caller of init instead of turning into a null result.
            gameDefOject.getValuesFromDictionary(dataDict);
            gameDefOject.serviceAppVersion = defaultDictionary.optString("version");
        }
        return gameDefOject;
    }

    /**
     * Milliseconds, taken from bonus_coin_time_appearance or, when that key is missing, from
     * bonus_coin_time times 1000.
     */
    public long getBonusCoinTimeAppearance() {
        return bonusCoinsTimeAppearance;
    }

    public double getTesterMultiplier() {
        return testerMultiplier;
    }

    public long getTaskTime() {
        return taskTime;
    }

    /**
     * The only way taskTime changes, since the config never sets it.
     */
    public void setTaskTime(long time) {
        taskTime = time;
    }

    public People getInitialPeople() {
        return initialPeople;
    }

    /**
     * Returns the stored instance, not a new one, as do the other People getters except
     * getUnitBasePrice and getHelpFewCoins.
     */
    public People getBasePeoplePerSecond() {
        return basePeoplePerSecond;
    }

    /**
     * Replaces the reference; the value read from base_people_per_second is no longer used after
     * this call.
     */
    public void setBasePeoplePerSecond(People basePeoplePerSecond) {
        this.basePeoplePerSecond = basePeoplePerSecond;
    }

    public People getBasePeoplePerClick() {
        return basePeoplePerClick;
    }

    public void setBasePeoplePerClick(People basePeoplePerClick) {
        this.basePeoplePerClick = basePeoplePerClick;
    }

    /**
     * 0 unless initial_stars was in the config.
     */
    public int getInitialStar() {
        return initialStars;
    }

    public int getInitialScore() {
        return initialScore;
    }

    public int getBuildingMaxStartId() {
        return buildingMaxStartId;
    }

    /**
     * Milliseconds. The seconds value is read with optLong before the factor of 1000, so 0.5 reads
     * as 0 and stays 0.
     */
    public long getBankPartChargeTime() {
        return bankPartChargeTime;
    }

    /**
     * NaN when battle_bank_loss_factor was missing, because that key is read unconditionally.
     */
    public double getBattleBankLossFactor() {
        return battleBankLossFactor;
    }

    /*function of parsing new version*/
    public void getValuesFromDictionary(JSONObject jsonDict) {
        //server urls
        if (jsonDict.has(GD_SERVER_URL)) {
            // Most keys are read only when has() finds them, so absent keys leave the current
            // field value. The method is public and may run again on another object: scalars are
            // then replaced, maps merge and lampCoords grows.
            serverUrl = jsonDict.optString(GD_SERVER_URL);
        }
        // String.valueOf makes a URL that was never set log as the text null.
        Log.i(TAG,String.valueOf(serverUrl));
        if (jsonDict.has(GD_API_URL)) {
            apiUrl = jsonDict.optString(GD_API_URL);
        }
        Log.i(TAG,String.valueOf(apiUrl));
        if (jsonDict.has(GD_API_V)) {
            apiVersion = jsonDict.optInt(GD_API_V);
        }
        if (jsonDict.has(GD_VK_URL)) {
            vkUrl = jsonDict.optString(GD_VK_URL);
        }
        if (jsonDict.has(GD_NO_VALIDATION)) {
            // optBoolean accepts a JSON boolean or the strings true and false in any case; any
            // other value gives false.
            noValidation = jsonDict.optBoolean(GD_NO_VALIDATION);
        }
        if (jsonDict.has(GD_CHECK_APP_REVISION)) {
            needCheckAppRevision = jsonDict.optBoolean(GD_CHECK_APP_REVISION);
        }
        if (jsonDict.has(GD_APP_REVISION)) {
            appRevision = jsonDict.optString(GD_APP_REVISION);
        }
        if (jsonDict.has(GD_IMAGES_LINK)) {
            imagesLink = jsonDict.optString(GD_IMAGES_LINK);
        }
        if (jsonDict.has(GD_ALLOW_FRIENDS)) {
            allowFriends = jsonDict.optBoolean(GD_ALLOW_FRIENDS);
        }
        if (jsonDict.has(GD_TESTER_MULT)) {
            // Overrides the 1.0 set by init. A value that is not numeric gives NaN.
            testerMultiplier = jsonDict.optDouble(GD_TESTER_MULT);
        }
        if (jsonDict.has(GD_COINS_FLUSH_INTERVAL)) {
            coinsFlushInterval = jsonDict.optInt(GD_COINS_FLUSH_INTERVAL);
        }
	    if (jsonDict.has(GD_RESET_STARS)) {
		    resetStars = jsonDict.optInt(GD_RESET_STARS);
	    }
        //people per click & tap
        if (jsonDict.has(GD_BASE_PPC)) {
            // A new People replaces the default 1.0 instance rather than updating it, so
            // references handed out earlier keep the old value.
            basePeoplePerClick = new People(jsonDict.optDouble(GD_BASE_PPC));
        }

        if (jsonDict.has(GD_BASE_PPS)) {
            basePeoplePerSecond = new People(jsonDict.optDouble(GD_BASE_PPS));
        }
        if (jsonDict.has(GD_BASE_BG_PPS_MULT)) {
            baseBackgroundPPSMultiplier = jsonDict.optDouble(GD_BASE_BG_PPS_MULT);
        }
        if (jsonDict.has(GD_FB_BONUS)) {
            // optInt truncates, so a configured 2.9 gives a bonus of 2.
            facebookConnectBonus = new People(jsonDict.optInt(GD_FB_BONUS));
        }
        if (jsonDict.has(GD_REVOTE_TIME)) {
            // Stored as read, with no conversion to milliseconds.
            timeToRevote = jsonDict.optLong(GD_REVOTE_TIME);
        }
        if (jsonDict.has(GD_VOTE_PLUS_MULT)) {
            votePlusMultiplier = jsonDict.optDouble(GD_VOTE_PLUS_MULT);
        }
        if (jsonDict.has(GD_VOTE_MINUS_MULT)) {
            voteMinusMultiplier = jsonDict.optDouble(GD_VOTE_MINUS_MULT);
        }
	    if (jsonDict.has(GD_VOTE_PLUS_VOTER_MULT)) {
		    votePlusVoterMultiplier = jsonDict.optDouble(GD_VOTE_PLUS_VOTER_MULT);
	    }
	    if (jsonDict.has(GD_VOTE_MINUS_VOTER_MULT)) {
		    voteMinusVoterMultiplier = jsonDict.optDouble(GD_VOTE_MINUS_VOTER_MULT);
	    }

        //cataclysm things
        if (jsonDict.has(GD_CATACLYSM_TIME_MAX)) {
            cataclysmTimeMax = jsonDict.optDouble(GD_CATACLYSM_TIME_MAX);
        }
        if (jsonDict.has(GD_CATACLYSM_TIME_MIN)) {
            cataclysmTimeMin = jsonDict.optDouble(GD_CATACLYSM_TIME_MIN);
        }
        if (jsonDict.has(GD_CATACLYSM_GROWTH)) {
            cataclysmTimeGrowth = jsonDict.optDouble(GD_CATACLYSM_GROWTH);
        }
        if (jsonDict.has(GD_CATACLYSM_WARNING)) {
            preCataclysmWarningTime = jsonDict.optDouble(GD_CATACLYSM_WARNING);
        }
        if (jsonDict.has(GD_CATACLYSM_POWER)) {
            cataclysmBasePower = jsonDict.optDouble(GD_CATACLYSM_POWER);
        }

        //bonuses
        if (jsonDict.has(GD_BONUS_X3_TIME)) {
            // optLong drops the fraction before the factor: 2.5 gives 2 and then 2000 ms.
            // bonus_x7_time below keeps it and gives 2500.
            bonusX3Time = jsonDict.optLong(GD_BONUS_X3_TIME) * 1000; //to milliseconds
        }
        if (jsonDict.has(GD_BONUS_X2_MULTIPLIER)) {
            bonusX2Multiplier = jsonDict.optDouble(GD_BONUS_X2_MULTIPLIER);
        }
        if (jsonDict.has(GD_BONUS_X2_TIME)) {
            // Same truncation: 1.9 seconds becomes 1000 ms.
            bonusX2Time = jsonDict.optLong(GD_BONUS_X2_TIME) * 1000; //to milliseconds
        }
        if (jsonDict.has(GD_BONUS_X2_RELOAD)) {
            // Also milliseconds, with the same optLong truncation before the factor.
            bonusX2Reload = jsonDict.optLong(GD_BONUS_X2_RELOAD) * 1000;
        }
        if (jsonDict.has(GD_BONUS_X3_PROBABILITY)) {
            bonusX3Probability = jsonDict.optDouble(GD_BONUS_X3_PROBABILITY);
        }
        if (jsonDict.has(GD_BONUS_X3_MULTIPLIER)) {
            bonusX3Multiplier = jsonDict.optDouble(GD_BONUS_X3_MULTIPLIER);
        }
        if (jsonDict.has(GD_BONUS_X7_TIME)) {
            // optDouble keeps the fraction until the cast: 2.5 * 1000 = 2500.0, which becomes
            // 2500.
            bonusX7Time = (long) (jsonDict.optDouble(GD_BONUS_X7_TIME) * 1000); //to milliseconds
        }
        if (jsonDict.has(GD_BONUS_X7_PROBABILITY)) {
            bonusX7Probability = jsonDict.optDouble(GD_BONUS_X7_PROBABILITY);
        }
        if (jsonDict.has(GD_BONUS_X7_MULTIPLIER)) {
            bonusX7Multiplier = jsonDict.optDouble(GD_BONUS_X7_MULTIPLIER);
        }

        if (jsonDict.has(GD_BONUS_COIN_PEOPLE_MP)) {
            bonusCoinPeopleMultiplier = jsonDict.optInt(GD_BONUS_COIN_PEOPLE_MP);
        }
        if (jsonDict.has(GD_BONUS_COIN_TIME)) {
            // Stored as read. The appearance fallback further down multiplies this value by 1000,
            // so this block must come first.
            bonusCoinTime = jsonDict.optLong(GD_BONUS_COIN_TIME);
        }
        if (jsonDict.has(GD_BONUS_COIN_P)) {
            bonusCoinProbability = jsonDict.optDouble(GD_BONUS_COIN_P);
        }

        //heat multiplier
        if (jsonDict.has(GD_HEAT_MULTIPLIER_PC)) {
            heatMultiplierPerClick = jsonDict.optDouble(GD_HEAT_MULTIPLIER_PC);
        }
        if (jsonDict.has(GD_HEAT_MULTIPLIER_MAX)) {
            heatMultiplierMax = jsonDict.optDouble(GD_HEAT_MULTIPLIER_MAX);
        }
        if (jsonDict.has(GD_HEAT_MULTIPLIER_COOL)) {
            // Seconds to milliseconds with the fraction kept: 1.5 becomes 1500.
            heatMultiplierCooldownTime = (long) (jsonDict.optDouble(GD_HEAT_MULTIPLIER_COOL) * 1000);
        }

        //interface things
        if (jsonDict.has(GD_INITIAL_PEOPLE)) {
            initialPeople = new People(jsonDict.optDouble(GD_INITIAL_PEOPLE));
        }
        if (jsonDict.has(GD_INITIAL_SCORE)) {
            initialScore = jsonDict.optInt(GD_INITIAL_SCORE);
        }
        if (jsonDict.has(GD_INITIAL_STARS)) {
            initialStars = jsonDict.optInt(GD_INITIAL_STARS);
        }
        if (jsonDict.has(GD_BUILDINGS_LEADERBOARD)) {
            buildingsLeaderboard = jsonDict.optString(GD_BUILDINGS_LEADERBOARD);
        }
        if (jsonDict.has(GD_CITY_WIDTH)) {
            cityWidth = jsonDict.optDouble(GD_CITY_WIDTH);
        }
        if (jsonDict.has(GD_DAILY_REWARD_INTERVAL)) {
            // 86400 becomes 86,400,000. The product is computed as a double and then cast, so int
            // overflow cannot occur on the way.
            dailyRewardInterval = (long) (jsonDict.optDouble(GD_DAILY_REWARD_INTERVAL) * 1000);
        }

        //appear times
        if (jsonDict.has(GD_BONUS_COIN_APPEARANCE)) {
            bonusCoinsTimeAppearance = (long) (jsonDict.optDouble(GD_BONUS_COIN_APPEARANCE) * 1000);
        }else{
            // This fallback copies bonusCoinTime as read above, so it must stay after the bonus
            // coin block. Both branches give milliseconds.
            bonusCoinsTimeAppearance = bonusCoinTime * 1000;
        }
        if (jsonDict.has(GD_BONUS_X7_APPEARANCE)) {
            // Without the key, the x7 and x3 appearance times keep their earlier value, unlike the
            // coin one, which always gets a fallback.
            bonusX7Appearance = (long) (jsonDict.optDouble(GD_BONUS_X7_APPEARANCE) * 1000);
        }
        if (jsonDict.has(GD_BONUS_X3_APPEARANCE)) {
            bonusX3Appearance = (long) (jsonDict.optDouble(GD_BONUS_X3_APPEARANCE) * 1000);
        }

        //buildings
        if (jsonDict.has(GD_BUILDINGS_MULTIPLIERS)) {
            // A fresh map is built on every read, so keys from an earlier read do not carry over.
            buildingsPurchaseCountMultipliers = new HashMap<>();
            // The value must be a JSON object: optJSONObject returns null for anything else, and
            // keys() would then throw.
            JSONObject multipliersObject = jsonDict.optJSONObject(GD_BUILDINGS_MULTIPLIERS);
            Iterator<String> iterator = multipliersObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    // Entries whose key is not an integer or whose value is not numeric are
                    // skipped: {"10": 1.5, "x": 2, "20": "a"} yields {10=1.5}.
                    int iKey = Integer.parseInt(key);
                    double value = multipliersObject.getDouble(key);

                    buildingsPurchaseCountMultipliers.put(iKey, value);
                } catch (NumberFormatException | JSONException e) {
                    //pass
                }
            }
        }

        // other
        if (jsonDict.has(GD_KEEP_ALIVE_TIMEOUT)) {
            // Seconds to milliseconds with fractions kept: 2.5 gives 2500.
            keepAliveTimeout = (long) (jsonDict.optDouble(GD_KEEP_ALIVE_TIMEOUT) * 1000);
        }
        if (jsonDict.has(GD_FYBER_ID)) {
            fyberId = jsonDict.optString(GD_FYBER_ID);
        }
        if (jsonDict.has(GD_FYBER_SECRET)) {
            fyberSecret = jsonDict.optString(GD_FYBER_SECRET);
        }
        if (jsonDict.has(GD_ADJUST_TOKEN)) {
            adjustAppToken = jsonDict.optString(GD_ADJUST_TOKEN);
        }
	    if (jsonDict.has(GD_DEVELOPER_EMAIL)) {
		    developerEmail = jsonDict.optString(GD_DEVELOPER_EMAIL);
	    }else{
		    // Falls back to the developer_mail string resource, which needs
		    // ClickerCoreApplication's context to be available at this point.
		    developerEmail = ClickerCoreApplication.getContext().getString(R.string.developer_mail);
	    }
        if (jsonDict.has(GD_RETURN_PUSH_DELAY)) {
            returnPushDelay = (long) (jsonDict.optDouble(GD_RETURN_PUSH_DELAY) * 1000);
        }
        if (jsonDict.has(GD_EMTY_ARMY_PUSH)) {
            emptyArmyPushTime = (long) (jsonDict.optDouble(GD_EMTY_ARMY_PUSH) * 1000);
        }
        if (jsonDict.has(GD_BATTLE_BOT_NICKS)) {
            String nicks = jsonDict.optString(GD_BATTLE_BOT_NICKS);
            // split takes a regular expression, so the pipe is escaped to match literally. "a|b|"
            // gives [a, b] because String.split drops trailing empty strings, while an empty value
            // gives one empty nick.
            battleBotNicks = nicks.split("\\|");
        }
	    if (jsonDict.has(GD_LEAGUE_UP_REWARD)) {
		    leagueUpReward = jsonDict.optInt(GD_LEAGUE_UP_REWARD);
	    }
	    if (jsonDict.has(GD_LEAGUE_TIME)) {
		    leagueUpdateTime = jsonDict.optString(GD_LEAGUE_TIME);
	    }
	    if (jsonDict.has(GD_CRYSTALS_LEAGUES)) {
		    // The value must be an array, or optJSONArray returns null and length() throws.
		    // Non-numeric elements become 0 through optInt: [5, "x", 10] gives {5, 0, 10}.
		    JSONArray array = jsonDict.optJSONArray(GD_CRYSTALS_LEAGUES);
		    crystalRewardForLeagues = new int[array.length()];
		    for (int i = 0; i < crystalRewardForLeagues.length; i++) {
			    crystalRewardForLeagues[i] = array.optInt(i);
		    }
	    }else {
		    // An absent key gives an empty array rather than null, so the getter's clone has an
		    // array to copy.
		    crystalRewardForLeagues = new int[0];
	    }
	    if (jsonDict.has(GD_GOLD_PLACES)) {
		    JSONArray array = jsonDict.optJSONArray(GD_GOLD_PLACES);
		    goldRewardForPlaces = new double[array.length()];
		    for (int i = 0; i < goldRewardForPlaces.length; i++) {
			    // Non-numeric elements become NaN through optDouble.
			    goldRewardForPlaces[i] = array.optDouble(i);
		    }
	    }else {
		    goldRewardForPlaces = new double[0];
	    }
	    if (jsonDict.has(GD_GOLD_MINIMUM_LEAGUE)) {
		    goldRewardMinimumLeague = jsonDict.optInt(GD_GOLD_MINIMUM_LEAGUE);
	    }
        if (jsonDict.has(GD_FIRST_ENEMY_NICK)) {
            firstEnemyNick = jsonDict.optString(GD_FIRST_ENEMY_NICK);
        }else{
            // The empty string stands for a missing first enemy nick, so getFirstEnemyNick does
            // not return null once a parse has run.
            firstEnemyNick = "";
        }
        if (jsonDict.has(GD_LAMP_COORDS)) {
            JSONArray array = jsonDict.optJSONArray(GD_LAMP_COORDS);
            for (int i = 0; i < array.length(); i++) {
                // Adds to the existing list without clearing it.
                lampCoords.add(array.optInt(i));
            }
        }
        if (jsonDict.has(GD_FW_VIDEO_SALE_TIME)) {
            // optLong then 1000: 30 seconds becomes 30000 ms, and any fraction is lost first.
            fortuneVideoSaleTime = jsonDict.optLong(GD_FW_VIDEO_SALE_TIME) * 1000;
        }
        if (jsonDict.has(GD_FW_PPS_MIN)) {
            fortuneWheelPPSMin = jsonDict.optDouble(GD_FW_PPS_MIN);
        }
        if (jsonDict.has(GD_FW_AVOID_STARS)) {
            fortuneWheelAvoidStars = jsonDict.optDouble(GD_FW_AVOID_STARS);
        }
        if (jsonDict.has(GD_FW_RESPIN_STARS)) {
            fortuneWheelRespinStars = jsonDict.optInt(GD_FW_RESPIN_STARS);
        }
        if (jsonDict.has(GD_FW_RESPIN_STARS_MP)) {
            fortuneWheelRespinStartMultiplier = jsonDict.optDouble(GD_FW_RESPIN_STARS_MP);
        }
        if (jsonDict.has(GD_FW_RESPIN_P_DECREASE)) {
            fortuneWheelRespinProbabilityDecrease = jsonDict.optDouble(GD_FW_RESPIN_P_DECREASE);
        }
        if (jsonDict.has(GD_FW_TIME_DIC)) {
            JSONObject timeDic = jsonDict.optJSONObject(GD_FW_TIME_DIC);
            // Merged into the existing map, so keys from an earlier read that are absent now
            // remain.
            fortuneWheelTimeDic.putAll(Common.getMapFromJSONObject(timeDic, Double.class));
            // Needs a "base" entry: a missing one makes get return null, and longValue then
            // throws. longValue drops the fraction, so 30.7 becomes 30 and then 30000 ms.
            fortuneTimeToShowVideo = fortuneWheelTimeDic.get("base").longValue() * 1000;
        }
        if (jsonDict.has(GD_FW_PROBABILITY_DIC)) {
            JSONObject timeDic = jsonDict.optJSONObject(GD_FW_PROBABILITY_DIC);
            fortuneWheelProbabilityDic.putAll(Common.getMapFromJSONObject(timeDic, Double.class));
        }
        if (jsonDict.has(GD_DECREASE_PERM_MP)) {
            permanentDecreaseMultiplier = jsonDict.optDouble(GD_DECREASE_PERM_MP);
        }
        if (jsonDict.has(GD_DECREASE_TEMP_MP)) {
            temporaryDecreaseMultiplier = jsonDict.optDouble(GD_DECREASE_TEMP_MP);
        }
        if (jsonDict.has(GD_DECREASE_TEMP_TIME)) {
            // Stored as read with no factor of 1000, as are doubleIapTime and adInterval below.
            temporaryDecreaseTime = jsonDict.optLong(GD_DECREASE_TEMP_TIME);
        }
        if (jsonDict.has(GD_DOUBLE_IAP_TIME)) {
            doubleIapTime = jsonDict.optLong(GD_DOUBLE_IAP_TIME);
        }
        if (jsonDict.has(GD_AD_INTERVAL)) {
            adInterval = jsonDict.optLong(GD_AD_INTERVAL);
        }
        if (jsonDict.has(GD_BUILDING_TIME_TO_CR)) {
            buildingTimeInCrystals = jsonDict.optDouble(GD_BUILDING_TIME_TO_CR);
        }

        if (jsonDict.has(GD_EXCHANGE_SPREAD)) {
            exchangeSpread = jsonDict.optDouble(GD_EXCHANGE_SPREAD);
        }

        if (jsonDict.has(GD_EXCHANGE_DELTA)) {
            exchangeDelta = jsonDict.optDouble(GD_EXCHANGE_DELTA);
        }

        if (jsonDict.has(GD_BUILDING_MAX_ID)) {
            buildingMaxStartId = jsonDict.optInt(GD_BUILDING_MAX_ID);
        }
        if (jsonDict.has(GD_START_BATTLE_MULTIPLIER)) {
            startBattleMultiplier = jsonDict.optDouble(GD_START_BATTLE_MULTIPLIER);
        }
        if (jsonDict.has(GD_START_BATTLE_BASEPRICE)) {
            // Created only when the key exists, so getStartBattleBasePrice can return null.
            startBattleBasePrice = new People(jsonDict.optDouble(GD_START_BATTLE_BASEPRICE));
        }
        if (jsonDict.has(GD_START_NEXT_BATTLE_MULT)) {
            startNextBattleMutliplier = jsonDict.optDouble(GD_START_NEXT_BATTLE_MULT);
        }

        if (jsonDict.has(GD_BANK)) {
            // The "bank" value must be an object; each key inside it is optional and keeps the
            // field's earlier value when absent.
            JSONObject bankDic = jsonDict.optJSONObject(GD_BANK);
            if (bankDic.has(GD_B_PART_CHARGE_TIME)) {
                // Fractional seconds are lost before the factor of 1000: 1.5 gives 1000.
                bankPartChargeTime = bankDic.optLong(GD_B_PART_CHARGE_TIME)* 1000;
            }
            if (bankDic.has(GD_B_CAPACITY_BASE)) {
                bankCapacityBase = bankDic.optDouble(GD_B_CAPACITY_BASE);
            }
            if (bankDic.has(GD_B_CAPACITY_MP)) {
                bankCapacityMultiplier = bankDic.optDouble(GD_B_CAPACITY_MP);
            }
            if (bankDic.has(GD_B_CAPACITY_PRICE_BASE)) {
                bankCapacityPriceBase = bankDic.optDouble(GD_B_CAPACITY_PRICE_BASE);
            }
            if (bankDic.has(GD_B_CAPACITY_PRICE_MP)) {
                bankCapacityPriceMultiplier = bankDic.optDouble(GD_B_CAPACITY_PRICE_MP);
            }
            if (bankDic.has(GD_B_PPS_BASE)) {
                bankPPSBase = bankDic.optDouble(GD_B_PPS_BASE);
            }
            if (bankDic.has(GD_B_PPS_MP)) {
                bankPPSMultiplier = bankDic.optDouble(GD_B_PPS_MP);
            }
            if (bankDic.has(GD_B_PPS_PRICE_BASE)) {
                bankPPSPriceBase = bankDic.optDouble(GD_B_PPS_PRICE_BASE);
            }
            if (bankDic.has(GD_B_PPS_PRICE_MP)) {
                bankPPSPriceMultiplier = bankDic.optDouble(GD_B_PPS_PRICE_MP);
            }
        }


        if (jsonDict.has(GD_SOCIAL_LINKS)) {
            JSONObject linksDic = jsonDict.optJSONObject(GD_SOCIAL_LINKS);
            // Links are merged with putAll. socialTextOfKind later reads the "common" link from
            // this map.
            socialLinks.putAll(Common.getMapFromJSONObject(linksDic, String.class));
        }

        if (jsonDict.has(GD_SOCIAL_TEXTS)) {
            JSONObject textsDic = jsonDict.optJSONObject(GD_SOCIAL_TEXTS);
            // Each kind maps to an object of language to text. A kind seen again has its whole
            // inner map replaced, not merged.
            Map<String, JSONObject> map = Common.getMapFromJSONObject(textsDic, JSONObject.class);

            for (String key : map.keySet()) {
                JSONObject obj = map.get(key);
                socialTexts.put(key, Common.getMapFromJSONObject(obj, String.class));
            }
        }

        if (jsonDict.has(GD_SOCIAL_PICS)) {
            JSONObject joPics = jsonDict.optJSONObject(GD_SOCIAL_PICS);
            Iterator<String> iterator = joPics.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // optString turns numbers and booleans into their text, so they are stored as
                // strings.
                String obj = joPics.optString(key);
                if (obj != null) {
                    socialPics.put(key, obj);
                }
            }
        }

	    // Read without has(): a missing key gives optLong's 0, so the result is 0 ms. A value of
	    // 86400 becomes 86,400,000.
	    ratingFirstAskTime = jsonDict.optLong(GD_RATING_FIRST_ASK)*1000;
	    ratingNewVersionTime = jsonDict.optLong(GD_RATING_NEW_VERSION)*1000;
	    ratingRemindTime = jsonDict.optLong(GD_RATING_REMIND)*1000;

	    if (jsonDict.has(GD_UP_LEAGUE_REVARD)){
		    // Separate from leagueUpReward, which is read earlier from "league_up_reward".
		    upLeagueRevard = jsonDict.optInt(GD_UP_LEAGUE_REVARD);
	    }
	    if (jsonDict.has(GD_BORDELLO_PPS_MAX)){
		    buildingBordelloMax = jsonDict.optInt(GD_BORDELLO_PPS_MAX);
	    }
	    if (jsonDict.has(GD_BORDELLO_PPS_MIN)){
		    buildingBordelloMin = jsonDict.optInt(GD_BORDELLO_PPS_MIN);
	    }

	    if (jsonDict.has(GD_BORDELLO_PPS_SLOPE)){
		    buildingBordelloSlope = jsonDict.optInt(GD_BORDELLO_PPS_SLOPE);
	    }
	    if (jsonDict.has(GD_SHOP_BUILDING_LUCKY_FACTOR)){
			buildingLuckypercentageFactor = jsonDict.optInt(GD_SHOP_BUILDING_LUCKY_FACTOR);
		}
	    if (jsonDict.has(GD_SHOP_BUILDING_SHARE_VK_BONUS)){
			shopBuildingShareVkBonus = jsonDict.optInt(GD_SHOP_BUILDING_SHARE_VK_BONUS);
		}
	    if (jsonDict.has(GD_SHOP_BUILDING_SHARE_FB_BONUS)){
			shopBuildingShareFbBonus = jsonDict.optInt(GD_SHOP_BUILDING_SHARE_FB_BONUS);
		}
	    // From here to battleMaxBankToRobFactor, each key is read without has(). A missing key
	    // gives People(NaN) here and NaN in the double fields below.
	    unitBasePrice = new People(jsonDict.optDouble(GD_UNIT_BASEPRICE));
	    unitMultiplier = jsonDict.optDouble(GD_UNIT_PRICE_MULTIPLIER);
	    // A missing key yields NaN * 1000, and the cast to long turns NaN into 0. A value of 4.5
	    // gives 4500.
	    unitBuildingTime = (long) (jsonDict.optDouble(GD_UNIT_BUILDING_TIME) * 1000);
	    unitBurstBuildCost = jsonDict.optDouble(GD_MOMENT_BUILD_COST_PER_UNIT);
	    momentaryUnitStarsPrice = jsonDict.optInt(GD_MOMENTARY_UNIT_STARS_PRICE);
	    momentaryUnitsMaximumPrice = jsonDict.optInt(GD_MOMENTARY_UNIT_MAX_PRICE);
	    battleBotArmyUnitFactor = jsonDict.optDouble(GD_BATTLE_BOT_UNIT_F);
	    battleBankLossFactor = jsonDict.optDouble(GD_BATTLE_BANK_LOSS_F);
	    battleBankPercentageFrom = jsonDict.optDouble(GD_BATTLE_BANK_FROM);
	    battleBankPercentageTo = jsonDict.optDouble(GD_BATTLE_BANK_TO);
	    fightingBotBank = new People(jsonDict.optDouble(GD_FIGHTING_BOT_BANK));
	    battleBotBankFactor = jsonDict.optDouble(GD_BATTLE_BOT_BANK_F);
	    battleBotEmptyBankChance = jsonDict.optDouble(GD_BATTLE_BOT_EMPTY_BANK);
	    // The militia_count entry fills squad.
	    squad = jsonDict.optInt(GD_MILITIA_COUNT);
	    scoreBonusWin = jsonDict.optInt(GD_SCORE_BONUS_WIN);
	    // A missing key or any value other than a boolean or "true"/"false" gives false.
	    halfUnitsRoundUp = jsonDict.optBoolean(GD_HALF_UNITS_ROUND_UP);
	    battleMaxBankToRobFactor = jsonDict.optInt(GD_MAX_BANK_TO_ROB);
        //help game things
        if (jsonDict.has(GD_HELP_ABOUT_PPS)) {
            helpAboutPPSCoins = jsonDict.optDouble(GD_HELP_ABOUT_PPS);
        }

        if (jsonDict.has(GD_HELP_FEW_COINS)) {
            helpFewCoins = new People(jsonDict.optDouble(GD_HELP_FEW_COINS)) ;
        }

        if (jsonDict.has(GD_HELP_POWERUP)) {
            helpPowerupId = jsonDict.optInt(GD_HELP_POWERUP);
        }

        if (jsonDict.has(GD_HELP_SOME_COINS)) {
            helpSomeCoins = new People(jsonDict.optDouble(GD_HELP_SOME_COINS)) ;
        }

        if (jsonDict.has(GD_HELP_BUILDING)) {
            helpBuildingId = jsonDict.optInt(GD_HELP_BUILDING);
        }
        if (jsonDict.has(GD_HELP_BANK)) {
            helpBankId = jsonDict.optInt(GD_HELP_BANK);
        }
        if (jsonDict.has(GD_HELP_MORE_GOLD)) {
            helpMoreCoins = jsonDict.optDouble(GD_HELP_MORE_GOLD) ;
        }
        if (jsonDict.has(GD_HELP_SECOND_BUILDING)) {
            helpSecondBuildingId = jsonDict.optInt(GD_HELP_SECOND_BUILDING);
        }

        if (jsonDict.has(GD_MOPUB_INTERVAL)) {
            // Seconds to milliseconds with fractions kept.
            mopubTimeInterval = (long) (jsonDict.optDouble(GD_MOPUB_INTERVAL) * 1000);
        }

        if (jsonDict.has(GD_ALTAR)) {
            // The "altar" value must be an object; each key inside it is optional.
            JSONObject altarsDic = jsonDict.optJSONObject(GD_ALTAR);

	        if (altarsDic.has(GD_ALTAR_BUILDINGS_FOR_AMULET)) {
		        altarBuildingsForAmulet = altarsDic.optDouble(GD_ALTAR_BUILDINGS_FOR_AMULET);
	        }
	        if (altarsDic.has(GD_ALTAR_ACHIEVE_SACRIFICED_ID)) {
		        altarSacrificedAchievementId = altarsDic.optInt(GD_ALTAR_ACHIEVE_SACRIFICED_ID);
	        }
	        if (altarsDic.has(GD_ALTAR_PPC_BONUS_K)) {
		        altarPPCBonusK = altarsDic.optDouble(GD_ALTAR_PPC_BONUS_K);
	        }
	        if (altarsDic.has(GD_ALTAR_PERCENTAGE_PER_LEVEL)) {
		        // This block and the next both read "a_percentage_per_level", so the two fields
		        // end up equal.
		        altarPercentagePerLevel = altarsDic.optDouble(GD_ALTAR_PERCENTAGE_PER_LEVEL);
	        }
	        if (altarsDic.has(GD_ALTAR_BONUS_FACTOR)) {
		        altarBonusFactor = altarsDic.optDouble(GD_ALTAR_BONUS_FACTOR);
	        }
        }

        if (jsonDict.has(GD_GA_DESIGN_BACK_TO_GAME_TIME)) {
            // No factor of 1000 here, unlike the other time values. The number is only truncated,
            // so 12.9 gives 12.
            backToGameTimeInterval = (long) (jsonDict.optDouble(GD_GA_DESIGN_BACK_TO_GAME_TIME));
        }

        if (TreeHelperDbj.isJellyBrean()){
        }

	    if (jsonDict.has(GD_VK_MONEY_FOR_CONNECTION)) {
		    vkMoneyForConnection = jsonDict.optDouble(GD_VK_MONEY_FOR_CONNECTION);
	    }

	    if (jsonDict.has(GD_VK_MONEY_FOR_INVITE_FRIEND)) {
		    vkMoneyForInviteFriend = jsonDict.optDouble(GD_VK_MONEY_FOR_INVITE_FRIEND);
	    }

	    if (jsonDict.has(GD_VK_MONEY_FOR_JOIN_IN_GROUP)) {
		    vkMoneyForJoinInGroup = jsonDict.optDouble(GD_VK_MONEY_FOR_JOIN_IN_GROUP);
	    }

	    if (jsonDict.has(GD_VK_MONEY_FOR_SHARE_ON_WELL)) {
		    vkMoneyForShareOnWell = jsonDict.optDouble(GD_VK_MONEY_FOR_SHARE_ON_WELL);
	    }

	    if (jsonDict.has(GD_VK_ID_GAME_GROUP)) {
		    vkIdGameGroup = jsonDict.optLong(GD_VK_ID_GAME_GROUP);
	    }

	    if (jsonDict.has(GD_VK_ID_OTHER_GROUPS)) {
		    JSONArray jsonArray = jsonDict.optJSONArray(GD_VK_ID_OTHER_GROUPS);
		    // The value must be an array. Elements that are not numbers become 0 through optLong.
		    vkIdOtherGroups = new long[jsonArray.length()];
		    for (int i = 0; i < vkIdOtherGroups.length; i++) {
			    vkIdOtherGroups[i] = jsonArray.optLong(i);
		    }
	    }
    }

    public void flush() {
        collectionsDictionary = null;
    }

    /**
     * Returns the text for a kind and language, using the "en" text when the kind has none for
     * that language, and replaces every "%link%" with the "common" link. For {"share": {"en":
     * "Join %link%"}} and language "de", the "en" text is used.
     */
    public String socialTextOfKind(String kind, String language) {
        if (socialLinks == null) {
            return (socialTexts.get(kind).get(language));
        }

        // kind must be a key of socialTexts, because its inner map is used without a null check.
        if (!socialTexts.get(kind).containsKey(language)) {
            language = "en";
        }
        String text = socialTexts.get(kind).get(language);
        // Requires a "common" entry in socialLinks, because String.replace throws on a null
        // replacement. When the language fell back, the "en" text must exist too.
        text = text.replace("%link%", socialLinks.get("common"));
        return text;
    }

    /**
     * Plain lookup that returns null for a device with no link; there is no English fallback here.
     */
    public String socialLinkForDevice(String device) {
        return socialLinks.get(device);
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public double getBankPPSBase() {
        return bankPPSBase;
    }

    public double getBankPPSMultiplier() {
        return bankPPSMultiplier;
    }

    public double getBankPPSPriceBase() {
        return bankPPSPriceBase;
    }

    public double getBankPPSPriceMultiplier() {
        return bankPPSPriceMultiplier;
    }

    public double getBankCapacityBase() {
        return bankCapacityBase;
    }

    public double getBankCapacityMultiplier() {
        return bankCapacityMultiplier;
    }

    public double getBankCapacityPriceBase() {
        return bankCapacityPriceBase;
    }

    public double getBankCapacityPriceMultiplier() {
        return bankCapacityPriceMultiplier;
    }

    /**
     * Milliseconds.
     */
    public long getDailyRewardInterval() {
        return dailyRewardInterval;
    }

    public double getHeatMultiplierPerClick() {
        return heatMultiplierPerClick;
    }

    public double getHeatMultiplierMax() {
        return heatMultiplierMax;
    }

    /**
     * Milliseconds.
     */
    public long getHeatMultiplierCooldownTime() {
        return heatMultiplierCooldownTime;
    }

    public double getBaseBackgroundPPSMultiplier() {
        return baseBackgroundPPSMultiplier;
    }

    public double getBonusX7Multiplier() {
        return bonusX7Multiplier;
    }

    /**
     * Milliseconds, with fractional seconds kept.
     */
    public long getBonusX7Time() {
        return bonusX7Time;
    }

    public double getBonusX7Probability() {
        return bonusX7Probability;
    }

    public double getBonusX3Multiplier() {
        return bonusX3Multiplier;
    }

    /**
     * Milliseconds, with fractional seconds dropped before conversion.
     */
    public long getBonusX3Time() {
        return bonusX3Time;
    }

    public double getBonusX2Multiplier() {
        return bonusX2Multiplier;
    }

    /**
     * Milliseconds, with fractional seconds dropped before conversion.
     */
    public long getBonusX2Time() {
        return bonusX2Time;
    }

    public double getBonusX3Probability() {
        return bonusX3Probability;
    }

    public int getBonusCoinPeopleMultiplier() {
        return bonusCoinPeopleMultiplier;
    }

    /**
     * Milliseconds; 0 when first_ask_rating_at was missing.
     */
    public long getRatingFirstAskTime() {
        return ratingFirstAskTime;
    }

	/**
	 * Builds a new People from the stored price on each call, so the caller gets its own object,
	 * unlike getFightingBotBank and getStartBattleBasePrice.
	 */
	public People getUnitBasePrice() {
		return new People(unitBasePrice);
	}

	public double getUnitMultiplier() {
		return unitMultiplier;
	}

	/**
	 * Milliseconds; 0 when unit_building_time was missing.
	 */
	public long getUnitBuildingTime() {
		return unitBuildingTime;
	}

	public double getUnitBurstBuildCost() {
		return unitBurstBuildCost;
	}

    public int getMomentaryUnitsMaximumPrice() {
        return momentaryUnitsMaximumPrice;
    }

	/**
	 * The militia_count value, 0 when that key was missing.
	 */
	public int getSquad() {
		return squad;
	}

	public int getMomentaryUnitStarsPrice() {
		return momentaryUnitStarsPrice;
	}

	public double getBattleBotArmyUnitFactor() {
		return battleBotArmyUnitFactor;
	}

	public double getBattleBankPercentageFrom() {
		return battleBankPercentageFrom;
	}

	public double getBattleBankPercentageTo() {
		return battleBankPercentageTo;
	}

	/**
	 * Returns the stored instance, which wraps NaN when fighting_bot_bank was missing.
	 */
	public People getFightingBotBank() {
		return fightingBotBank;
	}

	public double getBattleBotBankFactor() {
		return battleBotBankFactor;
	}

	public double getBattleBotEmptyBankChance() {
		return battleBotEmptyBankChance;
	}

    public int getScoreBonusWin() {
        return scoreBonusWin;
    }

    public int getBattleMaxBankToRobFactor() {
        return battleMaxBankToRobFactor;
    }

    /**
     * May be null when start_battle_base was not in the config.
     */
    public People getStartBattleBasePrice() {
        return startBattleBasePrice;
    }

    public double getStartBattleMultiplier() {
        return startBattleMultiplier;
    }

    public double getStartNextBattleMutliplier() {
        return startNextBattleMutliplier;
    }

    public String getFirstEnemyNick() {
        return firstEnemyNick;
    }

    /**
     * The top-level "version" string set by init, or "" when the file has no such key.
     */
    public String getServiceAppVersion() {
        return serviceAppVersion;
    }

    /**
     * Returns the array itself, which is null until battle_bot_nicks is read.
     */
    public String[] getBattleBotNicks() {
        return battleBotNicks;
    }
    /**
     * Returns a clone, so callers cannot change the stored rewards. The field is null until a
     * parse has run.
     */
    public int[] getCrystalRewardForLeagues() {
	    return crystalRewardForLeagues.clone();
    }
    /**
     * Also a clone; NaN marks elements that were not numeric.
     */
    public double[] getGoldRewardForPlaces(){
	    return goldRewardForPlaces.clone();}
    public int getLeagueUpReward(){
	    return leagueUpReward;
    }
    public String getLeagueUpdateTime(){
	    return leagueUpdateTime;
    }
	public int getGoldRewardMinimumLeague(){
		return goldRewardMinimumLeague;
	}

    public boolean getHalfUnitsRoundUp() {
        return halfUnitsRoundUp;
    }

    public double getBonusCoinProbability() {
        return bonusCoinProbability;
    }

    /**
     * Milliseconds, 0 when bonus_x3_time_appearance has never been read.
     */
    public long getBonusX3Appearance() {
        return bonusX3Appearance;
    }

    public long getBonusX7Appearance() {
        return bonusX7Appearance;
    }

    /**
     * Returns a new HashMap copy. It throws NullPointerException when
     * buildings_purchase_multipliers was never read, because the HashMap copy constructor rejects
     * null.
     */
    public Map<Integer, Double> getBuildingsPurchaseCountMultipliers() {
        return new HashMap<>(buildingsPurchaseCountMultipliers);
    }

    public double getBuildingTimeInCrystals() {
        return buildingTimeInCrystals;
    }

    public boolean isNeedCheckAppRevision() {
        return needCheckAppRevision;
    }

    public String getAppRevision() {
        return appRevision;
    }

    /**
     * Same value as getAltarPercentagePerLevel, because both fields are read from one key.
     */
    public double getAltarBonusFactor() {
        return altarBonusFactor;
    }

    public double getAltarPercentagePerLevel() {
        return altarPercentagePerLevel;
    }

    public double getAltarPPCBonusK() {
        return altarPPCBonusK;
    }

    public double getAltarBuildingsForAmulet() {
        return altarBuildingsForAmulet;
    }

    public int getAltarSacrificedAchievementId() {
        return altarSacrificedAchievementId;
    }

    /**
     * Never returns null: a missing config value gives a zero People, otherwise a new People built
     * from the stored one.
     */
    public People getHelpFewCoins() {
        return helpFewCoins == null ? new People(0.0) : new People(helpFewCoins);
    }

    public int getHelpPowerupId() {
        return helpPowerupId;
    }

    /**
     * Returns the stored instance, which is null when help_some_coins was absent.
     */
    public People getHelpSomeCoins() {
        return helpSomeCoins;
    }

    public double getHelpMoreCoins() {
        return helpMoreCoins;
    }

    public int getHelpBuildingId() {
        return helpBuildingId;
    }

    public int getHelpSecondBuildingId() {
        return helpSecondBuildingId;
    }

    public int getHelpBankId() {
        return helpBankId;
    }

    public int getBuildingLuckypercentageFactor() {
        return buildingLuckypercentageFactor;
    }

    public int getShopBuildingShareVkBonus() {
        return shopBuildingShareVkBonus;
    }

    public int getShopBuildingShareFbBonus() {
        return shopBuildingShareFbBonus;
    }

    public String getImagesLink() {
        return imagesLink;
    }

    /**
     * For "fb_ru" with no entry, temp is "ru" and s becomes "fb_en"; a plain "ru" gives "en". If
     * the English entry is also missing, the result is null.
     */
    public String getSocialPicForLanguage(String language) {
        String url = socialPics.get(language);
        if (url == null){
            // keep the "fb_"/"vk_" prefix and fall back to English
            String temp = language.replace("fb_","").replace("vk_","");
            String s = language.replace(temp, "en");
            url = socialPics.get(s);
        }
        return url;
    }

    /**
     * Same lookup as socialLinkForDevice; both read socialLinks by key with no fallback.
     */
    public String socialLinkOfKind(String kind) {
        return socialLinks.get(kind);
    }

    public long getEmptyArmyPushTime() {
        return emptyArmyPushTime;
    }

    /**
     * Milliseconds.
     */
    public long getReturnPushDelay() {
        return returnPushDelay;
    }

    /**
     * The raw config number, not milliseconds.
     */
    public long getBackToGameTimeInterval() {
        return backToGameTimeInterval;
    }

    /**
     * Milliseconds, with fractional seconds kept.
     */
    public long getKeepAliveTimeout() {
        return keepAliveTimeout;
    }

    public int getBuildingBordelloMax() {
        return buildingBordelloMax;
    }

    public int getBuildingBordelloMin() {
        return buildingBordelloMin;
    }

    public int getBuildingBordelloSlope() {
        return buildingBordelloSlope;
    }

    public String getFyberId() {
        return fyberId;
    }

    public String getFyberSecret() {
        return fyberSecret;
    }

    /**
     * Milliseconds, with fractional seconds kept.
     */
    public long getMopubTimeInterval() {
        return mopubTimeInterval;
    }

    public int getApiVersion() {
        return apiVersion;
    }

    public String getAdjustAppToken() {
        return adjustAppToken;
    }

    public double getFortuneWheelPPSMin() {
        return fortuneWheelPPSMin;
    }

    public double getFortuneWheelAvoidStars() {
        return fortuneWheelAvoidStars;
    }

    public int getFortuneWheelRespinStars() {
        return fortuneWheelRespinStars;
    }

    public double getFortuneWheelRespinStartMultiplier() {
        return fortuneWheelRespinStartMultiplier;
    }

    public double getFortuneWheelRespinProbabilityDecrease() {
        return fortuneWheelRespinProbabilityDecrease;
    }

    /**
     * Returns the live map, so changes by callers show up here too.
     */
    public Map<String, Double> getFortuneWheelTimeDic() {
        return fortuneWheelTimeDic;
    }

    public Map<String, Double> getFortuneWheelProbabilityDic() {
        return fortuneWheelProbabilityDic;
    }

    /**
     * Milliseconds derived from the truncated "base" entry of the fortune wheel time map.
     */
    public long getFortuneTimeToShowVideo() {
        return fortuneTimeToShowVideo;
    }

    public long getRatingNewVersionTime() {
        return ratingNewVersionTime;
    }
    /**
     * Milliseconds; 0 when remind_for_rating was missing.
     */
    public long getRatingRemindTime() {
        return ratingRemindTime;
    }
    public String getDeveloperEmail() {
        return developerEmail;
    }

    /**
     * Milliseconds, with fractional seconds dropped before conversion.
     */
    public long getFortuneVideoSaleTime() {
        return fortuneVideoSaleTime;
    }

	/**
	 * Milliseconds, with fractional seconds dropped before conversion.
	 */
	public long getBonusX2Reload() {
		return bonusX2Reload;
	}

	public double getVkMoneyForConnection() {
		return vkMoneyForConnection;
	}

	public double getVkMoneyForInviteFriend() {
		return vkMoneyForInviteFriend;
	}

	public double getVkMoneyForJoinInGroup() {
		return vkMoneyForJoinInGroup;
	}

	public double getVkMoneyForShareOnWell() {
		return vkMoneyForShareOnWell;
	}

	public long getVkIdGameGroup() {
		return vkIdGameGroup;
	}

	/**
	 * Returns the stored array itself, or null when vk_id_other_groups was absent.
	 */
	public long[] getVkIdOtherGroups() {
		return vkIdOtherGroups;
	}
}
