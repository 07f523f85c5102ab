/*
 * Runs a picture quiz: twelve image buttons cover the question image, each click hides one piece,
 * and five choice buttons submit an answer checked against the base activity's answer. At most six
 * pieces can be removed, and removing more pieces lowers the remaining chances, which become the
 * points on a win. Choosing is refused until a piece is gone. A correct answer hides every piece
 * and, after a two-second Timer, calls winAndUpdateQuest with the remaining chances, while a wrong
 * answer calls gameOver. The timer field marks a pending win, blocks later choices and is
 * cancelled on destroy.
 */
package com.soltarel.sukgame.activities.quests;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.helpers.ImageHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class JigsawActivity extends QuestBaseActivity implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = "JigsawActivity";

    private TextView mQuestionText;
    private ImageView mQuestionImage;

    private List<ImageButton> mJigsawButtons;
    private List<Button> mChoiceButtons;

    /**
     * Number of pieces removed so far, from 0 to 6; it also sets the chance cost.
     */
    private int openPieces = 0;
    /**
     * Non-null once a correct answer has scheduled the win; onClick uses this to ignore later
     * choices.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jigsaw);

        mQuestionText = (TextView) findViewById(R.id.question_text);
        mQuestionImage = (ImageView) findViewById(R.id.question_image);

        mJigsawButtons = Arrays.asList(
                (ImageButton) findViewById(R.id.jigsaw1),
                (ImageButton) findViewById(R.id.jigsaw2),
                (ImageButton) findViewById(R.id.jigsaw3),
                (ImageButton) findViewById(R.id.jigsaw4),
                (ImageButton) findViewById(R.id.jigsaw5),
                (ImageButton) findViewById(R.id.jigsaw6),
                (ImageButton) findViewById(R.id.jigsaw7),
                (ImageButton) findViewById(R.id.jigsaw8),
                (ImageButton) findViewById(R.id.jigsaw9),
                (ImageButton) findViewById(R.id.jigsaw10),
                (ImageButton) findViewById(R.id.jigsaw11),
                (ImageButton) findViewById(R.id.jigsaw12)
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

        super.prepareChoiceView(mChoiceButtons);

        // The quest field comes from QuestBaseActivity and must already be set when super.onCreate
        // returns.
        mQuestionText.setText(quest.getQuestionText());
        mQuestionImage.setImageDrawable(ImageHelper.getJpgDrawable(quest.getQuestionImage()));

        for (ImageButton b : mJigsawButtons) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chances are set from the count before it is incremented, so pieces 1 and 2
                    // leave MAXIMUM_CHANCE, pieces 3 and 4 leave one less, and pieces 5 and 6
                    // leave two less. After six, clicks on the remaining pieces do nothing.
                    if (openPieces < 6) {
                        JigsawActivity.super.setRemainChances(MAXIMUM_CHANCE - (openPieces / 2));
                        // The base class is notified so it can show the new chance count.
                        JigsawActivity.super.notifyRemainChancesChanged();
                        ++openPieces;
                        v.setVisibility(View.INVISIBLE);
                        // Each piece can be removed only once, because a hidden piece loses its
                        // listener.
                        v.setOnClickListener(null);
                    }
                }
            });
        }
        Toast.makeText(this, R.string.please_open_some_piece_of_jigsaw, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Tracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Jigsaw");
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


    @Override
    public void onClick(View v) {
        if (timer != null) {
            return;
        }
        // An answer is accepted only after at least one piece has been removed.
        if(openPieces == 0) {
            Toast.makeText(this, getString(R.string.please_open_some_piece_of_jigsaw), Toast.LENGTH_LONG).show();
            return;
        }

        boolean correctAnswer = super.getAnswer().equals(v.getTag());
        if (correctAnswer) {
            // Hides every piece, so the whole picture is shown while the win is delayed.
            for (final ImageButton b : mJigsawButtons) {
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        b.setVisibility(ImageView.INVISIBLE);
                    }
                });
            }

            // The task runs on the Timer's thread, so the win call is posted back to the UI
            // thread.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    JigsawActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Points are the chances left by the piece count, from MAXIMUM_CHANCE
                            // down to MAXIMUM_CHANCE minus 2.
                            int points = JigsawActivity.super.getRemainChances();
                            JigsawActivity.super.winAndUpdateQuest(points, false);
                        }
                    });
                }
            }, 2000L);

        } else {
            super.gameOver();
        }
    }

}
