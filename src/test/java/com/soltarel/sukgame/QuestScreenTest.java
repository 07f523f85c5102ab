/*
 * Robolectric tests drive the quest screens against the server that ServerTestBase starts: the
 * list and map tabs of MainActivity, one place's quest summary with its GPS check-in, and the
 * place story. Each test signs a seed player in, builds an activity, and uses waitFor until the
 * server's answers have been bound into views before it checks texts, drawables and started
 * intents. The helpers read views back as '|'-joined strings, drawable resource ids or asset
 * bitmap matches, so one assertion can cover a whole row. The summary tests need a fixed order:
 * the location permission and the GPS provider state are set before the activity is built, and
 * each simulated location comes only after the main looper clock has moved on.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.*;
import android.location.*;
import android.os.*;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.Marker;
import com.soltarel.sukgame.access.*;
import com.soltarel.sukgame.activities.places.PlaceStoryActivity;
import com.soltarel.sukgame.activities.quests.*;
import com.soltarel.sukgame.models.*;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

/** The quest screen: place list and map tabs, a place's quest summary with check-in, and the place story. */
@Config(qualifiers = "h1200dp") // tall enough to lay out a place header and all its quests
public class QuestScreenTest extends ServerTestBase {

    @Test
    public void placeListShowsEachPlaceWithProgressAndOpensItsSummary() throws Exception {
        signIn("malee@example.com", "ramkhamhaeng"); // passed places 1 (2 of 3 quests) and 3 (1 of 2)
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals("List Map", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.places_recycler);
        // The adapter is filled only when the places answer arrives on the main looper, so reading
        // the rows at once would find none.
        waitFor(() -> list.getChildCount() == 3);

        // Each entry is title|subtitle|progress, in the order texts() joins the three ids; index 1
        // is the place with no passed quest.
        String[] rows = {"Wat Mahathat|วัดมหาธาตุ|2 of 3 quests completed", "Wat Si Chum|วัดศรีชุม|0 of 3 quests completed",
                "Wat Sa Si|วัดสระศรี|1 of 2 quests completed"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i], texts(row, R.id.title_text, R.id.subtitle_text, R.id.total_quest_text));
            // For the unplayed place at index 1 the status image is GONE and holds no drawable, so
            // resId gives 0; the other rows show the check mark.
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.status_image).getVisibility());
            assertEquals(i == 1 ? 0 : R.drawable.ic_check, resId(row, R.id.status_image));
            // Thumbnails are matched pixel for pixel against the bundled asset; place ids start at
            // 1, so row i shows jpg/place(i+1).jpg.
            assertTrue(showsAsset(row, R.id.thumb_image, "jpg/place" + (i + 1) + ".jpg"));
        }
        // Clicking the second row must start QuestSummaryActivity with that row's Place as the
        // "place" extra, and its id 2 confirms the row-to-place mapping.
        list.getChildAt(1).performClick();
        assertEquals(2, ((Place) started(activity, QuestSummaryActivity.class).getParcelableExtra("place")).getPlaceID());
    }

    @Test
    public void mapShowsAMarkerPerPlaceWithInfoWindowAndOpensItsSummary() throws Exception {
        signIn("niran@example.com", "lotusbud"); // passed place 3; plays quest 4 of place 2 below; place 1 new
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        boolean[] played = {false};
        // The quest result is recorded on the server before MainActivity is built, so the markers
        // are made from the updated progress; waitFor below blocks until the success callback has
        // run.
        APIManager.getUpdateQuest(app(), 4, 2, 2, 1, null, new APIManager.UpdateQuestCallback() {
            public void success(boolean oldPassed, boolean passed, int completedArea, int prize) {
                played[0] = true;
            }

            public void failure(APIError apiError) {
                // AssertionError is an Error, so it passes through waitFor's catch of Exception
                // unchanged and fails the test with the server's reason.
                throw new AssertionError(apiError.getLocalizedFailureReasonError());
            }
        });
        waitFor(() -> played[0]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.maps)).getMap();
        // Markers are added only after the places answer arrives, so the test waits for all three.
        waitFor(() -> map.getMarkers().size() == 3);
        assertFalse(map.getUiSettings().isZoomControlsEnabled());

        // Each entry is title|status: the title part is checked against the marker, and the whole
        // entry against the info window; status is New, done/total, or Passed.
        String[] shown = {"Wat Mahathat|New", "Wat Si Chum|1/3", "Wat Sa Si|Passed"};
        double[][] at = {{17.0170, 99.7045}, {17.0256, 99.6985}, {17.0205, 99.7017}};
        List<Marker> markers = map.getMarkers();
        for (int i = 0; i < 3; i++) {
            Marker marker = markers.get(i);
            // Appending "|" makes this an exact title match rather than a match on a prefix of a
            // longer title.
            assertTrue(shown[i].startsWith(marker.getTitle() + "|"));
            // Only the passed place at index 2 uses the passed marker icon.
            assertEquals(i == 2 ? R.drawable.ic_marker_passed : R.drawable.ic_marker, marker.getIcon().getResourceId());
            // Latitude and longitude are compared as a pair, each within 1e-9 degrees.
            assertArrayEquals(at[i], new double[] {marker.getPosition().latitude, marker.getPosition().longitude}, 1e-9);
            // getInfoWindow returns the view that the map's info window adapter builds for this
            // marker.
            View window = map.getInfoWindow(marker);
            assertTrue(showsAsset(window, R.id.place_image, "jpg/place" + (i + 1) + ".jpg"));
            assertEquals(shown[i], texts(window, R.id.place_text, R.id.status_text));
        }
        // The info window of the second marker must open the summary of place 2, just as the
        // second list row does.
        map.clickInfoWindow(markers.get(1));
        assertEquals(2, ((Place) started(activity, QuestSummaryActivity.class).getParcelableExtra("place")).getPlaceID());
    }

    @Test
    public void questSummaryShowsQuestsAndUnlocksThemOnCheckInNearThePlace() throws Exception {
        signIn("malee@example.com", "ramkhamhaeng"); // passed quests 2 (3 points) and 3 (2 points) of place 1
        QuestSummaryActivity activity = summary(1, true);
        RecyclerView quests = (RecyclerView) activity.findViewById(R.id.quests_recycler);
        // Four children means the header plus three quest rows; the test also waits for the first
        // trophy dialog, which the screen raises once its data is in.
        waitFor(() -> quests.getChildCount() == 4 && shown("Quest Seeker"));

        View header = quests.getChildAt(0);
        assertTrue(showsAsset(header, R.id.image, "jpg/place1.jpg"));
        assertTrue(texts(header, R.id.title_text, R.id.short_description_text)
                .startsWith("Wat Mahathat|Wat Mahathat was the royal temple"));
        // Per quest row, types picks the expected type icon and ratings the expected points
        // drawable.
        int[] types = {1, 2, 4};
        int[] ratings = {R.drawable.rating_status_0, R.drawable.rating_status_3, R.drawable.rating_status_2};
        for (int i = 1; i <= 3; i++) {
            View row = quests.getChildAt(i);
            assertTrue(showsAsset(row, R.id.thumb_image, "png/questType" + types[i - 1] + ".png"));
            // Only the first quest is not passed: it has no check mark and its lock overlay is
            // VISIBLE, while the passed quests keep the overlay INVISIBLE.
            assertEquals(i == 1 ? 0 : R.drawable.ic_check, resId(row, R.id.status_image));
            assertEquals(ratings[i - 1], resId(row, R.id.points_image));
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.lock_layout).getVisibility());
        }
        View photograph = quests.getChildAt(1);
        assertEquals("Photograph the Great Buddha", texts(photograph, R.id.quest_name_text));
        // The totals are looked up from the decor view because they are not inside the quest list.
        assertEquals("5 / 9 points|2 / 3 quests passed",
                texts(activity.getWindow().getDecorView(), R.id.points_text, R.id.passed_text));
        ok(); // the trophies earned so far come one after another
        assertTrue(shown("Temple Explorer"));
        ok();
        // After the second trophy, no game dialog is left showing.
        assertNull(dialog());
        // The pause and resume run the activity's own lifecycle methods; the moves below then show
        // that location updates still arrive after a pause.
        Instrumentation in = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(activity);
        in.callActivityOnResume(activity); // GPS updates go on
        // Waits until the latest dialog of any kind, for example a loading dialog, has gone.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        move(17.0270, 99.7045); // 0.01 degree north: still locked, with the distance
        // 0.01 degree of latitude is about 1.11 km, and the distance is shown to two decimals.
        assertEquals("1.11 km away", texts(photograph, R.id.lock_subtitle_text));
        // A tap on a locked quest must start no activity and open no game dialog.
        photograph.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(dialog());

        move(17.0171, 99.7045); // about 11 m away: checks in
        assertTrue(shown("Check-in successful"));
        assertEquals("You can now play all the quests of this place.\n+1 points", shadowOf(dialog()).getMessage().toString());
        // Check-in clears the lock overlay on the row that was locked.
        assertEquals(View.INVISIBLE, photograph.findViewById(R.id.lock_layout).getVisibility());
        ok();
        // The "First Step" trophy comes after the check-in dialog is closed, so the test waits for
        // it.
        waitFor(() -> shown("First Step"));
        ok();

        assertTrue(photograph.isClickable()); // tapped while locked, opens once unlocked
        photograph.performClick();
        // The now unlocked quest 1 opens PhotographActivity and quest 2 opens QuestionActivity,
        // each with its Quest as the "quest" extra, so the screen that opens depends on the quest.
        assertEquals(1, ((Quest) started(activity, PhotographActivity.class).getParcelableExtra("quest")).getQuestId());
        quests.getChildAt(2).performClick();
        assertEquals(2, ((Quest) started(activity, QuestionActivity.class).getParcelableExtra("quest")).getQuestId());
        // the passed quest's row, recycled for the not passed quest, shows no check mark
        quests.getAdapter().onBindViewHolder(quests.getChildViewHolder(quests.getChildAt(2)), 1);
        // After binding position 1 into the holder that showed a check mark, a resId of 0 shows
        // the bind cleared the status image.
        assertEquals(0, resId(quests.getChildAt(2), R.id.status_image));
    }

    @Test
    public void gpsOffAsksToTurnItOn() throws Exception {
        signInSomchai();
        QuestSummaryActivity activity = summary(1, false);
        // With GPS off, the summary shows this AlertDialog during setup, and it is the first
        // dialog shown in the test.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertTrue(dialog.isShowing());
        assertEquals("GPS is not enabled", shadowOf(dialog).getTitle().toString());
        assertEquals("Please turn on GPS to play the game.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void readMoreShowsThePlaceStory() throws Exception {
        signInSomchai();
        QuestSummaryActivity activity = summary(3, true);
        RecyclerView quests = (RecyclerView) activity.findViewById(R.id.quests_recycler);
        // Place 3 has two quests, so the list holds the header plus two rows.
        waitFor(() -> quests.getChildCount() == 3);
        quests.getChildAt(0).findViewById(R.id.read_more_button).performClick();
        Intent intent = started(activity, PlaceStoryActivity.class);

        // The story activity is built from the very intent the summary started, so it reads
        // exactly the extras the summary put there.
        PlaceStoryActivity story = Robolectric.buildActivity(PlaceStoryActivity.class, intent).setup().get();
        // The story is laid out by the fragment in R.id.fragment, so its views come from that
        // fragment's view.
        View view = story.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
        assertTrue(showsAsset(view, R.id.image, "jpg/place3.jpg"));
        assertTrue(texts(view, R.id.title_text, R.id.story_text).startsWith("Wat Sa Si|Wat Sa Si stands on an island"));
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the summary of a place as the server sends it, with GPS on or off. */
    private QuestSummaryActivity summary(int placeId, boolean gpsOn) {
        // The places come from the API, so the parcelled Place is the one a list row would pass;
        // places.get(placeId - 1) needs the answer to be in id order starting at 1.
        List<Place> places = new ArrayList<>();
        APIManager.getPlaces(app(), new APIManager.PlaceCallback() {
            public void success(List<Place> response) {
                places.addAll(response);
            }

            public void failure(APIError error) {
                throw new AssertionError(error.getLocalizedFailureReasonError());
            }
        });
        waitFor(() -> !places.isEmpty());
        // Permission and provider state must be set before the activity is built, since the GPS
        // check already shows its dialog during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        return Robolectric.buildActivity(QuestSummaryActivity.class,
                new Intent(app(), QuestSummaryActivity.class).putExtra("place", places.get(placeId - 1))).setup().get();
    }

    private static LocationManager gps() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Ten seconds later (the summary's update interval), the GPS reports a new location. */
    private static void move(double latitude, double longitude) {
        // The paused main looper clock is moved on before the fix is sent, and the fix is then
        // stamped from the current wall and elapsed-realtime clocks.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(gps()).simulateLocation(location);
        // Idling delivers the location to the listener and runs any UI work it posts before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started next, checked to be of the expected class. */
    private static Intent started(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the activities started in order.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    /** The game's dialog (a BaseDialog) showing now, if any. */
    private static BaseDialog dialog() {
        // Progress dialogs and plain AlertDialogs are skipped; the first BaseDialog still showing
        // is returned.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BaseDialog && dialog.isShowing()) return (BaseDialog) dialog;
        }
        return null;
    }

    private static boolean shown(String title) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return dialog() != null && title.equals(String.valueOf(shadowOf(dialog()).getTitle()));
    }

    private static void ok() {
        // Needs a game dialog to be showing, otherwise dialog() is null; idling then runs what the
        // click posts.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the views, joined with '|'. */
    private static String texts(View parent, int... ids) {
        StringBuilder s = new StringBuilder();
        // A '|' goes before every text except the first; each id must name a TextView, or the cast
        // fails.
        for (int id : ids) s.append(s.length() > 0 ? "|" : "").append(((TextView) parent.findViewById(id)).getText());
        return s.toString();
    }

    /** The drawable resource an ImageView shows, 0 for none. */
    private static int resId(View parent, int id) {
        Drawable drawable = ((ImageView) parent.findViewById(id)).getDrawable();
        // The shadow records which resource id the drawable was inflated from.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /** Whether the ImageView shows the bitmap of the given asset. */
    private static boolean showsAsset(View parent, int id, String asset) throws Exception {
        Drawable shown = ((ImageView) parent.findViewById(id)).getDrawable();
        // A drawable that is not a BitmapDrawable, such as one from a vector or color resource,
        // gives false; sameAs compares size, config and pixels.
        return shown instanceof BitmapDrawable
                && ((BitmapDrawable) shown).getBitmap().sameAs(BitmapFactory.decodeStream(app().getAssets().open(asset)));
    }
}
