/*
 * Base for the Robolectric tests: before each test it starts a fresh ApiStubServer and points the
 * static Constants.API_URL at it, and after the test it stops that server. Because the URL is
 * reset before every test, a test may point the app elsewhere without affecting the next one.
 * signIn and waitFor let tests run APIManager calls and wait for their answers, which arrive on
 * the main looper.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.stubs.ApiStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs each test against a fresh stand-in API server, which the app is pointed at. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ApiStubServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
        // API_URL is static shared state and is set again for every test.
        Constants.API_URL = server.getUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs a seed player in through APIManager.getLogin, as WelcomeActivity does. */
    protected void signIn(String email, String password) {
        // The callback runs on the main looper during waitFor, and the flag carries its result
        // back to the condition.
        final AtomicBoolean done = new AtomicBoolean();
        APIManager.getLogin(RuntimeEnvironment.getApplication(), email, password, new APIManager.LoginCallback() {
            @Override
            public void success(Player player, boolean firstTime) {
                done.set(true);
            }

            @Override
            public void failure(APIError apiError) {
                // This is thrown while waitFor idles the looper; as an Error it is not caught by
                // waitFor and fails the test directly.
                throw new AssertionError(apiError.getLocalizedFailureReasonError());
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get();
            }
        });
    }

    protected void signInSomchai() {
        signIn("somchai@example.com", "sukhothai1");
    }

    /** Idles the main looper until the condition holds (answers from the server arrive on it), at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline uses the wall clock, not the looper's paused clock, so idling does not move
        // it.
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling first runs everything posted so far, including server answers, so the
                // condition sees the latest state.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Once ten real seconds have passed, the loop fails with this message.
                assertTrue("condition not met within 10 s", System.currentTimeMillis() < deadline);
                // The short real sleep lets the network threads get on before the next idle.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from the condition or an interrupted sleep become an AssertionError.
            throw new AssertionError(e);
        }
    }
}
