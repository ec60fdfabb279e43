/*
 * Stand-in for the game's config server and game server, which can't be had here: one local HTTP
 * server that answers the config check (rc.json + the defaults file, ConfigLoader) and the game API
 * (NetworkManager's form-encoded POSTs with the {"error_code", "response"} envelope). The app reaches
 * it as its HTTP proxy (useAsProxy), so requests arrive with absolute URLs; the config host only by
 * https (HttpsRoute). Players are kept in memory.
 */
package com.torromex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String CONFIG_HOST = "config-server.example";
    private static final String RC_PATH = "/rc.json";
    private static final String DEFAULTS_PATH = "/defaults-sqbd.json";
    private static final String SHIPPED_DEFAULTS = "src/main/assets/defaults-sqbd.json";
    private static final String SALT = "DATA_SALT_PLACEHOLDER";
    private static final int DEFAULT_LEAGUE = 3;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, JSONObject> players = new LinkedHashMap<>();
    private final Map<String, Integer> requests = new HashMap<>();
    private int nextPlayerId = 1;
    private String config;
    private String configVersion;
    private String apiPath;
    private volatile boolean down;

    private StandInServer() throws IOException {
        publishConfig(new String(Files.readAllBytes(Paths.get(SHIPPED_DEFAULTS)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /** Starts a server on a free port of 127.0.0.1, serving the shipped defaults. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        return standIn;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Sends every plain http:// request of this JVM, and https:// ones of the config host, to this server. */
    public void useAsProxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
        System.clearProperty("http.nonProxyHosts");
        HttpsRoute.route(CONFIG_HOST, port());
    }

    /** Serves json as the defaults file; its "version" becomes rc.json's current_version. */
    public synchronized void publishConfig(String json) {
        try {
            JSONObject parsed = new JSONObject(json);
            config = json;
            configVersion = parsed.optString("version");
            apiPath = URI.create(parsed.getJSONObject("data").getString("api_url")).getPath();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The stored player (a copy), or null. */
    public synchronized JSONObject player(String id) {
        JSONObject player = players.get(id);
        return player == null ? null : copy(player);
    }

    /**
     * How many requests a path got: config paths as "/rc.json", "/defaults-sqbd.json"; game paths
     * without the API base, e.g. "/player/getstart".
     */
    public synchronized int requests(String path) {
        Integer count = requests.get(path);
        return count == null ? 0 : count;
    }

    /** While down, every request is answered with HTTP 503. */
    public void setDown(boolean down) {
        this.down = down;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 404;
        String body = "";
        try {
            String host = exchange.getRequestURI().getHost();
            if (host == null) {
                host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
            }
            String path = exchange.getRequestURI().getPath();
            String form = read(exchange.getRequestBody());
            synchronized (this) {
                boolean game = !CONFIG_HOST.equals(host) && path.startsWith(apiPath + "/");
                String key = game ? path.substring(apiPath.length()) : path;
                Integer count = requests.get(key);
                requests.put(key, count == null ? 1 : count + 1);
                if (down) {
                    code = 503;
                } else if (CONFIG_HOST.equals(host) && !"https".equals(exchange.getRequestHeaders().getFirst(HttpsRoute.PROTO_HEADER))) {
                    // The config server takes https only.
                    code = 403;
                } else if (!game && CONFIG_HOST.equals(host) && RC_PATH.equals(path)) {
                    code = 200;
                    body = new JSONObject()
                            .put("current_version", configVersion)
                            .put("configuration", "https://" + CONFIG_HOST + DEFAULTS_PATH).toString();
                } else if (!game && CONFIG_HOST.equals(host) && DEFAULTS_PATH.equals(path)) {
                    code = 200;
                    body = config;
                } else if (game) {
                    JSONObject response = answer(key, parseForm(form));
                    if (response != null) {
                        code = 200;
                        body = new JSONObject().put("error_code", 0).put("response", response).toString();
                    }
                }
            }
        } catch (Exception e) {
            code = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    /** The "response" object of a game endpoint, or null for an unknown one. */
    private JSONObject answer(String endpoint, Map<String, String> params) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JSONObject response = new JSONObject();
        switch (endpoint) {
            case "/player/create": {
                String id = Integer.toString(nextPlayerId++);
                players.put(id, newPlayer(id, now));
                response.put("player_id", id);
                break;
            }
            case "/player/update":
                update(params, now);
                break;
            case "/player/get": {
                JSONObject player = players.get(params.get("player_id"));
                if (player != null) {
                    response.put("player", dict(player, now));
                }
                break;
            }
            case "/player/getByLeague":
                response.put("players", inLeague(Integer.parseInt(params.get("league")), now));
                break;
            case "/player/getBySoc": {
                Set<String> socIds = new HashSet<>();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (param.getKey().startsWith("soc_id[")) {
                        socIds.add(param.getValue());
                    }
                }
                JSONArray found = new JSONArray();
                for (JSONObject player : players.values()) {
                    if (socIds.contains(vkId(player, params.get("network")))) {
                        found.put(dict(player, now));
                    }
                }
                response.put("players", found);
                break;
            }
            case "/player/gettitantop": {
                JSONArray top = new JSONArray();
                for (JSONObject player : bySacrifices()) {
                    top.put(dict(player, now));
                }
                response.put("players", top);
                break;
            }
            case "/player/getstart":
                getStart(response, params, now);
                break;
            case "/battle/getNews":
                response.put("league_recalc", 1).put("news", new JSONArray());
                break;
            case "/player/buyshield":
                break;
            case "/billing/android":
                response.put("verify", false);
                break;
            case "/player/exchangelist": {
                JSONArray list = new JSONArray();
                long hour = now / 3600;
                for (long h = hour; h > hour - 24; h--) {
                    double rate = Math.round((50 + 10 * Math.sin(h / 5.0)) * 100) / 100.0;
                    list.put(new JSONObject().put("time", h * 3600)
                            .put("data", new JSONArray().put(new JSONObject().put("Rate", rate))));
                }
                response.put("list", list);
                break;
            }
            default:
                return null;
        }
        return response;
    }

    private void getStart(JSONObject response, Map<String, String> params, long now) throws Exception {
        JSONObject me = players.get(params.get("player_id"));
        int league = me == null ? DEFAULT_LEAGUE : me.optInt("league");
        response.put("anticheat-time", new JSONObject().put("time", now)
                .put("out_key", md5(String.valueOf(now) + params.get("rand_key") + SALT)));
        response.put("news-get", new JSONObject().put("league_recalc", 1).put("news", new JSONArray()));
        response.put("player-get", new JSONObject().put("time_shield", 0)
                .put("is_buy_shield", false).put("league", league));
        response.put("league", new JSONObject().put("players", inLeague(league, now)));
        if (me != null) {
            response.put("titan_place", bySacrifices().indexOf(me) + 1);
        }
    }

    private void update(Map<String, String> params, long now) throws JSONException {
        String id = params.get("Player[player_id]");
        JSONObject player = players.get(id);
        if (player == null) {
            player = newPlayer(id, now);
            players.put(id, player);
        }
        if (params.containsKey("Player[nick]")) {
            player.put("nick", params.get("Player[nick]"));
        }
        putNumber(player, "score", params.get("Player[score]"));
        putNumber(player, "sacrifices", params.get("Player[sacrifices]"));
        putNumber(player, "amulets_overall", params.get("Player[amulets_overall]"));
        if (params.containsKey("Player[data]")) {
            player.put("data", new JSONObject(params.get("Player[data]")));
        }
        if (params.containsKey("Player[soc][0][network]")) {
            player.put("soc", new JSONArray().put(new JSONObject()
                    .put("network", params.get("Player[soc][0][network]"))
                    .put("soc_id", params.get("Player[soc][0][soc_id]"))));
        }
        if (params.containsKey("Player[and_token]")) {
            player.put("and_token", params.get("Player[and_token]"));
        }
        player.put("time_update", now);
    }

    private static JSONObject newPlayer(String id, long now) throws JSONException {
        return new JSONObject().put("player_id", id).put("nick", "").put("score", 0)
                .put("league", DEFAULT_LEAGUE).put("time_shield", 0).put("can_attack", 1)
                .put("is_buy_shield", 0).put("sacrifices", 0).put("amulets_overall", 0)
                .put("time_update", now);
    }

    private JSONArray inLeague(int league, long now) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject player : players.values()) {
            if (player.optInt("league") == league) {
                result.put(dict(player, now));
            }
        }
        return result;
    }

    private List<JSONObject> bySacrifices() {
        List<JSONObject> sorted = new ArrayList<>(players.values());
        Collections.sort(sorted, (a, b) -> Integer.compare(b.optInt("sacrifices"), a.optInt("sacrifices")));
        return sorted;
    }

    private static String vkId(JSONObject player, String network) {
        JSONArray soc = player.optJSONArray("soc");
        for (int i = 0; soc != null && i < soc.length(); i++) {
            if (soc.optJSONObject(i).optString("network").equals(network)) {
                return soc.optJSONObject(i).optString("soc_id");
            }
        }
        return null;
    }

    /** The §7.7 player dict: the stored player plus the server's current time. */
    private static JSONObject dict(JSONObject player, long now) throws JSONException {
        return copy(player).put("curtime", now);
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putNumber(JSONObject player, String key, String value) throws JSONException {
        if (value != null) {
            player.put(key, Long.parseLong(value));
        }
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
