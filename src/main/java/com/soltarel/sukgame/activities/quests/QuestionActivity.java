/*
 * Runs one multiple-choice quest question whose choices are either text buttons or image buttons.
 * onCreate binds five text buttons and four image buttons, all using this activity as their click
 * listener, then loads the quest and fills the question area before showing the choices. Only the
 * choice layout that matches the quest's choice type stays visible. A click passes the view's
 * String tag to checkAnswer, which compares it with the base class's answer. A correct answer
 * awards quest points reduced by chances already used; a wrong one ends the game on the last
 * chance, or else uses up a chance, reshuffles and redraws the choices.
 */
package com.soltarel.sukgame.activities.quests;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.view.SquareImageButton;

import java.util.Arrays;
import java.util.List;

public class QuestionActivity extends QuestBaseActivity implements View.OnClickListener 
{
	private TextView mQuestionText;
	private TextView mStoryText;
	private ImageView mQuestionImage;
	private GridLayout mTextChoiceLayout;
	private LinearLayout mImageChoiceLayout;
	private List<Button> mChoiceButtons;
	private List<SquareImageButton> mChoiceImageButtons;
	private Quest quest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		
		mQuestionText = (TextView) findViewById(R.id.question_text);
		mQuestionImage = (ImageView) findViewById(R.id.question_image);
		mTextChoiceLayout = (GridLayout) findViewById(R.id.text_choices_layout);
		
		// onClick casts each button's tag to String and checkAnswer calls equals on it, so every
		// button here needs a non-null String tag before it can be clicked.
		mChoiceButtons = Arrays.asList(
				(Button) findViewById(R.id.choice_button_1),
				(Button) findViewById(R.id.choice_button_2),
				(Button) findViewById(R.id.choice_button_3),
				(Button) findViewById(R.id.choice_button_4),
				(Button) findViewById(R.id.choice_button_5));
		
		for (Button button : mChoiceButtons) 
		{
			button.setOnClickListener(this);
		}
		
		mImageChoiceLayout = (LinearLayout) findViewById(R.id.image_choices_layout);
		
		mChoiceImageButtons = Arrays.asList(
				(SquareImageButton) findViewById(R.id.choice_image_1),
				(SquareImageButton) findViewById(R.id.choice_image_2), 
				(SquareImageButton) findViewById(R.id.choice_image_3), 
				(SquareImageButton) findViewById(R.id.choice_image_4));
		
		for (SquareImageButton imageButton : mChoiceImageButtons) 
		{
			imageButton.setOnClickListener(this);
		}
		
		mStoryText = (TextView) findViewById(R.id.story_text);
		
		// The quest must be loaded first because both prepare methods below read it.
		quest = getQuest();
		prepareQuestionView();
		prepareChoices();
	}
	
	private void prepareChoices()
	{
		// prepareChoices runs again after each wrong answer, so hiding the unused layout a second
		// time must do no harm.
		if(quest.getChoiceType() == Quest.ChoiceType.TextChoice)
		{
			super.prepareChoiceView(mChoiceButtons);
			mImageChoiceLayout.setVisibility(View.GONE);
		}
		else
		{
			super.prepareChoiceView(mChoiceImageButtons);
			mTextChoiceLayout.setVisibility(View.GONE);
		}
	}
	
	private void prepareQuestionView()
	{
		// With both question text and description, the question text goes into the story view, the
		// description into the question view, and the image is hidden. With only question text, it
		// goes into the question view. With no question text, both text views are hidden.
		if(!quest.getQuestionText().equals(""))
		{
			if(!quest.getDescription().equals(""))
			{
				mStoryText.setText(quest.getQuestionText());
				mStoryText.setVisibility(View.VISIBLE);
				mQuestionText.setText(quest.getDescription());
				mQuestionText.setVisibility(View.VISIBLE);
				mQuestionImage.setVisibility(View.GONE);
			}
			else
			{
				mQuestionText.setText(quest.getQuestionText());
				mQuestionText.setVisibility(View.VISIBLE);
				mStoryText.setVisibility(View.GONE);
			}
		}
		else
		{
			mQuestionText.setVisibility(View.GONE);
			mStoryText.setVisibility(View.GONE);
		}
		// The drawable is set even when the first branch above has hidden the image view.
		if(quest.getQuestionImageDrawable() != null)
		{
			mQuestionImage.setImageDrawable(quest.getQuestionImageDrawable());
		}
	}
	
	@Override
    public void onStart() 
	{
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", "Question");
		tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	@Override
	public void onClick(View v) 
	{
		checkAnswer((String) v.getTag());
	}
	
	private void checkAnswer(String selectedChoice)
	{
		if(selectedChoice.equals(super.getAnswer()))
		{
			// Each chance already used costs one point; for example, 10 quest points, a
			// MAXIMUM_CHANCE of 3 and 2 chances left gives 10 - (3 - 2) = 9.
			int points = quest.getQuestPoints() - (MAXIMUM_CHANCE - super.getRemainChances());
			super.winAndUpdateQuest(points, false);
		}
		else
		{
			// With exactly one chance left, a wrong answer ends the game and the count is not
			// decreased.
			if(super.getRemainChances() == 1)
			{
				super.gameOver();
			}
			else
			{
				// The order matters: use up a chance, draw new random choices, then re-render them
				// with the same text/image layout choice.
				super.decreaseRemainChances();
				super.randomNewChoices();
				prepareChoices();
			}
		}
	}
}
