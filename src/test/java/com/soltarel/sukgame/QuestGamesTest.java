/*
 * Robolectric tests that start each quest game activity with a quest fetched from the server and
 * passed as the "quest" intent extra. Each game is then played through taps, drag drops or a
 * camera result. The rating image in the action bar counts down the chances left and is checked by
 * the drawable resource it was made from. End dialogs are found by title, checked by message and
 * closed with OK, after which the activity must be finishing. Two more tests cover how choice
 * buttons are filled and Quest.isCorrect.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.quests.*;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.models.Quest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.util.ArrayList;
import java.util.List;

/** Each quest game, opened as QuestSummaryActivity opens it with a stand-in quest, played to a win and to a game over. */
public class QuestGamesTest extends ServerTestBase {
    /**
     * Application context for the API calls and the start intents.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * The five text choice buttons, searched in order by choice().
     */
    private static final int[] TEXT = {R.id.choice_button_1, R.id.choice_button_2, R.id.choice_button_3, R.id.choice_button_4, R.id.choice_button_5};
    /**
     * The four image choice views.
     */
    private static final int[] IMAGES = {R.id.choice_image_1, R.id.choice_image_2, R.id.choice_image_3, R.id.choice_image_4};

    @Test
    public void questionTextWrongCostsAChanceRightWinsAndStandInRecordsPoints() {
        signInSomchai();
        QuestionActivity a = start(QuestionActivity.class, quest(1, 2));
        // With right false, choice() returns the first button whose tag differs from the answer,
        // so this taps a wrong option.
        choice(a, "Lotus bud", false, TEXT).performClick();
        // One wrong answer lowers the rating to status 2.
        assertEquals(R.drawable.rating_status_2, rating(a));
        choice(a, "Lotus bud", true, TEXT).performClick();
        win(a, 2);

        // Fetched again after the win, so the points and play count come from the server's updated
        // record.
        Quest q = quest(1, 2);
        assertEquals(2, q.getPoints());
        assertEquals(1, q.getNumberOfPlay());
        // The two calls answer through callbacks in any order. Results are collected as strings
        // and compared as a set.
        final List<Object> got = new ArrayList<>();
        APIManager.getProfile(app, new APIManager.ProfileCallback() {
            public void success(Player p) { got.add("points " + p.getTotalPoints()); }
            public void failure(APIError e) { }
        });
        APIManager.getPlaces(app, new APIManager.PlaceCallback() {
            public void success(List<Place> places) { got.add("completed " + places.get(0).getCompleted()); }
            public void failure(APIError e) { }
        });
        waitFor(() -> got.size() == 2);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("points 2", "completed 1")), new java.util.HashSet<>(got));
    }

    @Test
    public void questionImageWrongOnLastChanceIsGameOver() {
        signInSomchai();
        QuestionActivity a = start(QuestionActivity.class, quest(2, 4));
        choice(a, "choice_phra_achana", false, IMAGES).performClick();
        choice(a, "choice_phra_achana", false, IMAGES).performClick();
        // After two wrong answers, status 1 means one chance is left, and no end dialog has
        // appeared yet.
        assertEquals(R.drawable.rating_status_1, rating(a));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third wrong answer uses up the last chance.
        choice(a, "choice_phra_achana", false, IMAGES).performClick();
        gameOver(a);
    }

    @Test
    public void hinterNeedsAHintExtraHintsCostAndWinPassesWatSaSi() {
        signInSomchai();
        Quest q = quest(3, 7);
        HinterActivity over = start(HinterActivity.class, q);
        // With only the first hint open, a single wrong answer ends the game.
        over.findViewById(R.id.hint_1_button).performClick();
        choice(over, "Wat Sa Si", false, TEXT).performClick();
        gameOver(over);

        HinterActivity a = start(HinterActivity.class, q);
        // Taken first so that only the toast from the next tap is counted.
        int toasts = ShadowToast.shownToastCount();
        // A right answer before any hint is opened is not judged; it only raises one toast.
        choice(a, "Wat Sa Si", true, TEXT).performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        a.findViewById(R.id.hint_1_button).performClick();
        a.findViewById(R.id.hint_1_button).performClick(); // an opened hint tapped again costs nothing
        // The first hint keeps status 3, and the second hint costs one step, down to status 2.
        assertEquals(R.drawable.rating_status_3, rating(a));
        a.findViewById(R.id.hint_2_button).performClick();
        assertEquals(R.drawable.rating_status_2, rating(a));
        choice(a, "Wat Sa Si", true, TEXT).performClick();
        // This win also completes its place, so a second dialog with the place bonus follows.
        ok("You win!", "You earned 2 points.");
        ok("Place completed!", "+3 points");
        waitFor(a::isFinishing);
    }

    @Test
    public void jigsawNeedsAPiecePiecesLowerChancesRightWinsWrongEnds() {
        signInSomchai();
        Quest q = quest(2, 5);
        JigsawActivity over = start(JigsawActivity.class, q);
        // With one piece shown, a wrong answer ends the game.
        over.findViewById(R.id.jigsaw1).performClick();
        choice(over, "Phra Achana", false, TEXT).performClick();
        gameOver(over);

        JigsawActivity a = start(JigsawActivity.class, q);
        int toasts = ShadowToast.shownToastCount();
        choice(a, "Phra Achana", true, TEXT).performClick();
        // A right answer before any piece is shown is refused with one toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        a.findViewById(R.id.jigsaw1).performClick();
        a.findViewById(R.id.jigsaw2).performClick();
        // Two pieces keep status 3, and a third lowers it to 2.
        assertEquals(R.drawable.rating_status_3, rating(a));
        a.findViewById(R.id.jigsaw3).performClick();
        assertEquals(R.drawable.rating_status_2, rating(a));
        choice(a, "Phra Achana", true, TEXT).performClick();
        choice(a, "Phra Achana", false, TEXT).performClick(); // taps after a right answer are ignored
        choice(a, "Phra Achana", true, TEXT).performClick();
        win(a, 2);
        // After the win dialog is closed, no dialog of any kind may still be showing.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void relateOnPlaceNamesThreeWrongDropsEndOneWinsTwoAndPassesWatSaSi() {
        signInSomchai();
        // Three wrong drops end the game, while one wrong drop followed by two right ones wins 2
        // points and completes the place.
        gameOver(relate(quest(3, 8), 3));
        RelateActivity a = relate(quest(3, 8), 1);
        ok("You win!", "You earned 2 points.");
        ok("Place completed!", "+3 points");
        waitFor(a::isFinishing);
    }

    @Test
    public void relateOnPositionsOverTheImageOneWrongDropWinsTwoThreeEndTheGame() {
        signInSomchai();
        gameOver(relate(quest(2, 6), 3));
        win(relate(quest(2, 6), 1), 2);
    }

    @Test
    public void photographAsksTheCameraAndWinsWhenAPhotoComesBack() {
        signInSomchai();
        PhotographActivity a = start(PhotographActivity.class, quest(1, 1));
        a.findViewById(R.id.take_photo_button).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The data extra carries a 4 by 4 bitmap as the returned photo, and this quest's win is
        // worth 3 points.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        win(a, 3);
    }

    @Test
    public void fewerChoicesThanButtonsLeaveTheRestHiddenAndAWrongAnswerIsNotCorrect() {
        // Built locally, with three text choices and no server call.
        Quest q = new Quest();
        q.setQuestType(2);
        q.setQuestionText("Which shape?");
        q.setDescription("");
        q.setChoiceText("Bell,Lotus bud,Prang");
        q.setAnswer(1);
        QuestionActivity a = start(QuestionActivity.class, q);
        // Only the first three of the five buttons are shown; the other two stay hidden.
        for (int i = 0; i < 5; i++) assertEquals(i < 3, a.findViewById(TEXT[i]).getVisibility() == View.VISIBLE);
        // Answer index 1 picks the second choice, Lotus bud; choice() throws if no button carries
        // it.
        choice(a, "Lotus bud", true, TEXT);
        assertTrue(q.isCorrect("Lotus bud"));
        assertFalse(q.isCorrect("Bell"));
        Quest images = new Quest();
        images.setChoiceImage("choice_walking_buddha,choice_phra_achana");
        images.setAnswer(1);
        // For image choices the answer index points into the image name list, so index 1 is the
        // second name.
        assertTrue(images.isCorrect("choice_phra_achana"));
        assertFalse(images.isCorrect("choice_walking_buddha"));
    }

    @Test
    public void relateChoiceDraggedAgainCarriesItselfAndAFilledTargetTakesNoMoreDrops() {
        signInSomchai();
        RelateActivity a = start(RelateActivity.class, quest(3, 8));
        // Runs posted main-thread work before the targets are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup g = (ViewGroup) a.findViewById(R.id.drop_place_name_layout);
        // The image choice whose tag matches target 0's tag, that is, the right one for target 0.
        View first = choice(a, (String) g.getChildAt(0).getTag(), true, IMAGES);
        for (int i = 0; i < 2; i++) { // the first drag falls beside the targets
            first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        // The clip from the last started drag carries the choice's own data. Dropping it on target
        // 0 is right, and status 3 shows no chance was lost.
        drop(g.getChildAt(0), ShadowWindowManagerGlobal.getLastDragClipData());
        assertEquals(R.drawable.rating_status_3, rating(a));
        // A second drop on the filled target 0 neither counts nor costs a chance.
        drop(g.getChildAt(0), ShadowWindowManagerGlobal.getLastDragClipData());
        drop(g.getChildAt(1), ClipData.newPlainText("drag", (String) g.getChildAt(1).getTag()));
        // Two of three targets filled: no end dialog yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        drop(g.getChildAt(2), ClipData.newPlainText("drag", (String) g.getChildAt(2).getTag()));
        // 3 points, since no chance was lost.
        ok("You win!", "You earned 3 points.");
    }

    /**
     * Sends the drag start before the drop, so the target sees a whole drag as in real use.
     */
    private static void drop(View target, ClipData clip) {
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setClipDescription(clip.getDescription()).setClipData(clip).build());
        }
    }

    /** Drops a choice on each target, on the first `wrongs` targets a wrong one. */
    private RelateActivity relate(Quest q, int wrongs) {
        RelateActivity a = start(RelateActivity.class, q);
        shadowOf(Looper.getMainLooper()).idle();
        // A quest with no other data relates place names. Otherwise the layout has an extra child
        // 0 that is not a target, so targets start at index 1.
        boolean names = q.getOtherData().isEmpty();
        ViewGroup g = (ViewGroup) a.findViewById(names ? R.id.drop_place_name_layout : R.id.drop_layout);
        int first = names ? 0 : 1;
        assertEquals(first + 3, g.getChildCount());
        for (int i = 0; i < 3; i++) {
            View target = g.getChildAt(first + i);
            // A wrong drop uses the next target's tag: (i + 1) % 3 maps 0 to 1, 1 to 2 and 2 to 0.
            // With wrongs 1, target 0 gets target 1's data, and targets 1 and 2 get their own.
            String data = (String) g.getChildAt(first + (i < wrongs ? (i + 1) % 3 : i)).getTag();
            drop(target, ClipData.newPlainText("drag", data));
            // Checked after the first drop, which is wrong in every use here, so the rating is
            // already down to status 2.
            if (i == 0) assertEquals(R.drawable.rating_status_2, rating(a));
        }
        return a;
    }

    /**
     * Loads all quests of a place and returns the one with the given id. A failure callback adds
     * nothing to the list.
     */
    private Quest quest(int placeId, int questId) {
        final List<Quest> got = new ArrayList<>();
        APIManager.getQuest(app, placeId, new APIManager.QuestCallback() {
            public void success(List<Quest> quests) { got.addAll(quests); }
            public void failure(APIError e) { }
        });
        waitFor(() -> !got.isEmpty());
        for (Quest q : got) if (q.getQuestId() == questId) return q;
        throw new AssertionError("no quest " + questId);
    }

    private <T extends Activity> T start(Class<T> c, Quest q) {
        // setup() takes the activity through create, start and resume with the quest as its
        // "quest" extra.
        return Robolectric.buildActivity(c, new Intent(app, c).putExtra("quest", q)).setup().get();
    }

    /**
     * Returns the first view among ids whose tag equals answer when right is true, or differs from
     * it when false; throws if none matches.
     */
    private static View choice(Activity a, String answer, boolean right, int... ids) {
        for (int id : ids) {
            View v = a.findViewById(id);
            if (answer.equals(v.getTag()) == right) return v;
        }
        throw new AssertionError();
    }

    private static int rating(ActionBarActivity a) {
        View image = a.getSupportActionBar().getCustomView().findViewById(R.id.rating_image);
        // The resource id the rating drawable was created from tells which status is shown.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static void win(Activity a, int points) {
        ok("You win!", "You earned " + points + " points.");
        // The activity must finish itself once OK is pressed.
        waitFor(a::isFinishing);
    }

    private static void gameOver(Activity a) {
        ok("Game over", "You have no chance left.");
        waitFor(a::isFinishing);
    }

    /** Waits for the dialog titled so, checks its message, presses OK. */
    private static void ok(final String title, String message) {
        // Matched by title, since an earlier dialog, such as the win before a place-completed one,
        // can remain the latest until the next is shown.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(d).getMessage()));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted, such as a following dialog or the activity's finish.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
