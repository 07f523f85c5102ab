// Stand-in for the SukGame HTTP API server (the real game server is not available to tests).
// An in-memory com.sun.net.httpserver server on 127.0.0.1, seeded from stubs/seed.json, that answers
// exactly the requests made by access/APIManager.java in the shapes read by access/JSONParsing.java.
package com.soltarel.sukgame.stubs;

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
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

public class ApiStubServer {

    private static final String SEED_PATH = "stubs/seed.json";
    private static final List<String> GET_ROUTES = Arrays.asList("profile", "places",
            "quests", "update", "rank", "history", "trophies", "trophies/update");
    private static final List<String> POST_ROUTES = Arrays.asList("register", "login", "profile");
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAGAAAABgAQMAAADYVuV7AAAABlBMVEVca8Bca8A+T34RAAAAEklEQVR4XmNgGAWjYBSMguEJAATgAAExCSANAAAAAElFTkSuQmCC");

    /** The player's state for one quest; it exists once the quest has been played, and then it is passed. */
    private static class QuestState {
        int id, best, played, shared;
    }

    private static class Play {
        final int playerId, questId, points, played;
        final Date time;

        Play(int playerId, int questId, int points, int played, Date time) {
            this.playerId = playerId;
            this.questId = questId;
            this.points = points;
            this.played = played;
            this.time = time;
        }
    }

    private final HttpServer server;
    private final List<JSONObject> players = new ArrayList<>();
    private JSONArray places, quests, trophies;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, QuestState> states = new LinkedHashMap<>(); // "playerId:questId"
    private final List<Play> plays = new ArrayList<>();
    private final Set<String> checkIns = new HashSet<>();                // "playerId:placeId"
    private final Set<String> earned = new HashSet<>();                  // "playerId:trophyId"
    private int nextQuestPlayerId = 1;

    private ApiStubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static ApiStubServer start() throws IOException {
        ApiStubServer s = new ApiStubServer();
        try {
            s.loadSeed(new String(Files.readAllBytes(Paths.get(SEED_PATH)), StandardCharsets.UTF_8));
        } catch (JSONException | ParseException e) {
            throw new IOException("Bad seed " + SEED_PATH + ": " + e.getMessage(), e);
        }
        s.server.start();
        return s;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void loadSeed(String text) throws JSONException, ParseException {
        JSONObject seed = new JSONObject(text);
        places = seed.getJSONArray("places");
        quests = seed.getJSONArray("quests");
        trophies = seed.getJSONArray("trophies");
        JSONArray ps = seed.getJSONArray("players");
        for (int i = 0; i < ps.length(); i++) players.add(ps.getJSONObject(i));
        JSONArray seedPlays = seed.optJSONArray("plays");
        for (int i = 0; seedPlays != null && i < seedPlays.length(); i++) {
            JSONObject p = seedPlays.getJSONObject(i);
            recordPlay(p.getInt("PlayerId"), p.getInt("QuestId"), p.getInt("Points"), p.getInt("Played"),
                    p.optInt("Shared", 0), seedTime(p.getString("time")));
        }
    }

    /** "today" means one hour ago (but not before midnight); anything else is "yyyy-MM-dd HH:mm:ss". */
    private static Date seedTime(String s) throws ParseException {
        if (!"today".equals(s)) return format().parse(s);
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Date(Math.max(now - 3600 * 1000L, c.getTimeInMillis()));
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }

    // HTTP ----------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            String name = path.startsWith("/api/") ? path.substring(5) : "";
            if ("GET".equals(method) && name.startsWith("pictures/") && name.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            boolean post = "POST".equals(method) && POST_ROUTES.contains(name);
            if (!post && !("GET".equals(method) && GET_ROUTES.contains(name))) {
                sendJson(ex, 404, "{}");
                return;
            }
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            JSONObject answer;
            if (name.equals("register")) {
                answer = register(bodyParams(body));
            } else if (name.equals("login")) {
                answer = login(bodyParams(body));
            } else {
                String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
                Integer playerId = token == null ? null : tokens.get(token);
                if (playerId == null) {
                    sendJson(ex, 401, "{}");
                    return;
                }
                answer = post ? updateProfile(playerId, new String(body, StandardCharsets.UTF_8))
                        : authorized(name, playerId, q);
            }
            sendJson(ex, 200, answer.toString());
        } catch (Exception e) {
            System.err.println("ApiStubServer: " + ex.getRequestURI() + ": " + e);
            sendJson(ex, 500, "{}");
        } finally {
            ex.close();
        }
    }

    private JSONObject authorized(String name, int playerId, Map<String, String> q) throws JSONException {
        try {
            switch (name) {
                case "profile": return ok(playerJson(player(playerId)));
                case "places": return ok(places(playerId));
                case "quests": return ok(quests(playerId, intParam(q, "placeid")));
                case "update": return update(playerId, q);
                case "rank": return ok(rank(q));
                case "history": return ok(history(playerId));
                case "trophies": return ok(trophies(playerId));
                default: return ok(updateTrophies(playerId, q)); // trophies/update
            }
        } catch (IllegalArgumentException e) {
            return fail(e.getMessage());
        }
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    /** Register and login take their fields (the password among them) in a JSON body, never in the URL. */
    private static Map<String, String> bodyParams(byte[] body) throws JSONException {
        Map<String, String> q = new HashMap<>();
        JSONObject b = new JSONObject(new String(body, StandardCharsets.UTF_8));
        for (Iterator<String> keys = b.keys(); keys.hasNext(); ) {
            String key = keys.next();
            q.put(key, b.getString(key));
        }
        return q;
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        if (isEmpty(v)) throw new IllegalArgumentException("Missing parameter: " + key);
        return v;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static int intParam(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(param(q, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad parameter: " + key);
        }
    }

    private static JSONObject ok(Object response) throws JSONException {
        return new JSONObject().put("success", true).put("response", response);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("success", false).put("response", message);
    }

    // Players -------------------------------------------------------------------------------------

    private JSONObject register(Map<String, String> q) throws JSONException {
        String name = q.get("name"), email = q.get("email"), password = q.get("password");
        if (isEmpty(name) || isEmpty(email) || isEmpty(password)) return fail("Name, e-mail and password are required");
        if (playerByEmail(email) != null) return fail("This e-mail is already registered");
        return ok(withToken(newPlayer(name, email, password, "")));
    }

    private JSONObject login(Map<String, String> q) throws JSONException {
        if (q.containsKey("facebookToken")) {
            String fbToken = q.get("facebookToken");
            JSONObject found = null;
            for (JSONObject p : players) if (fbToken.equals(p.optString("FacebookToken"))) found = p;
            boolean firstTime = found == null;
            if (firstTime) {
                found = newPlayer("Facebook user", "", "", fbToken);
                found.put("FacebookId", "fb-" + found.getInt("PlayerId"));
            }
            return ok(withToken(found).put("FirstTime", firstTime));
        }
        String username = q.get("username"), password = q.get("password");
        JSONObject p = isEmpty(username) ? null : playerByEmail(username);
        if (p == null || !p.optString("Password").equals(password)) return fail("Wrong e-mail or password");
        return ok(withToken(p));
    }

    private JSONObject updateProfile(int playerId, String body) throws JSONException {
        JSONObject b = new JSONObject(body);
        JSONObject p = player(playerId);
        String[][] fields = {{"name", "Name"}, {"email", "Username"}, {"password", "Password"}, {"country", "Country"}};
        for (String[] f : fields) if (b.has(f[0])) p.put(f[1], b.getString(f[0]));
        return ok("Profile updated");
    }

    private JSONObject newPlayer(String name, String email, String password, String fbToken) throws JSONException {
        int id = 0;
        for (JSONObject p : players) id = Math.max(id, p.getInt("PlayerId"));
        JSONObject p = new JSONObject().put("PlayerId", id + 1).put("Name", name).put("Username", email)
                .put("Password", password).put("Country", "TH").put("FacebookId", "")
                .put("FacebookToken", fbToken).put("created_at", format().format(new Date()));
        players.add(p);
        return p;
    }

    private JSONObject withToken(JSONObject p) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, p.getInt("PlayerId"));
        return playerJson(p).put("Token", token);
    }

    private JSONObject playerByEmail(String email) {
        for (JSONObject p : players) if (email.equalsIgnoreCase(p.optString("Username"))) return p;
        return null;
    }

    private JSONObject player(int id) {
        for (JSONObject p : players) if (p.optInt("PlayerId") == id) return p;
        throw new IllegalArgumentException("Unknown player " + id);
    }

    private JSONObject playerJson(JSONObject p) throws JSONException {
        int id = p.getInt("PlayerId");
        int points = 0, questsPassed = 0, shares = 0;
        for (Map.Entry<String, QuestState> e : states.entrySet()) {
            if (e.getKey().startsWith(id + ":")) {
                points += e.getValue().best;
                shares += e.getValue().shared;
                questsPassed++;
            }
        }
        Date last = lastPlay(id);
        return new JSONObject().put("PlayerId", id).put("FacebookId", p.optString("FacebookId"))
                .put("Name", p.optString("Name")).put("Username", p.optString("Username"))
                .put("Country", p.optString("Country")).put("Picture", getUrl() + "pictures/" + id + ".png")
                .put("TotalPoints", points).put("TotalShare", shares).put("TotalQuests", questsPassed)
                .put("TotalPlaces", placesPassed(id)).put("CompletedArea", placesPassed(id))
                .put("created_at", p.getString("created_at"))
                .put("updated_at", last == null ? p.getString("created_at") : format().format(last))
                .put("Status", "active");
    }

    private Date lastPlay(int playerId) {
        Date last = null;
        for (Play p : plays) if (p.playerId == playerId && (last == null || p.time.after(last))) last = p.time;
        return last;
    }

    // Places and quests ---------------------------------------------------------------------------

    private JSONObject place(int placeId) throws JSONException {
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getInt("PlaceId") == placeId) return places.getJSONObject(i);
        }
        throw new IllegalArgumentException("Unknown place " + placeId);
    }

    private JSONObject quest(int questId) throws JSONException {
        for (int i = 0; i < quests.length(); i++) {
            if (quests.getJSONObject(i).getInt("QuestId") == questId) return quests.getJSONObject(i);
        }
        throw new IllegalArgumentException("Unknown quest " + questId);
    }

    /** {quests of the place passed, most points the place gives} */
    private int[] placeProgress(int playerId, int placeId) throws JSONException {
        int[] r = new int[2];
        for (int i = 0; i < quests.length(); i++) {
            JSONObject quest = quests.getJSONObject(i);
            QuestState s = states.get(playerId + ":" + quest.getInt("QuestId"));
            if (quest.getInt("PlaceId") == placeId) r[1] += quest.getInt("QuestPoints");
            if (s != null && quest.getInt("PlaceId") == placeId) {
                r[0]++;
            }
        }
        return r;
    }

    private boolean placePassed(int playerId, JSONObject place) throws JSONException {
        return placeProgress(playerId, place.getInt("PlaceId"))[0] >= place.getInt("NumberOfQuestsToPass");
    }

    private int placesPassed(int playerId) throws JSONException {
        int n = 0;
        for (int i = 0; i < places.length(); i++) n += placePassed(playerId, places.getJSONObject(i)) ? 1 : 0;
        return n;
    }

    private JSONArray places(int playerId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            int id = p.getInt("PlaceId");
            int[] progress = placeProgress(playerId, id);
            JSONObject o = new JSONObject();
            for (String k : new String[] {"NameEn", "NameTh", "ShortStoryEn", "ShortStoryTh"}) o.put(k, p.optString(k));
            out.put(o.put("PlaceId", id).put("Latitude", p.getDouble("Latitude"))
                    .put("Longitude", p.getDouble("Longitude"))
                    .put("NumberOfQuests", p.getInt("NumberOfQuests"))
                    .put("NumberOfQuestsToPass", p.getInt("NumberOfQuestsToPass"))
                    .put("Completed", progress[0]).put("Passed", placePassed(playerId, p) ? 1 : 0)
                    .put("PlacePoints", progress[1]).put("CheckIn", checkIns.contains(playerId + ":" + id) ? 1 : 0));
        }
        return out;
    }

    private JSONArray quests(int playerId, int placeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < quests.length(); i++) {
            JSONObject quest = quests.getJSONObject(i);
            if (quest.getInt("PlaceId") != placeId) continue;
            JSONObject o = new JSONObject();
            for (String k : new String[] {"NameEn", "NameTh", "Description", "QuestionText", "QuestionImage",
                    "ChoiceText", "ChoiceImage", "OtherData"}) {
                o.put(k, quest.optString(k));
            }
            for (String k : new String[] {"QuestId", "PlaceId", "Type", "RealPlace", "QuestPoints", "Answer"}) {
                o.put(k, quest.optInt(k));
            }
            QuestState s = states.get(playerId + ":" + quest.getInt("QuestId"));
            out.put(o.put("QuestPlayerId", s == null ? 0 : s.id).put("Passed", s == null ? 0 : 1)
                    .put("Points", s == null ? 0 : s.best).put("Played", s == null ? 0 : s.played)
                    .put("Shared", s == null ? 0 : s.shared).put("TimePlay", 0));
        }
        return out;
    }

    private void recordPlay(int playerId, int questId, int points, int played, int share, Date time) {
        QuestState s = states.get(playerId + ":" + questId);
        if (s == null) {
            s = new QuestState();
            s.id = nextQuestPlayerId++;
            states.put(playerId + ":" + questId, s);
        }
        s.best = Math.max(s.best, points);
        s.played = played;
        s.shared += share;
        plays.add(new Play(playerId, questId, points, played, time));
    }

    private JSONObject update(int playerId, Map<String, String> q) throws JSONException {
        JSONObject quest = quest(intParam(q, "questid"));
        int placeId = quest.getInt("PlaceId");
        int points = intParam(q, "points"), play = intParam(q, "play");
        int share = q.containsKey("share") ? intParam(q, "share") : 0;
        JSONObject place = place(placeId);
        boolean oldPassed = placePassed(playerId, place);
        recordPlay(playerId, quest.getInt("QuestId"), points, play, share, new Date());
        return ok(new JSONObject().put("OldPassed", oldPassed ? 1 : 0)
                .put("Passed", placePassed(playerId, place) ? 1 : 0)
                .put("CompletedArea", placesPassed(playerId)).put("Prize", place.optInt("Prize")));
    }

    // Rank and history ----------------------------------------------------------------------------

    private JSONArray rank(Map<String, String> q) throws JSONException {
        String today = day(new Date());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : players) {
            int id = p.getInt("PlayerId");
            if ("1".equals(q.get("categoryType")) && !p.optString("Country").equals(q.get("category"))) continue;
            Date last = lastPlay(id);
            if ("1".equals(q.get("timeType")) && (last == null || !today.equals(day(last)))) continue;
            list.add(playerJson(p));
        }
        Collections.sort(list, (a, b) -> a.optInt("TotalPoints") != b.optInt("TotalPoints")
                ? b.optInt("TotalPoints") - a.optInt("TotalPoints") : a.optInt("PlayerId") - b.optInt("PlayerId"));
        return new JSONArray(list);
    }

    private JSONArray history(int playerId) throws JSONException {
        List<Play> mine = new ArrayList<>();
        for (Play p : plays) if (p.playerId == playerId) mine.add(0, p); // later records first among equal times
        Collections.sort(mine, (a, b) -> b.time.compareTo(a.time));
        JSONArray out = new JSONArray();
        for (Play p : mine) {
            JSONObject quest = quest(p.questId);
            JSONObject place = place(quest.getInt("PlaceId"));
            out.put(new JSONObject().put("PlaceId", place.getInt("PlaceId"))
                    .put("PlaceNameEn", place.optString("NameEn")).put("PlaceNameTh", place.optString("NameTh"))
                    .put("QuestNameEn", quest.optString("NameEn")).put("QuestNameTh", quest.optString("NameTh"))
                    .put("QuestType", quest.getInt("Type")).put("Points", p.points).put("Played", p.played)
                    .put("updated_at", format().format(p.time)));
        }
        return out;
    }

    // Trophies ------------------------------------------------------------------------------------

    private JSONObject trophyJson(JSONObject t, boolean passed) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[] {"NameEn", "NameTh", "TypeName", "Image", "Description"}) o.put(k, t.optString(k));
        for (String k : new String[] {"TrophyId", "Type", "Level", "Prize", "Value"}) o.put(k, t.optInt(k));
        return o.put("Passed", passed ? 1 : 0);
    }

    private JSONArray trophies(int playerId) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < trophies.length(); i++) {
            JSONObject t = trophies.getJSONObject(i);
            out.put(trophyJson(t, earned.contains(playerId + ":" + t.getInt("TrophyId"))));
        }
        return out;
    }

    private JSONArray updateTrophies(int playerId, Map<String, String> q) throws JSONException {
        int placeId = intParam(q, "placeid");
        if ("1".equals(q.get("checkin"))) {
            place(placeId);
            checkIns.add(playerId + ":" + placeId);
        }
        JSONObject profile = playerJson(player(playerId));
        int checkedIn = 0;
        for (String c : checkIns) checkedIn += c.startsWith(playerId + ":") ? 1 : 0;
        JSONArray out = new JSONArray();
        for (int i = 0; i < trophies.length(); i++) {
            JSONObject t = trophies.getJSONObject(i);
            String key = playerId + ":" + t.getInt("TrophyId");
            int type = t.getInt("Type");
            int metric = type == 1 ? checkedIn : type == 2 ? profile.getInt("TotalPoints")
                    : type == 3 ? profile.getInt("TotalQuests") : type == 5 ? profile.getInt("CompletedArea") : -1;
            if (!earned.contains(key) && metric >= 0 && metric >= t.getInt("Value")) {
                earned.add(key);
                out.put(trophyJson(t, true));
            }
        }
        return out;
    }
}
