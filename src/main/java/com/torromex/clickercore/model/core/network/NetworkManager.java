/*
 * Sends the game's player, battle, billing and exchange calls to the server as POST requests
 * through a Volley queue, one at a time. Each public method wraps a Callable that builds an
 * EncodedRequest. lockAndExecute runs that Callable on a single background thread after taking the
 * only permit of a shared semaphore, then hands the permit to the request, so the next request is
 * not built until that permit comes back. Responses pass through checkForError, which passes the
 * "response" object to the caller, reports failures, or resends the same call when the server
 * answers with the repeat code, up to a limit counted across all calls. Signed calls add a random
 * key and an MD5 digest over that key, call-specific data, the API key and the current request
 * key.
 */
package com.torromex.clickercore.model.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.utils.EncodedRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkManager {

    private static final String TAG = NetworkManager.class.getSimpleName();
    /**
     * Appended after the call data and before the request key in every MD5 digest built by
     * addAuthenticationInfo.
     */
    public static final String API_KEY = "YOUR_API_KEY";

    /**
     * Path suffixes appended to apiUrl from the game defaults; each public request method uses
     * exactly one of these or the exchange path below.
     */
    private static final String REQUEST_PLAYER_CREATE = "/player/create";
    private static final String REQUEST_PLAYER_UPDATE = "/player/update";
    private static final String REQUEST_PLAYER_GET = "/player/get";
    private static final String REQUEST_PLAYER_KEEP_ALIVE = "/player/keepAlive";
    private static final String REQUEST_PLAYER_GET_START = "/player/getstart";
    private static final String REQUEST_PLAYER_BUY_SHIELD = "/player/buyshield";
    private static final String REQUEST_PLAYER_GET_BY_SOC = "/player/getBySoc";
    private static final String REQUEST_PLAYER_GET_BY_LEAGUE = "/player/getByLeague";
    private static final String REQUEST_PLAYER_GET_TITAN_TOP = "/player/gettitantop";

    private static final String REQUEST_BATTLE_ADD = "/battle/add";
    private static final String REQUEST_BATTLE_GET_ENEMY = "/battle/getEnemy";
    private static final String REQUEST_BATTLE_GET_NEWS = "/battle/getNews";

    private static final String REQUEST_BILLING_ANDROID = "/billing/android";

    /**
     * Exchange list path, used only by requestExchangeCourse.
     */
    private static final String J_EXCHANGE_API_URL = "/player/exchangelist";

    public static final String SENT_TOKEN_TO_SERVER = "need_sent_token_to_server";
    public static final String SENT_TOKEN_VALUE = "need_sent_token_value";

    /**
     * Format for the User-Agent passed to each EncodedRequest; the constructor fills %s once with
     * the service app version.
     */
    private static final String USER_AGENT_TEMPLATE = "rcoins-android (%s)";
    private String serverUrl;
    private String apiUrl;

    /**
     * Value of the answer's error_code that makes checkForError resend the same call instead of
     * reporting a result.
     */
    private static final int REPEAT_CODE = 727;
    /**
     * Last component of every digest. It is read through the synchronized getter on the worker
     * thread while each request is built, so a change made by setRequestKey affects only requests
     * built afterwards.
     */
    private String requestKey = "player/create";
    /**
     * Resends left in the current run of repeat answers. One counter is shared by every request
     * type, and it goes back to 5 whenever an answer without the repeat code arrives or the limit
     * is reached.
     */
    private int repeatCount = 5;

    private RequestQueue requestQueue;

    /**
     * Single permit that serialises requests. It is taken before a request is built, then either
     * handed to that request or released directly when nothing is sent.
     */
    private Semaphore lock = new Semaphore(1);
    /**
     * One worker thread, so Callables run in submission order, and a Callable blocked on the
     * semaphore holds back all later ones.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    private String userAgent;

    /**
     * Reads the URLs and app version from the game defaults once, so this instance does not see
     * later changes to them; Volley.newRequestQueue creates and starts the queue.
     */
    public NetworkManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        serverUrl = Manager.getGameDefaults().getServerUrl();
        apiUrl = Manager.getGameDefaults().getApiUrl();

        userAgent = String.format(USER_AGENT_TEMPLATE, Manager.getGameDefaults().getServiceAppVersion());
    }

    /**
     * Registers a new player. The digest's call data is empty, so the key covers only a fresh
     * random key, API_KEY and the request key. On a repeat answer the whole call is built again,
     * which draws a new random key.
     */
    public void createUser(@NonNull final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_CREATE;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                addAuthenticationInfo(params, "");

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Runs in Volley's response delivery; the retry Runnable just calls
                        // createUser again, which queues a new task that waits for the permit.
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                createUser(callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Uploads the local city snapshot and player stats. All values are read when the Callable runs
     * on the worker thread, not when updateUser is called, so a resend after a repeat answer sends
     * the state as it is at that later moment.
     */
    public void updateUser(@NonNull final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_UPDATE;

                Context context = ClickerCoreApplication.getContext();
                JSONObject data = Manager.getGameState().getLocalCity().toDictionary();

                // The social network type and id are added only when an id is set; a JSONException
                // there is printed and the upload continues without them.
                if(Manager.getGeneralState().getCurrentNetworkId() != null) {
                    try {
                        data.put("cur_soc_type", Manager.getGeneralState().getCurrentNetwork());
                        data.put("cur_soc_id", Manager.getGeneralState().getCurrentNetworkId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called after the social fields are added, so they are covered too, and before
                // serialising, since the whole object is sent as one string in Player[data].
                Common.removeLargeNumbersFromJSONObject(data);
                String dataString = data.toString();

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("Player[player_id]", Manager.getGeneralState().getPlayerId());
                params.put("Player[score]", Integer.toString(Manager.getGameState().getScore()));
                params.put("Player[data]", dataString);
                params.put("Player[lang]", context.getString(R.string.lang_id));
                params.put("Player[sacrifices]", Integer.toString(Manager.getSacrificeState().getTotalSacrifices()));
                params.put("Player[amulets_overall]", Integer.toString(Manager.getSacrificeState().getAmuletsOverall()));


                // A set nick has brackets, parentheses and double quotes stripped; without one,
                // the localized initial nick built from the player id is sent.
                String nick = Manager.getGeneralState().getCurrentNick();

                if (nick != null) {
                    nick = createSafetyString(nick);
                    params.put("Player[nick]", nick);
                } else {
                    params.put("Player[nick]", context.getString(R.string.initial_nick, Manager.getGeneralState().getPlayerId()));
                }

                String pushToken = Manager.getGeneralState().getPushToken();
                if (pushToken != null) {
                    params.put("Player[and_token]", pushToken);
                }

                SocialCore socialCore = SocialCore.getSocialCore();

                // Only social slot 0 is sent, as network "vk", and only when logged in there with
                // a non-null id; the format yields keys such as Player[soc][0][network].
                if (socialCore.isVkLoggedIn()) {

                    String vkId = socialCore.getSocialId(0);
                    if (vkId != null) {
                        params.put(String.format("Player[soc][%d][network]", 0), "vk");
                        params.put(String.format("Player[soc][%d][soc_id]", 0), vkId);

                    }

                }

                // Call data is the player id string followed by the score's decimal digits, e.g.
                // id "42" and score 100 give "42100", the same two values sent in
                // Player[player_id] and Player[score].
                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + Manager.getGameState().getScore());

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                updateUser(callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onFail(volleyError);
                    }
                });
            }
        });
    }

    /**
     * Fetches one player's profile on behalf of the current user; this call carries no digest.
     */
    public void requestPlayer(final String playerId, final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET;

                // A null id is reported to the callback on the worker thread, and returning null
                // makes lockAndExecute release the permit without sending anything.
                if (playerId == null) {
                    if (callback != null) {
                        callback.onFail(new Exception("PlayerId is null"));
                    }

                    return null;
                }

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("curuser_id", Manager.getGeneralState().getPlayerId());
                params.put("player_id", playerId);

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestPlayer(playerId, callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Lists the players of one league without a digest. League 0 is rejected the same way as a
     * null player id; any other value, negatives included, is sent as given.
     */
    public void requestPlayersByLeague(final int league, final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_BY_LEAGUE;

                if (league == 0) {
                    if (callback != null) {
                        callback.onFail(new Exception("league id is 0"));
                    }

                    return null;
                }

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("league", Integer.toString(league));

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestPlayersByLeague(league, callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the startup payload plus news newer than lastNewsId, signed with the player id.
     */
    public void requestStartData(final int lastNewsId, final String randKey, final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_START;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("last_news_id", Integer.toString(lastNewsId));

                // With no randKey, a random one is generated for each build. A randKey supplied by
                // the caller is sent as rand_key, and the same value is reused on every resend.
                if (randKey == null) {
                    addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());
                } else {
                    addAuthenticationInfo(params, randKey, Manager.getGeneralState().getPlayerId());
                }

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestStartData(lastNewsId, randKey, callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches battle news after lastNewsId. Putting the digest into the map before player_id makes
     * no difference, because the digest covers only the random key, player id, API key and request
     * key.
     */
    public void requestNews(final int lastNewsId, final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_BATTLE_GET_NEWS;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId());

                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("last_news_id", Integer.toString(lastNewsId));

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestNews(lastNewsId, callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server to buy a shield for the current player; the digest binds the player id to
     * the request time.
     */
    public void requestForBuyShield(final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_BUY_SHIELD;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);
                // Whole seconds since the epoch, e.g. 1234567 ms gives 1234. The same value is
                // sent as time and appended to the player id in the digest, so both come from this
                // one variable.
                long currentTime = new Date().getTime() / 1000;

                params.put("player_id", Manager.getGeneralState().getPlayerId());
                params.put("time", Long.toString(currentTime));

                addAuthenticationInfo(params, Manager.getGeneralState().getPlayerId() + currentTime);

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestForBuyShield(callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up game players by their social ids on the given network, without a digest. The list
     * is captured by reference, so a resend uses its contents at that time.
     */
    public void requestPlayersBySocIds(@NonNull final List<String> friendIds, final String network, final Block<JSONObject> callback) {

        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_BY_SOC;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                params.put("network", network);

                // An empty list still sends soc_id[0]=0 so the array parameter is present.
                // Otherwise the ids go out in list order, e.g. ["a","b"] gives soc_id[0]=a and
                // soc_id[1]=b.
                if (friendIds.isEmpty()) {
                    params.put("soc_id[0]", "0");
                } else {
                    int socIdCount = friendIds.size();
                    for (int socIdNum = 0; socIdNum < socIdCount; socIdNum++) {
                        params.put(String.format("soc_id[%d]", socIdNum), friendIds.get(socIdNum));
                    }
                }

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestPlayersBySocIds(friendIds, network, callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });


    }

    /**
     * Fetches the titan top list; only the common os and app_version parameters are sent.
     */
    public void requestPlayerForTitansTop(final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_PLAYER_GET_TITAN_TOP;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestPlayerForTitansTop(callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends a store purchase to the server for checking. The amount goes out via Float.toString,
     * e.g. 0.99f becomes "0.99".
     */
    public void requestCheckBilling(final String playerId, final String signature, final String responseData, final float amount,
                                    final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + REQUEST_BILLING_ANDROID;
                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                params.put("player_id", playerId);
                params.put("signature", signature);
                params.put("response_data", responseData);
                params.put("amount", Float.toString(amount));

                // Call data is the player id followed directly by the signature string.
                addAuthenticationInfo(params, playerId + signature);

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Unlike the other calls, a repeat answer is not resent here. The Runnable
                        // reports the purchase as failed, and repeatCount still goes down by one.
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onFail(new Exception("Wrong purchase"));
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the exchange list; unsigned, with only the common parameters.
     */
    public void requestExchangeCourse(final Block<JSONObject> callback) {
        lockAndExecute(callback, new Callable<EncodedRequest>() {
            @Override
            public EncodedRequest call() throws Exception {
                String url = apiUrl + J_EXCHANGE_API_URL;

                Map<String, String> params = new HashMap<>();
                addCommonInfo(params);

                return new EncodedRequest(Request.Method.POST, url, params, userAgent,
                        new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        checkForError(jsonObject, callback, new Runnable() {
                            @Override
                            public void run() {
                                requestExchangeCourse(callback);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (callback != null) {
                            callback.onFail(volleyError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles every response Volley delivers as JSON, turning it into success, failure or a
     * resend.
     */
    private void checkForError(JSONObject answer, Block<JSONObject> callback, Runnable repeatRequest) {
        // A missing or non-numeric error_code counts as 0, which means success.
        int errorCode = answer.optInt("error_code", 0);

        // Any answer without the repeat code ends the current run, so the limit counts only
        // consecutive repeat answers, across all request types.
        if (errorCode != REPEAT_CODE) {
            repeatCount = 5;
        }

        // the server asks to repeat the request; the number of repeats is limited
        if (errorCode == REPEAT_CODE) {
            // Starting from 5, repeat answers one to five leave 4, 3, 2, 1 and 0, and each of them
            // resends. The sixth in a row finds 0, resets the counter to 5 and fails, so a call
            // gets at most five resends, six sends in all.
            if (repeatCount > 0) {
                repeatCount--;
                Log.d(TAG, "Get error. Repeat request.");
                repeatRequest.run();
            } else {
                repeatCount = 5;
                Exception fail = new Exception("More than five repeat");
                Log.e(TAG, "Too many repeat, check as fail", fail);
                callback.onFail(fail);
            }
        } else if (errorCode == 0 && callback != null) {
            callback.onSuccess(answer.optJSONObject("response"));
        } else if (errorCode != 0 && callback != null) {
            Log.e(TAG, "Server return error", new Exception(answer.optString("error_message")));
            callback.onFail(new Exception("Error code: " + errorCode));
        }
    }

    /**
     * Removes [, ], (, ) and " characters, e.g. Bob "[x]" becomes Bob x; null is returned
     * unchanged.
     */
    private String createSafetyString(String string) {
        if (string != null) {
            Pattern p = Pattern.compile("[\\[\\]\\(\\)\"]");
            Matcher m = p.matcher(string);
            string = m.replaceAll("");
        }
        return string;
    }

    /**
     * Draws a fresh random key each time a request is built, so every resend gets a new rand_key
     * and key.
     */
    private void addAuthenticationInfo(Map<String, String> params, String addData) {
        String randKey = SecureHelper.generateRandomSimpleString();

        addAuthenticationInfo(params, randKey, addData);
    }

    /**
     * Adds rand_key and key to the map. The key is the MD5 of randKey, addData, API_KEY and the
     * current request key joined with no separators, e.g. randKey "ab" and addData "42" hash
     * "ab42" + API_KEY + requestKey.
     */
    private void addAuthenticationInfo(Map<String, String> params, @NonNull String randKey, String addData) {
        params.put("rand_key", randKey);

        String rawKey = randKey + addData + API_KEY + getRequestKey();
        String key = SecureHelper.generateMD5(rawKey);

        params.put("key", key);
    }

    /**
     * Every request carries os "and" and the service app version; neither is part of the digest.
     */
    private void addCommonInfo(@NonNull Map<String, String> params) {
        params.put("os", "and");
        params.put("app_version", Manager.getGameDefaults().getServiceAppVersion());
    }

    /**
     * Synchronized so that a value set on another thread is visible to the worker thread that
     * builds digests.
     */
    public synchronized String getRequestKey() {
        return requestKey;
    }

    public synchronized void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    /**
     * Queues the Callable on the single worker thread. A Callable that has already told the
     * callback about an error returns null, which tells this method that nothing is to be sent.
     */
    private void lockAndExecute(final Block<JSONObject> callback, final Callable<EncodedRequest> callable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupt while waiting ends the task with only a log line: the callback
                    // hears nothing, and no permit is held.
                    lock.acquire();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Thread interrupted", e);
                    return;
                }

                EncodedRequest request;
                try {
                    // Exceptions thrown while building, such as from reading game state, go to the
                    // callback on the worker thread. The permit is given back so later requests
                    // can proceed.
                    request = callable.call();
                } catch (Exception e) {
                    Log.e(TAG, "Can compute callable", e);
                    if (callback != null) {
                        callback.onFail(e);
                    }
                    lock.release();
                    return;
                }

                // the request takes over the lock; without a request it is released here
                if (request == null) {
                    lock.release();
                } else {
                    // The permit is handed over rather than released, so the next queued task
                    // waits in acquire until this permit is released again.
                    request.setLock(lock);
                    requestQueue.add(request);
                }
            }
        });
    }
}
