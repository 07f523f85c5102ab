/*
 * Photograph quest screen that shows the quest's question text and image, plus a button that opens
 * the device camera through an image-capture intent. When the camera returns a successful result
 * that carries data, the quest is won with its full points through the base class.
 */
package com.soltarel.sukgame.activities.quests;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.R;

/**
 * Photograph quest: take a photo of the place with the camera to win
 */
public class PhotographActivity extends QuestBaseActivity {

	/**
	 * Request code that ties the camera's result back to this screen in onActivityResult.
	 */
	private static final int REQUEST_TAKE_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photograph);

		((TextView) findViewById(R.id.question_text)).setText(quest.getQuestionText());
		((ImageView) findViewById(R.id.question_image)).setImageDrawable(quest.getQuestionImageDrawable());

		findViewById(R.id.take_photo_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The photo itself is not examined. A cancelled capture returns RESULT_CANCELED and wins
		// nothing, and a successful result with null data is also ignored.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && data != null) {
			winAndUpdateQuest(quest.getQuestPoints(), false);
		}
	}
}
