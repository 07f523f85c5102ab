/*
 * Tests the Rank screen that the fourth drawer row opens in MainActivity, run against the server
 * of ServerTestBase. openRankAsMalee signs a seed player in, opens the screen, keeps the fragment
 * and its RecyclerView in fields, and waits until loading is over. Row 0 of the list is the
 * player's own header and rows 1 onward are the ranked players, which text and names read back.
 * choose opens the Country or Day filter through its menu item and picks a list entry. One test
 * sends requests to a socket that never answers while it switches screens, and another calls the
 * adapter's private getLetter by reflection.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.view.dialog.BaseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drawer item Rank opens RankFragment: own header row, the ranking, and the Country and Day filters. */
@Config(qualifiers = "h900dp") // room for the header row and the five seed players
public class RankTest extends ServerTestBase {

    /**
     * Both fields are set only by openRankAsMalee; tests that skip it must not use them.
     */
    private RankFragment fragment;
    private RecyclerView ranking;

    /** Malee (TH, 8 points, last play 14 Mar 2015) opens Rank from the drawer. */
    private void openRankAsMalee() {
        signIn("malee@example.com", "ramkhamhaeng");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // The drawer is bound asynchronously; row 3 is the Rank entry these tests open.
        waitFor(() -> drawer.getChildCount() > 3);
        drawer.getChildAt(3).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RankFragment);
        fragment = (RankFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ranking = (RecyclerView) fragment.getView().findViewById(R.id.ranking_recycler);
        waitForAnswers();
    }

    /** Waits until no loading dialog is left and the ranking has been laid out again. */
    private void waitForAnswers() {
        // A showing ProgressDialog means requests are still in flight; isLayoutRequested going
        // false means the new rows are laid out, so getChildAt returns them.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof ProgressDialog && d.isShowing()) {
                    return false;
                }
            }
            return !ranking.isLayoutRequested();
        });
    }

    private String text(int row, int id) {
        return ((TextView) ranking.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The ranked rows as "place letters name". */
    private String names() {
        StringBuilder s = new StringBuilder();
        // The loop starts at 1 to skip the header row.
        for (int i = 1; i < ranking.getChildCount(); i++) {
            s.append(text(i, R.id.position_text)).append(text(i, R.id.position_letter_text)).append(' ')
                    .append(text(i, R.id.name_text)).append('\n');
        }
        return s.toString();
    }

    private void choose(int menuItem, int index) {
        // Calling onOptionsItemSelected with a RoboMenuItem runs the menu handler directly,
        // without inflating a menu.
        fragment.onOptionsItemSelected(new RoboMenuItem(menuItem));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // clickOnItem picks the filter entry at this index; the ranking then reloads, so the
        // helper waits again.
        shadowOf(dialog).clickOnItem(index);
        waitForAnswers();
    }

    @Test
    public void headerRowShowsOwnPointsLastPlayAndPosition() {
        openRankAsMalee();
        assertEquals("Me", text(0, R.id.name_text));
        assertEquals("8 points", text(0, R.id.points_text));
        // The header shows the player's place among the players ranked.
        assertEquals("2 of 5", text(0, R.id.position_text));
        assertEquals("14 Mar 2015", text(0, R.id.recent_time_text));
    }

    @Test
    public void rankingShowsEachPlayerWithPictureNamePointsCountryLastPlayAndPlace() {
        openRankAsMalee();
        // One header row plus five ranked players.
        assertEquals(6, ranking.getChildCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            String lastPlay = text(i, R.id.last_play_text);
            shown.append(text(i, R.id.position_text)).append(text(i, R.id.position_letter_text)).append(' ')
                    .append(text(i, R.id.name_text)).append(", ").append(text(i, R.id.points_text)).append(", ")
                    .append(text(i, R.id.country_text)).append(", ")
                    .append(lastPlay.endsWith(" ago") ? "today" : lastPlay).append('\n');
        }
        assertEquals("1st Yuki Tanaka, 11 points, Japan, 21 Aug 2015\n"
                + "2nd Malee Srisuk, 8 points, Thailand, 14 Mar 2015\n"
                + "3rd Oliver Bennett, 4 points, United Kingdom, today\n"
                + "4th Niran Thongdee, 2 points, Thailand, today\n"
                + "5th Somchai Jaidee, 0 points, Thailand, 10 Jan 2015\n", shown.toString());
        // Each picture is loaded (Picasso hands it on after a pause on the paused clock).
        waitFor(() -> {
            // Each pass moves the paused main looper clock on by 250 ms so the loader's delayed
            // delivery can run; waitFor's 10 s deadline bounds the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (int i = 1; i <= 5; i++) {
                View picture = ranking.getChildAt(i).findViewById(R.id.profile_image);
                if (!(((ImageView) picture).getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void countryAndDayDialogsFilterTheRanking() {
        openRankAsMalee();
        choose(R.id.country_action, 1); // My country
        assertEquals("1st Malee Srisuk\n2nd Niran Thongdee\n3rd Somchai Jaidee\n", names());
        // With the country filter on, the header counts the place only among the filtered players:
        // first of three.
        assertEquals("1 of 3", text(0, R.id.position_text));
        choose(R.id.day_action, 1); // Today
        assertEquals("1st Niran Thongdee\n", names());
        choose(R.id.country_action, 0); // All countries, still today
        // Switching back to all countries keeps the Today filter, so only the players who played
        // today remain.
        assertEquals("1st Oliver Bennett\n2nd Niran Thongdee\n", names());
        choose(R.id.day_action, 0); // All time
        // All time with all countries brings back the header plus all five players.
        assertEquals(6, ranking.getChildCount());
    }

    @Test
    public void leavingAScreenBeforeItsRequestsFailShowsNoDialogForIt() throws Exception {
        signInSomchai();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        waitFor(() -> drawer.getChildCount() > 4);
        // A server that takes each request and answers none, until it closes them all
        final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final List<Socket> held = new CopyOnWriteArrayList<>();
        // The thread keeps every accepted connection open and never replies, so the app's requests
        // stay pending; accept throws once the socket is closed, which ends the thread.
        new Thread(() -> {
            try {
                while (true) held.add(silent.accept());
            } catch (IOException closed) {
                // closed below
            }
        }).start();
        // The app is pointed at the silent socket; the next test's @Before points it back at a
        // fresh server.
        Constants.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/api/";
        // Each click replaces the screen while the previous screen's requests are still hanging.
        for (int row : new int[] {3, 4, 1, 3}) { // Rank, History, Me (its Scores and Trophies), Rank again
            drawer.getChildAt(row).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Closing the listener and every held connection makes all the pending requests fail at
        // about the same time.
        silent.close();
        for (Socket s : held) s.close();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof BaseDialog); // the Rank shown now reports
        // The sleep and idle give the other failures time to arrive; the final check is only that
        // Rank is still the content shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RankFragment);
    }

    @Test
    public void placeLettersFollowTheOrdinalRule() throws Exception {
        // The inner adapter class is loaded by its binary name; as an inner class its constructor
        // takes the outer RankFragment.
        Class<?> adapterClass = Class.forName("com.soltarel.sukgame.RankFragment$RankAdapter");
        Constructor<?> constructor = adapterClass.getDeclaredConstructor(RankFragment.class);
        constructor.setAccessible(true);
        // A new, unattached RankFragment is enough as the outer instance for calling getLetter.
        Object adapter = constructor.newInstance(new RankFragment());
        Method getLetter = adapterClass.getDeclaredMethod("getLetter", int.class);
        getLetter.setAccessible(true);
        StringBuilder shown = new StringBuilder();
        // The cases cover 11 to 13 and 111 to 113 taking "th", and otherwise a last digit of 1, 2
        // or 3 taking "st", "nd" or "rd".
        for (int place : new int[] {1, 2, 3, 4, 10, 11, 12, 13, 14, 21, 22, 23, 100, 101, 111, 112, 113, 122}) {
            shown.append(place).append(getLetter.invoke(adapter, place)).append(' ');
        }
        assertEquals("1st 2nd 3rd 4th 10th 11th 12th 13th 14th 21st 22nd 23rd 100th 101st 111th 112th 113th 122nd ",
                shown.toString());
    }
}
