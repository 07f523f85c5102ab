/*
 * Wraps the game's HTTP API in static calls built on a single Volley request queue, plus one
 * Facebook Graph lookup for a profile cover image. Each public call builds a URL with getUrl,
 * sends either a POST with a JSON body or an authenticated GET made by getJsonObjectRequest, and
 * reports back through its own success/failure callback interface. The access token that
 * APIAuthentication keeps is the state they share. Login and register store it, and every
 * authenticated request reads it through getAuthHeader. A bad-token error on an authenticated GET
 * logs the user out instead of reaching the caller.
 */
package com.soltarel.sukgame.access;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.Session;
import com.soltarel.sukgame.Constants;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.models.History;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.models.Trophy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton that owns the request queue; the static API methods reach it through
 * getInstance each time they enqueue a request.
 */
public class APIManager {

    private static final String TAG = "APIManager";
    /**
     * Created lazily by getInstance and never reset, so the queue lives as long as the process.
     */
    private static APIManager instance;
    private RequestQueue requestQueue;
    /**
     * It holds the application context, not the one passed to getInstance, so the singleton cannot
     * keep an Activity alive.
     */
    private Context context;  //this is a context provided to constructor.

    private APIManager(Context context) {

        // The application context is kept because this object outlives any caller that first asks
        // for the instance.
        this.context = context.getApplicationContext();
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so two threads cannot build two queues; only the first caller's context is
     * used, and later context arguments are ignored once the instance exists.
     */
    public static synchronized APIManager getInstance(Context context) {

        if (instance == null) {

            instance = new APIManager(context);
        }
        return instance;
    }

    /**
     * Creates the Volley queue on first use and returns the same queue afterwards.
     */
    private RequestQueue getRequestQueue() {

        if (requestQueue == null) {

            // getApplicationContext() is key, it keeps you from leaking the
            // Activity or BroadcastReceiver if someone passes one in.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Every request in this class is queued here; the null check rebuilds the queue through
     * getRequestQueue before adding.
     */
    public <T> void addToRequest(Request<T> request) {

        if (requestQueue == null)
            requestQueue = getRequestQueue();

        requestQueue.add(request);
    }

    /**
     * Joins Constants.API_URL with the endpoint name and, when params is non-null, a query string.
     * For example "quests" with {placeid=3, lang=en} gives API_URL + "quests?placeid=3&lang=en".
     * The pair order follows HashMap iteration, so it is not guaranteed.
     */
    private static String getUrl(String apiName, Map<String, String> params) {

        String url;

        url = Constants.API_URL + apiName;

        if (params != null) {

            url += "?";

            for (Map.Entry<String, String> param : params.entrySet()) {

                // Only the value is percent-encoded with Uri.encode; keys are inserted as given,
                // so they must already be URL-safe.
                url += String.format("%s=%s&", param.getKey(), Uri.encode(param.getValue()));
            }

            // Drops the last character: the trailing "&" after the last pair, or the lone "?" when
            // params is an empty map, which leaves just the base URL.
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * Builds a new map on each call and reads the stored token at that moment, so a token saved
     * after the request was created is still picked up.
     */
    private static Map<String, String> getAuthHeader(Context context) {

        Map<String, String> headerParams = new HashMap<>();

        APIAuthentication auth = new APIAuthentication(context);
        String accessToken = auth.getAccessToken();
        headerParams.put("X-Auth-Token", accessToken);

        return headerParams;
    }

    // User -----------------------------------------------------------------------------------------

    public static void getRegister(final Context context,
                                   String name, String email, String password,
                                   final RegisterCallback callback) {

        // The register body carries the credentials as JSON, and no auth header is attached
        // because no token exists yet.
        Map<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("email", email);
        params.put("password", password);

        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                getUrl("register", null),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Every reply is expected to carry a boolean "success" field. If it is
                            // missing, getBoolean throws and the caller gets a BadResponse error
                            // rather than a crash.
                            if (response.getBoolean("success")) {

                                APIAuthentication auth = new APIAuthentication(context);
                                // The token is saved before the callback runs, so code in the
                                // callback can make authenticated calls right away.
                                auth.setAccessToken(response.getJSONObject("response").getString("Token"));

                                callback.success(JSONParsing.getPlayer(response.getJSONObject("response")));

                            } else
                                callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                        } catch (JSONException e) {
                            e.printStackTrace();

                            // A JSON reply of the wrong shape is reported as a bad-response error
                            // carrying the parser's message.
                            callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP-level errors from Volley are passed to APIError
                        // unchanged, and it picks the error type.
                        callback.failure(new APIError(error));
                    }
                }
        );

        // The request runs asynchronously; this method returns as soon as it is queued.
        APIManager.getInstance(context).addToRequest(request);
    }

    /**
     * Receives the player parsed from the register reply, after the token has been stored.
     */
    public interface RegisterCallback {

        void success(Player player);

        void failure(APIError apiError);
    }

    /**
     * Sends only the profile fields that are non-null, so a caller changes one field by passing
     * null for the rest.
     */
    public static void postUpdateProfile(final Context context,
                                         String name, String email, String password, String countryCode,
                                         final UpdateProfileCallback callback) {

        // The body map starts as the auth-header map, so the JSON body also contains an
        // "X-Auth-Token" entry alongside the profile fields.
        Map<String, String> params = getAuthHeader(context);
        if (name != null)
            params.put("name", name);
        if (email != null)
            params.put("email", email);
        if (password != null)
            params.put("password", password);
        if (countryCode != null)
            params.put("country", countryCode);
        // The JSON body is fixed here; a field set to null by the caller is absent from the body
        // rather than sent as null.
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl("profile", null),
                jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getBoolean("success")) {

                                Log.i(TAG, response.toString());
                                callback.success();

                            } else
                                callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                        } catch (JSONException e) {
                            e.printStackTrace();

                            callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        callback.failure(new APIError(error));
                    }
                }
        ) {

            // Volley asks for headers when it sends the request, so the token is read at send
            // time, not when the request is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return getAuthHeader(context);
            }
        };

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface UpdateProfileCallback {

        void success();

        void failure(APIError apiError);
    }

    /**
     * Password login. The "username" field carries the email the caller passes.
     */
    public static void getLogin(final Context context,
                                String email, String password,
                                final LoginCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("username", email);
        params.put("password", password);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl("login", null),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getBoolean("success")) {

                                APIAuthentication auth = new APIAuthentication(context);
                                // The token from the login reply replaces any stored one before
                                // the player is handed to the callback.
                                auth.setAccessToken(response.getJSONObject("response").getString("Token"));

                                // Password login always reports firstTime as false; only the
                                // Facebook path reads that flag from the server.
                                callback.success(JSONParsing.getPlayer(response.getJSONObject("response")), false);

                            } else
                                callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                        } catch (JSONException e) {
                            e.printStackTrace();

                            callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        callback.failure(new APIError(error));
                    }
                }
        );

        APIManager.getInstance(context).addToRequest(request);
    }

    /**
     * Trades a Facebook access token for this API's token at the same "login" endpoint, with a
     * different body key.
     */
    public static void getLoginWithFacebook(final Context context,
                                            final String facebookToken,
                                            final LoginCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("facebookToken", facebookToken);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                getUrl("login", null),
                new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            if (response.getBoolean("success")) {

                                APIAuthentication auth = new APIAuthentication(context);
                                auth.setAccessToken(response.getJSONObject("response").getString("Token"));

                                // optBoolean treats a missing or non-boolean "FirstTime" as false
                                // instead of throwing, so older replies still succeed.
                                boolean firstTime = response.getJSONObject("response").optBoolean("FirstTime", false);

                                callback.success(JSONParsing.getPlayer(response.getJSONObject("response")), firstTime);

                            } else
                                callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                        } catch (JSONException e) {
                            e.printStackTrace();

                            callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        callback.failure(new APIError(error));
                    }
                }
        );

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface LoginCallback {

        void success(Player player, boolean firstTime);

        void failure(APIError apiError);
    }

    /**
     * Fetches the signed-in player through the shared authenticated GET helper.
     */
    public static void getProfile(final Context context,
                                  final ProfileCallback callback) {

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("profile", null), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    // Unlike the other calls, this one does not check "success" and parses the
                    // "response" object directly; a missing object becomes a BadResponse failure.
                    Player player = JSONParsing.getPlayer(response.getJSONObject("response"));

                    callback.success(player);

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {

                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface ProfileCallback {

        void success(Player player);

        void failure(APIError apiError);
    }

    public static void getQuest(final Context context,
                                int placeID,
                                final QuestCallback callback) {

        // The quest list is filtered by place, and the text language comes from
        // Constants.LANGUAGE.
        final Map<String, String> params = new HashMap<>();
        params.put("placeid", Integer.toString(placeID));
        params.put("lang", Constants.LANGUAGE);

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("quests", params), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    // Here a reply with success=false is reported with the BadResponse type, while
                    // most other calls use Unsuccessful.
                    if (response.getBoolean("success")) {

                        List<Quest> quests = JSONParsing.getQuests(response.getJSONArray("response"));
                        callback.success(quests);

                    } else
                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, response.getString("response")));

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {

                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface QuestCallback {

        void success(List<Quest> quests);

        void failure(APIError apiError);
    }

    /**
     * Reports a play of a quest at a place. The boxed share lets the caller leave that parameter
     * out entirely.
     */
    public static void getUpdateQuest(final Context context,
                                      int questID,
                                      int placeID,
                                      int points, int play, Integer share,
                                      final UpdateQuestCallback callback) {

        final Map<String, String> params = new HashMap<>();
        params.put("questid", Integer.toString(questID));
        params.put("placeid", Integer.toString(placeID));
        params.put("points", Integer.toString(points));
        params.put("play", Integer.toString(play));
        // When share is null the "share" key is omitted from the query string, not sent as empty.
        if (share != null)
            params.put("share", Integer.toString(share));
        // Builds the URL once for the log; the same HashMap gives the same order when it is built
        // again on the next line.
        Log.i(TAG, "UpdateQuest: " + getUrl("update", params));

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("update", params), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        JSONParsing.JSONObjectParser parser = new JSONParsing.JSONObjectParser(response.getJSONObject("response"));
                        // Missing keys default to 0 through the parser. For example,
                        // {"OldPassed":0,"Passed":1,"CompletedArea":2,"Prize":50} gives
                        // success(false, true, 2, 50); any positive count counts as true.
                        callback.success(parser.getInt("OldPassed", 0) > 0,
                                parser.getInt("Passed", 0) > 0,
                                parser.getInt("CompletedArea", 0),
                                parser.getInt("Prize", 0));
                    } else
                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {
                // Prints the error first and then passes it on; a bad-token error never gets here
                // because the helper intercepts it.
                error.printStackTrace();
                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface UpdateQuestCallback {

        void success(boolean oldPassed, boolean passed, int completedArea, int prize);

        void failure(APIError apiError);
    }

    /**
     * Loads the full list of places, with no query parameters.
     */
    public static void getPlaces(final Context context,
                                 final PlaceCallback callback) {

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("places", null), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        List<Place> places = JSONParsing.getPlaces(response.getJSONArray("response"));
                        callback.success(places);

                    } else
                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {

                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface PlaceCallback {

        void success(List<Place> places);

        void failure(APIError apiError);
    }

    public static void getRank(Context context,
                               String countryType, String countryCode,
                               String dayType,
                               final PlayersCallback callback) {

        // The caller's countryType, countryCode and dayType are sent as the server's categoryType,
        // category and timeType keys. A null value here would reach Uri.encode inside getUrl.
        Map<String, String> params = new HashMap<>();
        params.put("categoryType", countryType);
        params.put("category", countryCode);
        params.put("timeType", dayType);

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("rank", params), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        // The ranking reply is a JSON array of players, parsed in server order.
                        callback.success(JSONParsing.getPlayers(response.getJSONArray("response")));

                    } else {

                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {
                error.printStackTrace();

                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface PlayersCallback {

        void success(List<Player> players);

        void failure(APIError apiError);
    }

    public static void getHistory(final Context context,
                                  final HistoryCallback callback) {

        // Fetches the signed-in player's history, which the server picks from the auth token
        // alone.
        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("history", null), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        List<History> model = JSONParsing.getHistories(response.getJSONArray("response"));
                        callback.success(model);

                    } else {

                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {
                error.printStackTrace();

                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    public interface HistoryCallback {

        void success(List<History> model);

        void failure(APIError apiError);
    }

    // Trophies -----------------------------------------------------------------------------------

    public static void getTrophies(final Context context,
                                   final TrophiesCallback callback) {

        // Lists the player's trophies and hands the parsed array to TrophiesCallback.
        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("trophies", null), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        List<Trophy> trophies = JSONParsing.getTrophies(response.getJSONArray("response"));
                        callback.success(trophies);

                    } else
                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {
                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    /**
     * Declared for a single-trophy result; the trophy calls below report through TrophiesCallback
     * instead.
     */
    public interface TrophyCallback {

        void success(Trophy trophy);

        void failure(APIError apiError);
    }

    public interface TrophiesCallback {

        void success(List<Trophy> trophies);

        void failure(APIError apiError);
    }

    /**
     * Sends a place and a check-in value to "trophies/update" and returns the resulting trophy
     * list through the same list callback getTrophies uses.
     */
    public static void getUpdateTrophy(final Context context,
                                       int placeID,
                                       int checkIn,
                                       final TrophiesCallback callback) {

        final Map<String, String> params = new HashMap<>();
        params.put("placeid", Integer.toString(placeID));
        params.put("checkin", Integer.toString(checkIn));

        JsonObjectRequest request = getJsonObjectRequest(context, getUrl("trophies/update", params), new AuthResponseListener() {

            @Override
            public void success(JSONObject response) {
                try {

                    if (response.getBoolean("success")) {

                        callback.success(JSONParsing.getTrophies(response.getJSONArray("response")));

                    } else
                        callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorUnsuccessful, response.getString("response")));

                } catch (JSONException e) {
                    e.printStackTrace();

                    callback.failure(new APIError(APIError.APIErrorType.APIManagerErrorBadResponse, e.getLocalizedMessage()));
                }
            }

            @Override
            public void failure(APIError error) {
                error.printStackTrace();
                callback.failure(error);
            }
        });

        APIManager.getInstance(context).addToRequest(request);
    }

    // Facebook ----------------------------------------------------------------------------------

    public static void setFacebookCoverImage(final Context context, final ImageView coverImage) {

        // Works only with a Facebook session restored from cache; with none, the method does
        // nothing and the view keeps whatever it shows.
        Session session = Session.openActiveSessionFromCache(context);

        if (session != null) {

            final APIAuthentication auth = new APIAuthentication(context);

            // A cover URL saved by an earlier call skips the Graph request, so Facebook is queried
            // at most once until that saved value changes.
            if (auth.getCoverUrl() != null) {

                Picasso.with(context).load(auth.getCoverUrl())
                        .placeholder(R.drawable.bg_profile)
                        .into(coverImage);
            }
            else {

                // The Facebook session token goes in the query string and the Graph API is asked
                // only for the cover field; the auth header is not sent.
                String url = String.format("https://graph.facebook.com/v2.2/me?fields=cover&access_token=%s",
                        session.getAccessToken());

                // A plain GET with no custom headers, queued on the same Volley queue as the game
                // API calls.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                        url,
                        null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // The reply is expected as {"cover":{"source":...}}. A profile
                                    // with no cover throws here, so nothing is saved or loaded.
                                    String coverUrl = response.getJSONObject("cover")
                                            .getString("source");
                                    // The URL is saved before loading, so later calls take the
                                    // cached branch even if this image load fails.
                                    auth.setCoverUrl(coverUrl);

                                    Picasso.with(context).load(coverUrl)
                                            .placeholder(R.drawable.bg_profile)
                                            .into(coverImage);

                                } catch (JSONException e) {
                                    // The error is only printed; the ImageView is left unchanged
                                    // and no placeholder is set on this path.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network errors are only printed, and the caller is not told that
                                // no cover was set.
                                error.printStackTrace();
                            }
                        });

                APIManager.getInstance(context).addToRequest(request);
            }
        }
    }

    // Private --- Common ----------------------------------------------------------------------------------------

    private static JsonObjectRequest getJsonObjectRequest(final Context context,
                                                          String url, final AuthResponseListener listener) {

        // Builds every authenticated GET: no body, the token header added at send time, and an
        // error filter for bad tokens.
        Log.i(TAG, "Get: " + url);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The caller's listener runs before the reply is logged, so an exception
                        // thrown in the listener skips the log line.
                        listener.success(response);
                        Log.i(TAG, "JsonRequest: " + response.toString());
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The raw Volley error is printed before it is mapped to an APIError.
                        error.printStackTrace();

                        // APIError maps the Volley error to a type; only the bad-token type gets
                        // special handling below.
                        APIError apiError = new APIError(error);

                        // An expired or invalid token logs the user out instead of reporting the failure
                        if (apiError.getErrorType() == APIError.APIErrorType.APIManagerErrorBadAuthenticationToken) {

                            // Volley delivers the error on the main thread, so showing a Toast
                            // with the application context works here.
                            Toast.makeText(context, apiError.getLocalizedDescription(), Toast.LENGTH_SHORT).show();

                            APIAuthentication auth = new APIAuthentication(context);
                            // After logout the caller's failure callback is not invoked, so a
                            // screen waiting on this request gets no reply for a bad token.
                            auth.logout();
                        }
                        else
                            listener.failure(apiError);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley reads the headers at send time, so the token is read when each request
                // goes out and not when it was queued.
                return getAuthHeader(context);
            }
        };

        return request;
    }

    /**
     * The inner contract between getJsonObjectRequest and each endpoint method. success gets the
     * whole reply, including its "success" flag; failure gets every mapped error except a
     * bad-token one.
     */
    public interface AuthResponseListener {

        void success(JSONObject response);

        void failure(APIError apiError);
    }

}
