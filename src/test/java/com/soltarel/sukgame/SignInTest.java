/*
 * Tests sign-in and account handling: WelcomeActivity sign in and register, logout from the
 * profile menu, a stored token that the server refuses, and APIManager account calls made
 * directly. token() reads the stored access token through APIAuthentication, and nextStarted()
 * takes the next intent started on the application, so tests can check both where the app went and
 * whether it stays signed in. The last test points the app at a local HttpServer whose answer can
 * be changed, to check how bad answers reach the failure callbacks.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.soltarel.sukgame.access.APIAuthentication;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.signin.WelcomeActivity;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** Sign in, register, log out, a refused token, and the sign-in calls that no screen makes. */
public class SignInTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private String token() {
        // This is null when no token is stored.
        return new APIAuthentication(app).getAccessToken();
    }

    private Intent nextStarted() {
        // Each call removes and returns one intent started anywhere in the application, or null
        // when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private WelcomeActivity submit(String name, String email, String password, int button) {
        // The three fields are filled before the chosen button is clicked.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.name_edit)).setText(name);
        ((EditText) welcome.findViewById(R.id.email_edit)).setText(email);
        ((EditText) welcome.findViewById(R.id.password_edit)).setText(password);
        welcome.findViewById(button).performClick();
        return welcome;
    }

    /** MainActivity without a token sends the player to WelcomeActivity and finishes. */
    private void assertMainSendsToWelcome() {
        assertNull(token());
        // Only create() is run, since the redirect to WelcomeActivity and the finish are expected
        // there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void signInWithSeedPlayerAndWrongPasswordKeepsOut() {
        final WelcomeActivity wrong = submit("", "somchai@example.com", "wrong", R.id.sign_in_button);
        // A BaseDialog marks the error dialog; the sign-in failure must keep the token empty,
        // start nothing and leave WelcomeActivity open.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals("The request was not successful", shadowOf(error).getTitle().toString());
        assertEquals("Wrong e-mail or password", shadowOf(error).getMessage().toString());
        assertNull(token());
        assertNull(nextStarted());
        assertTrue(!wrong.isFinishing());

        final WelcomeActivity right = submit("", "somchai@example.com", "sukhothai1", R.id.sign_in_button);
        // On success WelcomeActivity finishes itself, so isFinishing serves as the condition.
        waitFor(right::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(token() != null);
    }

    @Test
    public void registerSignsInAndDrawerShowsNewPlayer() {
        WelcomeActivity welcome = submit("Ploy Wongsa", "ploy@example.com", "sunrise", R.id.register_button);
        waitFor(welcome::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(token() != null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) main.findViewById(R.id.left_drawer);
        // The name text is empty until the profile answer arrives.
        waitFor(() -> ((TextView) drawer.getChildAt(0).findViewById(R.id.name_text)).getText().length() > 0);
        assertEquals("Ploy Wongsa", ((TextView) drawer.getChildAt(0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("ploy@example.com", ((TextView) drawer.getChildAt(0).findViewById(R.id.email_text)).getText().toString());
    }

    @Test
    public void logoutFromProfileMenuClearsTokenAndReturnsToWelcome() {
        signInSomchai();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) main.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getChildCount() > 1);
        drawer.getChildAt(1).performClick(); // "Me"
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment
                && ((TextView) main.findViewById(R.id.content_frame).findViewById(R.id.name_text)).getText().length() > 0);
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Somchai Jaidee", ((TextView) profile.getView().findViewById(R.id.name_text)).getText().toString());
        nextStarted(); // drop anything started so far

        // The handler returns true when it handles the logout item.
        assertTrue(profile.onOptionsItemSelected(new RoboMenuItem(R.id.logout_action)));
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Logout restarts MainActivity with CLEAR_TOP, and with the token gone that start leads on
        // to WelcomeActivity.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertMainSendsToWelcome();
    }

    @Test
    public void refusedTokenLogsOut() {
        // A stored token the server does not accept makes the first authorised request come back
        // refused.
        new APIAuthentication(app).setAccessToken("not-a-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> token() == null);
        assertEquals("Please sign in again", ShadowToast.getTextOfLatestToast());
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Each refused request can start its own logout, so all those intents are drained before
        // the final check.
        while (nextStarted() != null) {
            // one logout per refused request
        }
        assertMainSendsToWelcome();
    }

    /**
     * A success stores a three-element array (player, first-time flag, token); a failure stores a
     * one-element array, so the length check fails with the APIError visible.
     */
    private Object[] facebookLogin(String facebookToken) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        APIManager.getLoginWithFacebook(app, facebookToken, new APIManager.LoginCallback() {
            @Override
            public void success(Player player, boolean firstTime) {
                result.set(new Object[] {player, firstTime, token()});
            }

            @Override
            public void failure(APIError apiError) {
                result.set(new Object[] {apiError});
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals(3, result.get().length);
        return result.get();
    }

    @Test
    public void facebookLoginKeepsTokenAndPassesFirstTime() {
        Object[] malee = facebookLogin("fb-token-malee");
        assertEquals("Malee Srisuk", ((Player) malee[0]).getName());
        assertEquals(false, malee[1]);
        assertTrue(malee[2] != null);

        Object[] newcomer = facebookLogin("fb-token-newcomer");
        assertEquals(true, newcomer[1]);
        // The new player gets its own token, different from the first player's.
        assertTrue(newcomer[2] != null && !newcomer[2].equals(malee[2]));
    }

    @Test
    public void updateProfileIsStoredAndReturnedByGetProfile() {
        signInSomchai();
        final AtomicReference<Object> result = new AtomicReference<>();
        // The two null arguments are left unset; only the name and the country code change.
        APIManager.postUpdateProfile(app, "Somchai J.", null, null, "GB", new APIManager.UpdateProfileCallback() {
            @Override
            public void success() {
                result.set("ok");
            }

            @Override
            public void failure(APIError apiError) {
                result.set(apiError);
            }
        });
        waitFor(() -> result.get() != null);
        assertEquals("ok", result.get());

        // Clearing the holder makes the next wait block until the profile answer arrives.
        result.set(null);
        APIManager.getProfile(app, new APIManager.ProfileCallback() {
            @Override
            public void success(Player player) {
                result.set(player);
            }

            @Override
            public void failure(APIError apiError) {
                result.set(apiError);
            }
        });
        waitFor(() -> result.get() != null);
        Player player = (Player) result.get();
        assertEquals("Somchai J.", player.getName());
        assertEquals("GB", player.getCountryCode());
        assertEquals("somchai@example.com", player.getEmail());
    }

    @Test
    public void unsuccessfulOrMalformedAnswersReachTheFailureCallback() throws Exception {
        signInSomchai();
        // The handler reads this one-element array on every request, so the answer can be changed
        // between calls.
        final String[] answer = {"{\"success\": false, \"response\": \"Server busy\"}"};
        // Port 0 picks a free port; a backlog of 0 lets the system choose its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = answer[0].getBytes("UTF-8");
            // Status 200 is always sent, so each failure must come from the body alone.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // This overrides the URL set by @Before until the next test resets it.
        Constants.API_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        final Set<String> got = new HashSet<>();
        APIManager.getProfile(app, new APIManager.ProfileCallback() {
            public void success(Player player) { got.add("profile"); }
            public void failure(APIError e) { got.add("profile " + e.getErrorType()); }
        });
        APIManager.PlaceCallback places = new APIManager.PlaceCallback() {
            public void success(java.util.List<com.soltarel.sukgame.models.Place> p) { got.add("places"); }
            public void failure(APIError e) { got.add("places " + e.getErrorType()); }
        };
        APIManager.getPlaces(app, places);
        APIManager.getUpdateQuest(app, 1, 1, 3, 1, null, new APIManager.UpdateQuestCallback() {
            public void success(boolean oldPassed, boolean passed, int completedArea, int prize) { got.add("update"); }
            public void failure(APIError e) { got.add("update " + e.getErrorType()); }
        });
        waitFor(() -> got.size() == 3);
        // With success false the profile call reports a bad response, while places and update
        // report the answer as unsuccessful.
        assertEquals(new HashSet<>(Arrays.asList("profile APIManagerErrorBadResponse",
                "places APIManagerErrorUnsuccessful", "update APIManagerErrorUnsuccessful")), got);

        // A true success flag with a plain string where the places list is expected must give a
        // bad-response error.
        answer[0] = "{\"success\": true, \"response\": \"Server busy\"}";
        APIManager.getPlaces(app, places);
        waitFor(() -> got.size() == 4);
        assertTrue(got.contains("places APIManagerErrorBadResponse"));
        server.stop(0);
    }
}
