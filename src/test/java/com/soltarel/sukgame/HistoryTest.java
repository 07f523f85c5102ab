/*
 * Robolectric tests of the play history screen and of the relative date text it shows. The first
 * test records a fresh win through the quest update call. It then opens the history screen from
 * the main activity's drawer and checks the newest row against that play and the next row against
 * an older play. The second test gives DateHelper instants at set offsets back from the current
 * time and checks each boundary between its wordings.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.helpers.DateHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/** Drawer item History lists the player's plays; DateHelper says when. */
public class HistoryTest extends ServerTestBase {

    /**
     * Reads a row's TextView by id as a plain string for comparison.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsTheQuestJustWonWithItsPoints() throws Exception {
        // Malee (three plays in March 2015) wins quest 5 "Hidden Picture" at Wat Si Chum with 2 points,
        // reported as QuestBaseActivity does.
        signIn("malee@example.com", "ramkhamhaeng");
        // Set from the callback, so the activity below is built only after the server has stored
        // the win.
        final AtomicBoolean won = new AtomicBoolean();
        APIManager.getUpdateQuest(RuntimeEnvironment.getApplication(), 5, 2, 2, 1, 0, new APIManager.UpdateQuestCallback() {
            @Override
            public void success(boolean oldPassed, boolean passed, int completedArea, int prize) {
                won.set(true);
            }

            @Override
            public void failure(APIError apiError) {
                // A failed update fails the test with the server's reason.
                throw new AssertionError(apiError.getLocalizedFailureReasonError());
            }
        });
        waitFor(won::get);

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        // Row 4 of the drawer is the history entry, and it must be laid out before it can be
        // tapped.
        waitFor(() -> drawer.getChildCount() > 4);
        drawer.getChildAt(4).performClick();
        // Checking the fragment's type makes sure the view read below belongs to the history
        // screen, not to the screen shown first.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HistoryFragment);
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.history_recycler);
        // Four plays are the three earlier ones plus this win. Waiting also for a finished layout
        // and at least two children makes the first two rows readable.
        waitFor(() -> list.getAdapter().getItemCount() == 4 && !list.isLayoutRequested() && list.getChildCount() > 1);

        View row = list.getChildAt(0); // newest first
        assertEquals("Hidden Picture", text(row, R.id.quest_name_text));
        assertEquals("Wat Si Chum", text(row, R.id.place_name_text));
        // A play count of 1 together with the under-a-minute date shows that this row is the play
        // just recorded.
        assertEquals("Played 1 times", text(row, R.id.played_text));
        assertEquals("Less than a minute ago", text(row, R.id.date_text));
        GradientDrawable rating = (GradientDrawable) ((ImageView) row.findViewById(R.id.points_image)).getDrawable();
        assertEquals(0xFFFFCA28, rating.getColor().getDefaultColor()); // rating_status_2
        BitmapDrawable type = (BitmapDrawable) ((ImageView) row.findViewById(R.id.quest_type_image)).getDrawable();
        // The type icon is compared pixel by pixel with the questType5 asset.
        assertTrue(type.getBitmap().sameAs(BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getAssets().open("png/questType5.png"))));

        View older = list.getChildAt(1);
        // All four fields are joined into one string, so a mismatch shows the whole row. The play
        // is older than 30 days, so its date is in day, month and year form.
        assertEquals("Guess the Temple / Wat Sa Si / Played 2 times / 14 Mar 2015", text(older, R.id.quest_name_text)
                + " / " + text(older, R.id.place_name_text) + " / " + text(older, R.id.played_text)
                + " / " + text(older, R.id.date_text));
    }

    @Test
    public void displayDateSaysHowLongAgo() throws Exception {
        // Each case is an offset back from one captured now. Offsets near a boundary stay 30
        // seconds clear of it, so the time the calls take cannot push a case across.
        long now = System.currentTimeMillis();
        long s = 1000L;
        assertEquals("Less than a minute ago", DateHelper.getDisplayDate(new Date(now - 30 * s)));
        // 90 seconds shows as 1 minute, so the minute count is rounded down.
        assertEquals("1 minutes ago", DateHelper.getDisplayDate(new Date(now - 90 * s)));
        assertEquals("59 minutes ago", DateHelper.getDisplayDate(new Date(now - (59 * 60 + 30) * s)));
        assertEquals("3 hours ago", DateHelper.getDisplayDate(new Date(now - (3 * 3600 + 30) * s)));
        // Just under 24 hours is still counted in hours, rounded down to 23. Thirty seconds past
        // 24 hours becomes Yesterday.
        assertEquals("23 hours ago", DateHelper.getDisplayDate(new Date(now - (24 * 3600 - 30) * s)));
        assertEquals("Yesterday", DateHelper.getDisplayDate(new Date(now - (24 * 3600 + 30) * s)));
        assertEquals("Yesterday", DateHelper.getDisplayDate(new Date(now - 47 * 3600 * s)));
        // 47 hours is still Yesterday, while 49 hours rounds down to 2 days.
        assertEquals("2 days ago", DateHelper.getDisplayDate(new Date(now - 49 * 3600 * s)));
        assertEquals("30 days ago", DateHelper.getDisplayDate(new Date(now - 30 * 86400 * s)));
        // 30 days is the last relative wording; at 31 days the text becomes day, short month name
        // and four-digit year.
        assertTrue(DateHelper.getDisplayDate(new Date(now - 31 * 86400 * s)).matches("\\d{1,2} [A-Z][a-z]{2} \\d{4}"));
        assertEquals("14 Mar 2015", DateHelper.getDisplayDate(
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2015-03-14 16:05")));
        // Null input gives null, not text.
        assertNull(DateHelper.getDisplayDate(null));
    }
}
