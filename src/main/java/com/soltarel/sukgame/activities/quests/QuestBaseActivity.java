package com.soltarel.sukgame.activities.quests;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.helpers.ImageHelper;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.models.Quest.ChoiceType;
import com.soltarel.sukgame.view.SquareImageButton;
import com.soltarel.sukgame.view.SquareImageView;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.List;

/**
 * Base of all Quest activity
 * <br>
 * Provide 3 lives (3 chances), calculate points and notify
 * <br>
 * Shuffling and randomising will be done on <code>prepareChoiceView</code> method.
 * <br>
 * Implement <code>OnAnswerQuestionListener</code> to receive selected choice 
 * on <code>OnAnswerQuestionListener.onChoiceClickListener</code> method.<br>
 * 
 * After validating the answer, call <code>notifyChoicesSetChanged</code> if need.<br>
 * 
 * If user know the answer for sure, call <code>winAndUpdateQuest</code>. It will decide whether 
 * to show trophy or not and update the data before closing the activity.<br>
 * 
 * If the ChoiceView is properly initialised, use <code>getAnswer</code> method to get the right 
 * answer for validation.<br>
 * 
 * Call <code>decreaseRemainChances</code> to take one chance away and update the rating.<br>
 * 
 * For coder who want to use the remain lives to proceed different conditions,
 * <code>getRemainChances</code> and <code>setRemainChances</code> can be used.<br>
 * 
 */
public class QuestBaseActivity extends ActionBarActivity {
	private static final String TAG = "QuestBaseActivity";
	
	protected static final int MAXIMUM_CHANCE = 3;
	protected static final int MAXIMUM_POINTS = 3;
	
	private TextView mTitleActionBarText;
	private ImageView mRatingActionBarImage;
	
	protected Quest quest;
	private ChoiceAdapter choiceAdapter;
	private List<String> choices;
	private String answer;
	private OnAnswerQuestionListener listener;
	
	private int remainChances = MAXIMUM_CHANCE;
	
	protected RecyclerView mChoiceRecyclerList; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Everything below reads quest, so the "quest" parcelable extra is required.
		if(getIntent() == null)
			throw new RuntimeException("No data");
		
		quest = getIntent().getParcelableExtra("quest");

		try {
			// Subclasses receive choice clicks only by implementing OnAnswerQuestionListener. If
			// they don't, the cast fails, the stack trace is printed and listener stays null.
			listener = (OnAnswerQuestionListener) this;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View customActionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_quest_base, null);
		mTitleActionBarText = (TextView) customActionBarView.findViewById(R.id.title_text); 
		mRatingActionBarImage = (ImageView) customActionBarView.findViewById(R.id.rating_image);
		mTitleActionBarText.setText(quest.getName());
		
		getSupportActionBar().setCustomView(customActionBarView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button closes the quest without sending any points.
		if(item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Get Quest Data Object
	 * @return {@link com.soltarel.sukgame.models.Quest} Quest
	 */
	protected Quest getQuest() {
		return quest;
	}
	
	/**
	 * Get string of answer
	 * @return String
	 */
	protected String getAnswer() {
		return answer;
	}
	
	/**
	 * Pick a new random set of choices (call <code>notifyChoicesSetChanged</code> afterwards to show them)
	 */
	protected void randomNewChoices() {
		prepareQuestion();
	}
	
	/**
	 * Show the win dialog and update points to server
	 * @param points points earned, capped at MAXIMUM_POINTS
	 * @param isShared whether the result has been shared
	 */
	protected void winAndUpdateQuest(int points, final boolean isShared) {
		// Points above the cap are lowered, so 5 becomes 3. Values below the cap, including zero
		// or negatives, pass unchanged.
		if(points > MAXIMUM_POINTS)
			points = MAXIMUM_POINTS;
		
		// points is reassigned above, so a separate final copy is needed for the anonymous
		// callbacks.
		final int finalPoints = points;
		BaseDialog.win(this, points, new BaseDialog.OnBaseDialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog) {
				// Indeterminate and not cancelable, so the user cannot leave while the update is
				// in flight.
				final ProgressDialog progressDialog = ProgressDialog.show(QuestBaseActivity.this, null, getString(R.string.updating), true, false);
				// Sends the play count already incremented by one, and the shared flag as 1 or 0.
				APIManager.getUpdateQuest(QuestBaseActivity.this, 
						quest.getQuestId(),
						quest.getPlaceId(),
						finalPoints,
						quest.getNumberOfPlay() + 1,
						isShared ? 1 : 0,
						new APIManager.UpdateQuestCallback() {
					@Override
					public void success(boolean oldPassed, boolean passed, int completedArea, int prize) {
						progressDialog.dismiss();
						// The trophy dialog shows only when this update turns the quest from not
						// passed to passed. The activity then finishes after that dialog is
						// dismissed.
						if(passed && !oldPassed) {
							Log.d(TAG, "New trophy achieved");
							BaseDialog.completedPlaceTrophy(QuestBaseActivity.this, Place.getImageDrawableForPlaceId(quest.getPlaceId()), prize, new BaseDialog.OnBaseDialogClickListener() {
								@Override
								public void onClick(DialogInterface dialog) {
									QuestBaseActivity.this.finish();
								}
							}).show();
						} else {
							QuestBaseActivity.this.finish();
						}
					}
					@Override
					public void failure(APIError error) {
						// On failure the reason is toasted and the activity still finishes. The
						// update is not retried.
						progressDialog.dismiss();
						error.printStackTrace();
						Toast.makeText(QuestBaseActivity.this, error.getLocalizedFailureReasonError(), Toast.LENGTH_SHORT).show();
						QuestBaseActivity.this.finish();
					}
				});
			}
		}).show();
	}
	
	protected void gameOver() {
		BaseDialog.gameOver(this, new BaseDialog.OnBaseDialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog) {
				QuestBaseActivity.this.finish();
			}
		}).show();
	}
	
	/**
	 * Notify the set of choices changed (used for user input)
	 */
	protected void notifyChoicesSetChanged() {
		choiceAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Does not refresh the rating image; call notifyRemainChancesChanged afterwards.
	 */
	protected void setRemainChances(int chances) {
		this.remainChances = chances;
	}
	
	protected void notifyRemainChancesChanged() {
		// Only 1 to 3 have their own image. Zero, negative or larger values all show
		// rating_status_0.
		switch(remainChances) {
			case 1: 
				mRatingActionBarImage.setImageResource(R.drawable.rating_status_1);
				break;
			case 2:
				mRatingActionBarImage.setImageResource(R.drawable.rating_status_2);
				break;
			case 3:
				mRatingActionBarImage.setImageResource(R.drawable.rating_status_3);
				break;
			default:
				mRatingActionBarImage.setImageResource(R.drawable.rating_status_0);
				break;
		}
	}
	
	protected void decreaseRemainChances() {
		// There is no lower bound, so repeated calls go below zero and the image stays at status
		// 0.
		this.remainChances --;
		notifyRemainChancesChanged();
	}
	
	protected int getRemainChances() {
		return this.remainChances;
	}
	
	/**
	 * Pass a <code>View</code> that used to show choice of user input here
	 * @param choiceRecyclerView list that shows the choices
	 */
	protected void prepareChoiceView(RecyclerView choiceRecyclerView) {
		this.mChoiceRecyclerList = choiceRecyclerView;
		this.mChoiceRecyclerList.setHasFixedSize(true);
		
		// Text choices use a single-column list and image choices a two-column grid.
		if(quest.getChoiceType() == Quest.ChoiceType.TextChoice)
			this.mChoiceRecyclerList.setLayoutManager(new LinearLayoutManager(this));
		else
			this.mChoiceRecyclerList.setLayoutManager(new GridLayoutManager(this, 2));
		
		choiceAdapter = new ChoiceAdapter();
		this.mChoiceRecyclerList.setAdapter(choiceAdapter);
		
		// Choices are filled after the adapter is attached. getItemCount returns 0 while choices
		// is still null.
		prepareQuestion();
	}
	
	/**
	 * Pass a <code>View</code> that used to show choice of user input here
	 * @param choiceButtons buttons that show the choices
	 */
	protected void prepareChoiceView(List<?> choiceButtons) {
		// choiceButtons must hold at least as many views as there are choices. Each must be a
		// Button for text quests or a SquareImageButton for image quests, or the cast fails. This
		// variant creates no adapter, so notifyChoicesSetChanged does not apply here.
		if(quest.getChoiceType() == ChoiceType.TextChoice) {
			// Prepare Answer and Choices
			answer = quest.getTextAnswer();
			choices = quest.getRandomTextChoices();
			
			// Show choices
			for(int i = 0; i < choices.size(); i++) {
				String choice = choices.get(i);
				Button choiceButton = (Button) choiceButtons.get(i);
				choiceButton.setText(choice);
				// The tag carries the choice string so the caller's own click handling can read
				// it.
				choiceButton.setTag(choice);
			}
		} else {
			// Prepare Answer and Choices
			answer = quest.getImageAnswer();
			choices = quest.getRandomImageChoices();
			
			// Show choices
			for(int i = 0; i < choices.size(); i++) {
				String imageChoice = choices.get(i);
				SquareImageButton choiceImageButton = (SquareImageButton) choiceButtons.get(i);
				choiceImageButton.setImageDrawable(ImageHelper.getJpgDrawable(imageChoice));
				choiceImageButton.setTag(imageChoice);
			}
		}
		// Hide the buttons left without a choice
		for(int i = choices.size(); i < choiceButtons.size(); i++) {
			((View) choiceButtons.get(i)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Prepare choices for quests
	 */
	private void prepareQuestion() {
		// Only refreshes answer and choices. The list is not redrawn until notifyChoicesSetChanged
		// is called.
		if(quest.getChoiceType() == ChoiceType.TextChoice) {
			answer = quest.getTextAnswer();
			choices = quest.getRandomTextChoices();
		} else {
			answer = quest.getImageAnswer();
			choices = quest.getRandomImageChoices();
		}
	}
	
	private boolean checkAnswer(String choiceSelected) {
		// choiceSelected must be non-null. A null answer makes every choice incorrect.
		return choiceSelected.equals(answer);
	}
	
	class ChoiceAdapter extends RecyclerView.Adapter {
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			RecyclerView.ViewHolder holder; 
			// The view type argument is ignored, and the holder class follows the quest's choice
			// type. This keeps the casts in onBindViewHolder consistent.
			if (quest.getChoiceType() == ChoiceType.TextChoice) {
				View choiceButtonView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_question_choice, viewGroup, false);
				holder = new TextChoiceViewHolder(choiceButtonView);
			} else {
				View choiceImageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_image_choice, viewGroup, false);
				holder = new ImageChoiceViewHolder(choiceImageView);
			}
			return holder;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if(quest.getChoiceType() == ChoiceType.TextChoice) {
				TextChoiceViewHolder h = (TextChoiceViewHolder) viewHolder;
				h.choiceButton.setText(choices.get(position));
			} else {
				ImageChoiceViewHolder h = (ImageChoiceViewHolder) viewHolder;
				h.choiceImage.setImageDrawable(ImageHelper.getJpgDrawable(choices.get(position)));
			}
		}

		@Override
		public int getItemCount() {
			// Null-safe so the list can lay out before prepareQuestion has run.
			return choices == null ? 0 : choices.size();
		}
		
		public class TextChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			private static final String TAG = "TextChoiceViewHolder";
			public Button choiceButton;
			public TextChoiceViewHolder(View v) {
				super(v);
				choiceButton = (Button) v.findViewById(R.id.choice_button);
				choiceButton.setOnClickListener(this);
			}
			@Override
			public void onClick(View v) {
				// The position is read at click time, so it matches the currently bound choice.
				String choiceSelected = choices.get(getPosition());
				listener.onChoiceClickListener(getPosition(), choiceSelected, checkAnswer(choiceSelected));
			}
		}
		
		public class ImageChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			private static final String TAG = "ImageChoiceViewHolder";
			public SquareImageView choiceImage;
			public ImageChoiceViewHolder(View itemView) {
				super(itemView);
				choiceImage = (SquareImageView) itemView.findViewById(R.id.choice_image);
				choiceImage.setOnClickListener(this);
			}
			@Override
			public void onClick(View v) {
				String choiceSelected = choices.get(getPosition());
				listener.onChoiceClickListener(getPosition(), choiceSelected, checkAnswer(choiceSelected));
			}
		}
	}
	
	public interface OnAnswerQuestionListener {
		void onChoiceClickListener(int position, String choiceSelected, boolean correct);
	}
}
