/*
 * Checks under Robolectric that, after sign-in and a full activity launch, the drawer's first row
 * shows the player's name and e-mail, followed by the four menu entries, and that the content
 * frame starts on the quests fragment. The test first polls until the name has text, because it is
 * filled in after setup() returns.
 */
package com.soltarel.sukgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The start: a seed player signed in, MainActivity launched; its drawer shows what the server sent. */
public class StartTest extends ServerTestBase {

    @Test
    public void mainActivityDrawerShowsSignedInPlayerAndItems() {
        signInSomchai();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.left_drawer);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) drawer.getChildAt(0).findViewById(R.id.name_text);
                return name.getText().length() > 0;
            }
        });

        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // Row 0 is the header: its name_text is read and its email_text is appended in angle
            // brackets. Every later row is a menu entry read from item_text. Each row ends in a
            // newline, which the expected string relies on.
            TextView text = (TextView) drawer.getChildAt(i).findViewById(i == 0 ? R.id.name_text : R.id.item_text);
            shown.append(text.getText()).append(i == 0 ? " <" + ((TextView) drawer.getChildAt(0).findViewById(R.id.email_text)).getText() + ">" : "").append('\n');
        }
        System.out.print("SukGame started; drawer:\n" + shown);
        assertEquals("Somchai Jaidee <somchai@example.com>\nMe\nQuest\nRank\nHistory\n", shown.toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuestsFragment);
    }
}
