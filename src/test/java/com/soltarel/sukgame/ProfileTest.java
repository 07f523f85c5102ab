/*
 * Robolectric tests of the profile screen opened from the main activity's drawer: its header, its
 * two tabs, and how it reuses loaded data. Helpers sign in and record trophies through the trophy
 * update call. Others open a drawer row and wait for the expected fragment, or run Picasso's
 * delayed delivery on the paused main looper. The tests check the placeholder before the loaded
 * picture, faded and full trophy icons with the dialog a tap shows, and the four score totals,
 * also after the fragment's view is rebuilt. The last test checks that the screen shows the
 * profile the drawer already loaded.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Trophy;
import com.soltarel.sukgame.view.dialog.BaseDialog;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** Drawer item Me opens ProfileFragment, with its header and its Scores and Trophies tabs. */
public class ProfileTest extends ServerTestBase {

    /** Yuki (11 points, 4 quests, 2 places passed) earns trophies 2, 3 and 4 through trophies/update. */
    private void signInYukiWithTrophies() {
        signIn("yuki@example.com", "sakura2015");
        final AtomicBoolean done = new AtomicBoolean();
        // Only the answer's arrival is used; the returned trophy list is not checked here.
        APIManager.getUpdateTrophy(RuntimeEnvironment.getApplication(), 1, 0, new APIManager.TrophiesCallback() {
            @Override
            public void success(List<Trophy> trophies) {
                done.set(true);
            }

            @Override
            public void failure(APIError apiError) {
                // A failed update fails the test with the server's reason.
                throw new AssertionError(apiError.getLocalizedFailureReasonError());
            }
        });
        waitFor(done::get);
    }

    /** Taps drawer row {@code row} of the launched MainActivity; returns the view of the fragment it opens. */
    private static View open(final MainActivity activity, int row, final Class<? extends Fragment> type) {
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // The row may not be laid out yet, so its presence is awaited before the tap.
        waitFor(() -> drawer.getChildCount() > row);
        drawer.getChildAt(row).performClick();
        // isInstance lets one helper wait for whatever fragment class the caller names.
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        // The fragment is looked up again, so the view returned is the one now in the content
        // frame.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Picasso hands on loaded pictures after a 200 ms pause on the paused clock, so let the clock run. */
    private static void waitForPicture(Callable<ImageView> view) {
        waitFor(() -> {
            // Each pass moves the main looper clock 250 ms, more than the 200 ms pause, so a
            // pending delivery can run before the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // The view is fetched through the Callable on every pass, so a caller can find it
            // again each time.
            return view.call().getDrawable() instanceof BitmapDrawable;
        });
    }

    /**
     * Placeholders and rating shapes are GradientDrawables, whose colour is read for the default
     * state.
     */
    private static int color(Drawable d) {
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    private static Bitmap bitmap(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * Decodes an app asset under png/ so it can be compared pixel by pixel with what a view shows.
     */
    private static Bitmap asset(String name) throws Exception {
        return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getAssets().open("png/" + name + ".png"));
    }

    @Test
    public void headerShowsPlayerAndPictureAfterPlaceholder() {
        signInSomchai();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // The drawer loads the same picture first; drop it from Picasso's memory cache so the header loads it anew.
        waitForPicture(() -> (ImageView) drawer.getChildAt(0).findViewById(R.id.profile_image));
        // Without this, the header could get the bitmap from memory at once, and the placeholder
        // check below would see no placeholder.
        Picasso.with(activity).invalidate(server.getUrl() + "pictures/1.png");
        View profile = open(activity, 1, ProfileFragment.class);

        final TextView name = (TextView) profile.findViewById(R.id.name_text);
        final ImageView picture = (ImageView) profile.findViewById(R.id.profile_image);
        // The name arrives with the profile answer. The placeholder is checked after that, but
        // before the clock is advanced for the picture.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Somchai Jaidee", name.getText().toString());
        assertEquals("somchai@example.com", ((TextView) profile.findViewById(R.id.email_text)).getText().toString());
        // Checked before waitForPicture advances the clock, while Picasso has not yet handed on
        // the bitmap.
        assertEquals(0xFFBDBDBD, color(picture.getDrawable())); // im_placeholder
        waitForPicture(() -> picture);
        assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth()); // the stand-in's 96x96 picture
    }

    @Test
    public void trophiesTabShowsEarnedFullOthersFadedAndTapShowsTrophy() throws Exception {
        signInYukiWithTrophies();
        View profile = open(Robolectric.buildActivity(MainActivity.class).setup().get(), 1, ProfileFragment.class);
        // The tab strip is the sliding tab view's first child, so its child 1 is the second tab,
        // Trophies.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        final ViewPager pager = (ViewPager) profile.findViewById(R.id.viewpager);
        // A tab click calls setCurrentItem directly, so the pager is on page 1 without any wait.
        assertEquals(1, pager.getCurrentItem());
        final RecyclerView grid = (RecyclerView) pager.findViewById(R.id.trophies_recycler);
        // Five trophies are listed, earned or not.
        waitFor(() -> grid.getChildCount() == 5);
        String[] images = {"trophy_checkin", "trophy_points", "trophy_quests", "trophy_place", "trophy_master"};
        // The earned trophies 2, 3 and 4 are at full alpha, and the other two are at half.
        float[] alphas = {0.5f, 1f, 1f, 1f, 0.5f};
        for (int i = 0; i < 5; i++) {
            ImageView image = (ImageView) grid.getChildAt(i).findViewById(R.id.trophy_image);
            // The image name is the assertion message, so a failure names the trophy.
            assertEquals(images[i], alphas[i], image.getAlpha(), 0.001f);
            assertTrue(images[i], bitmap(image.getDrawable()).sameAs(asset(images[i])));
        }

        // Row 1 is the points trophy. Its dialog shows the requirement and then the reward on a
        // second line.
        grid.getChildAt(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog instanceof BaseDialog && dialog.isShowing());
        assertEquals("Point Collector", shadowOf(dialog).getTitle().toString());
        assertEquals("Earn 9 points.\n+2 points", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void scoresTabShowsPointsTrophiesPlacesQuests() throws Exception {
        signInYukiWithTrophies();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View profile = open(activity, 1, ProfileFragment.class);
        final RecyclerView scores = (RecyclerView) profile.findViewById(R.id.scores_recycler);
        // Both answers (profile and trophies) are in once no loading dialog is left.
        waitFor(() -> scores.getChildCount() == 4 && !scores.isLayoutRequested() && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Expected icon assets in row order, matching the labels checked below.
        String[] icons = {"PointsIcon", "TrophiesIcon", "PlacesIcon", "QuestsIcon"};
        // All rows go into one string, so a mismatch shows the whole table.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View row = scores.getChildAt(i);
            shown.append(((TextView) row.findViewById(R.id.score_type_text)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.scores_text)).getText()).append('\n');
            assertTrue(icons[i], bitmap(((ImageView) row.findViewById(R.id.score_type_image)).getDrawable()).sameAs(asset(icons[i])));
        }
        // Trophies 3 counts the trophies 2, 3 and 4 earned in signInYukiWithTrophies.
        assertEquals("Points 11\nTrophies 3\nPlaces 2\nQuests 4\n", shown.toString());

        // The profile's view is made anew (as on a return from the back stack): the trophies are counted once.
        android.support.v4.app.FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment me = fragments.findFragmentById(R.id.content_frame);
        // Detach and then attach, each with commitNow, destroy and rebuild the fragment's view at
        // once while keeping the same fragment.
        fragments.beginTransaction().detach(me).commitNow();
        fragments.beginTransaction().attach(me).commitNow();
        // Read from the rebuilt view, since the earlier RecyclerView belongs to the destroyed one.
        final RecyclerView again = (RecyclerView) me.getView().findViewById(R.id.scores_recycler);
        waitFor(() -> again.getChildCount() == 4 && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Still 3, not 6: loading again must replace the trophy count, not add to it.
        assertEquals("3", ((TextView) again.getChildAt(1).findViewById(R.id.scores_text)).getText().toString());
    }

    @Test
    public void meShowsTheProfileThatTheDrawerLoaded() {
        signInSomchai();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // A name in the drawer header shows that the drawer's profile request has been answered.
        waitFor(() -> ((TextView) drawer.getChildAt(0).findViewById(R.id.name_text)).getText().length() > 0);
        // With the server stopped, the name below can only come from the profile loaded before.
        server.stop(); // no second request for the profile is needed
        View profile = open(activity, 1, ProfileFragment.class);
        assertEquals("Somchai Jaidee", ((TextView) profile.findViewById(R.id.name_text)).getText().toString());
    }
}
