/*
 * Runs a hint quiz with four hint buttons and five choice buttons; each hint button shows one
 * entry from the quest's getRandomHinterList, and choices are checked against the base activity's
 * answer. Choices are refused until a hint is opened, and on Hinter-type quests each hint after
 * the first costs one remaining chance. A correct choice shows all hints and, two seconds later on
 * a Timer, passes the remaining chances as points to winAndUpdateQuest; a wrong choice calls
 * gameOver. The timer field also marks a pending win, so later choice clicks are ignored, and
 * onDestroy cancels it.
 */
package com.soltarel.sukgame.activities.quests;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.models.Quest;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HinterActivity extends QuestBaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "HinterActivity";

    private TextView mQuestionText;

    private List<Button> mHinterButtons;
    private List<Button> mChoiceButtons;

    /**
     * Hint texts by position: hint button i shows entry i, so the list needs at least four entries
     * for the full reveal after a correct answer.
     */
    private List<String> mRandomHinters;
    /**
     * Counts hint-button clicks; it grows even on a click that no longer shows a hint.
     */
    private int openedHints = 0;
    private boolean choicesEnable = false;
    /**
     * Null until a correct answer. Once set, onClick returns at once, so a second choice cannot
     * trigger another win or a gameOver.
     */
    private Timer timer;

    private Quest quest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hinter);

        // Must run before prepareHinterView and before reading mRandomHinters, since both read
        // this quest.
        quest = getQuest();

        mQuestionText = (TextView) findViewById(R.id.question_text);

        mHinterButtons = Arrays.asList(
                (Button) findViewById(R.id.hint_1_button),
                (Button) findViewById(R.id.hint_2_button),
                (Button) findViewById(R.id.hint_3_button),
                (Button) findViewById(R.id.hint_4_button)
        );

        mChoiceButtons = Arrays.asList(
                (Button) findViewById(R.id.choice_button_1),
                (Button) findViewById(R.id.choice_button_2),
                (Button) findViewById(R.id.choice_button_3),
                (Button) findViewById(R.id.choice_button_4),
                (Button) findViewById(R.id.choice_button_5)
        );
        for (Button b : mChoiceButtons) {
            b.setOnClickListener(this);
        }

        mRandomHinters = quest.getRandomHinterList();

        prepareHinterView();
        super.prepareChoiceView(mChoiceButtons);
        Toast.makeText(this, R.string.please_open_some_hint, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Hinter");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Stop the analytics tracking
     */
    @Override
    public void onStop() {
        super.onStop();
        // This call will stop measurement  for this activity.
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Prepare hinter view, set text and set on click listener for hinter
     * button
     */
    private void prepareHinterView() {
        mQuestionText.setText(quest.getQuestionText());

        for (int i = 0; i < mHinterButtons.size(); i++) {
            final Button hintButton = mHinterButtons.get(i);
            // Buttons start labelled 1 to 4; the label is replaced by the hint text when opened.
            hintButton.setText(String.format("%d", i+1));
            final int finalI = i;
            hintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openedHints++;

                    if(openedHints > 0) {
                        choicesEnable = true;
                    }

                    // Only the first three opens show a hint. A fourth click raises the count but
                    // changes nothing, and that button keeps its listener.
                    if (openedHints <= 3) {
                        hintButton.setText(mRandomHinters.get(finalI));
                        // Removing the listener keeps an opened button from being counted twice.
                        hintButton.setOnClickListener(null);
                        if (quest.getQuestType() == Quest.QuestType.Hinter) {
                            // The first hint is free. For example, opening three hints on a Hinter
                            // quest lowers the remaining chances twice; other quest types never
                            // lose chances here.
                            if (openedHints > 1)
                                HinterActivity.super.decreaseRemainChances();
                        }
                    }
                }
            });
        }
    }

    /**
     * User answer and handle the answer by check if user answered correctly
     */
    @Override
    public void onClick(View v) {
        if (timer != null) {
            return;
        }
        if(choicesEnable) {
            // The clicked button's tag is compared with getAnswer(), so each choice button's tag
            // must hold its answer value.
            boolean correctAnswer = super.getAnswer().equals(v.getTag());

            if (correctAnswer) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills every hint button, even unopened ones, and removes their listeners
                        // so no hint can change chances after the win.
                        for (int i = 0; i < mHinterButtons.size(); i++) {
                            mHinterButtons.get(i).setText(mRandomHinters.get(i));
                            mHinterButtons.get(i).setOnClickListener(null);
                        }
                    }
                });

                // The two-second delay lets the player see the revealed hints. The task runs on
                // the Timer's thread, so the win is posted back to the UI thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        HinterActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Points equal the chances left at the time of the win, after any
                                // hint costs.
                                int points = HinterActivity.super.getRemainChances();
                                HinterActivity.super.winAndUpdateQuest(points, false);
                            }
                        });
                    }
                }, 2000L);

            } else {
                super.gameOver();
            }
        }else{
            Toast.makeText(this, R.string.please_open_some_hint, Toast.LENGTH_SHORT).show();
        }
    }

}
