/*
 * Stand-in for the VK API (https://api.vk.com/method/<name>), which can't be had here: one local
 * HTTP server that answers the methods the app and the VK SDK call from what it was sent and what
 * it keeps (users, their access tokens and friends, wall posts, group memberships, app invites),
 * with VK's
 * {"response": ...} and {"error": {"error_code", "error_msg", "request_params"}} shapes.
 * The VK SDK always calls https://api.vk.com, so start() also sends that host to the stand-in in
 * front (HttpsRoute).
 */
package com.torromex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers VK API method calls from in-memory users, tokens, friends, posts, memberships and
 * invites, filled by user(), friends() and the calls themselves. Unlike VK, it checks no rights to
 * walls and groups beyond a known access token, and it makes up group data instead of looking it
 * up.
 */
public class VkApiStandIn {
    private static final String VK_HOST = "api.vk.com";

    private final HttpServer server;
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<JSONObject> posts = new ArrayList<>();
    private final Set<String> memberships = new HashSet<>();
    private final Map<Long, List<Long>> friends = new HashMap<>();
    private final Set<String> invites = new HashSet<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, Integer> calls = new HashMap<>();

    private VkApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/", this::handle);
    }

    /** Starts a stand-in on a free port and sends https://api.vk.com of this JVM to it. */
    public static VkApiStandIn start() throws IOException {
        VkApiStandIn standIn = new VkApiStandIn();
        standIn.server.start();
        HttpsRoute.route(VK_HOST, standIn.server.getAddress().getPort());
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** A VK account: what users.get answers for it. Returns the access token VK gives it at login. */
    public synchronized String user(long id, String firstName, String lastName) {
        try {
            // Every user gets the same placeholder photo_100 rather than a picture of their own.
            users.put(id, new JSONObject().put("id", id).put("first_name", firstName)
                    .put("last_name", lastName).put("photo_100", "https://vk.com/images/camera_100.png"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Tokens are "token" followed by the user id, fixed and predictable, whereas VK issues
        // random ones.
        String token = "token" + id;
        tokens.put(token, id);
        return token;
    }

    /** Makes the accounts friends of the user (both are users of the stand-in). */
    public synchronized void friends(long userId, long... friendIds) {
        List<Long> list = new ArrayList<>();
        for (long id : friendIds) list.add(id);
        friends.put(userId, list);
    }

    /** The wall posts made so far (copies), each with owner_id, from_id, message, attachments. */
    public synchronized List<JSONObject> posts() {
        List<JSONObject> copies = new ArrayList<>();
        for (JSONObject post : posts) {
            try {
                copies.add(new JSONObject(post.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return copies;
    }

    public synchronized boolean isMember(long userId, long groupId) {
        return memberships.contains(userId + ":" + groupId);
    }

    /** Whether the user sent the friend an invite to the app (apps.sendRequest). */
    public synchronized boolean isInvited(long userId, long friendId) {
        return invites.contains(userId + ":" + friendId);
    }

    /** How many times a method was called. */
    public synchronized int calls(String method) {
        Integer count = calls.get(method);
        return count == null ? 0 : count;
    }

    /** While failing, the method answers VK's internal server error (code 10). */
    public synchronized void setFailing(String method, boolean fail) {
        if (fail) failing.add(method);
        else failing.remove(method);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        // Only the request body is parsed, so parameters sent in the URL query string are not
        // seen, whereas VK also accepts them there.
        Map<String, String> params = StandInServer.parseForm(StandInServer.read(exchange.getRequestBody()));
        String body;
        try {
            synchronized (this) {
                Integer count = calls.get(method);
                calls.put(method, count == null ? 1 : count + 1);
                body = answer(method, params).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String method, Map<String, String> params) throws JSONException {
        if (failing.contains(method)) {
            return error(10, "Internal server error", params);
        }
        Long me = tokens.get(params.get("access_token"));
        switch (method) {
            case "stats.trackVisitor":
                return new JSONObject().put("response", 1);
            case "users.get": {
                JSONArray list = new JSONArray();
                String ids = params.get("user_ids");
                if (ids == null || ids.isEmpty()) {
                    if (me == null) return error(5, "User authorization failed: no access_token passed.", params);
                    list.put(users.get(me));
                } else {
                    for (String id : ids.split(",")) {
                        JSONObject user = id.isEmpty() ? null : users.get(Long.parseLong(id));
                        if (user != null) list.put(user);
                    }
                }
                return new JSONObject().put("response", list);
            }
            case "wall.post": {
                if (me == null) return error(5, "User authorization failed: no access_token passed.", params);
                String owner = params.get("owner_id");
                posts.add(new JSONObject()
                        .put("owner_id", owner == null || owner.equals("0") ? me : Long.parseLong(owner))
                        .put("from_id", me)
                        .put("message", params.containsKey("message") ? params.get("message") : "")
                        .put("attachments", params.containsKey("attachments") ? params.get("attachments") : ""));
                return new JSONObject().put("response", new JSONObject().put("post_id", posts.size()));
            }
            case "groups.join": {
                if (me == null) return error(5, "User authorization failed: no access_token passed.", params);
                long group = parseId(params.get("group_id"));
                if (group <= 0) return error(100, "One of the parameters specified was missing or invalid: group_id is undefined", params);
                // Any positive group id can be joined, even one never created, where VK answers an
                // error for a group that does not exist.
                memberships.add(me + ":" + group);
                return new JSONObject().put("response", 1);
            }
            case "friends.get": {
                if (me == null) return error(5, "User authorization failed: no access_token passed.", params);
                JSONArray items = new JSONArray();
                List<Long> list = friends.containsKey(me) ? friends.get(me) : new ArrayList<Long>();
                for (Long id : list) {
                    items.put(params.containsKey("fields") ? users.get(id) : id);
                }
                return new JSONObject().put("response", new JSONObject().put("count", list.size()).put("items", items));
            }
            case "apps.sendRequest": {
                if (me == null) return error(5, "User authorization failed: no access_token passed.", params);
                long to = parseId(params.get("user_id"));
                if (!friends.containsKey(me) || !friends.get(me).contains(to)) {
                    return error(15, "Access denied: user is not your friend", params);
                }
                invites.add(me + ":" + to);
                return new JSONObject().put("response", invites.size());
            }
            case "groups.getById": {
                String ids = params.containsKey("group_ids") ? params.get("group_ids") : params.get("group_id");
                JSONArray list = new JSONArray();
                for (String id : String.valueOf(ids).split(",")) {
                    long group = parseId(id);
                    if (group <= 0) return error(100, "One of the parameters specified was missing or invalid: group_ids is undefined", params);
                    // Each group gets a made-up name ("Group 7"), screen name ("club7") and shared
                    // placeholder photo instead of its own data.
                    list.put(new JSONObject().put("id", group).put("name", "Group " + group)
                            .put("screen_name", "club" + group).put("type", "group")
                            .put("photo_100", "https://vk.com/images/community_100.png")
                            .put("is_member", me != null && memberships.contains(me + ":" + group) ? 1 : 0));
                }
                return new JSONObject().put("response", list);
            }
            default:
                return error(3, "Unknown method passed", params);
        }
    }

    private static JSONObject error(int code, String message, Map<String, String> params) throws JSONException {
        JSONArray requestParams = new JSONArray();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (!param.getKey().equals("access_token")) {
                requestParams.put(new JSONObject().put("key", param.getKey()).put("value", param.getValue()));
            }
        }
        return new JSONObject().put("error", new JSONObject().put("error_code", code)
                .put("error_msg", message).put("request_params", requestParams));
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
