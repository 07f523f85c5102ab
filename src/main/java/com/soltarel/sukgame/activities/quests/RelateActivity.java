/*
 * Runs a drag-and-drop matching quest: shuffled choice images are dragged onto drop targets, and
 * each target holds the choice at its own index in the unshuffled list. When otherData is empty,
 * the targets are rows named by the comma-separated description; otherwise they are small image
 * targets placed over the question image at "x/y" points taken from otherData. The first touch on
 * a choice starts a drag with the default shadow and swaps in ChoiceTouchListener for later
 * touches. Every target shares one ChoiceDragEventListener type that compares the dropped tag with
 * its own tag. The shared points and dropCounts fields track wrong drops and unfilled targets
 * until the last drop decides a win or a game over.
 */
package com.soltarel.sukgame.activities.quests;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.helpers.DimensionHelper;
import com.soltarel.sukgame.helpers.ImageHelper;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.view.SquareImageButton;

import java.util.Arrays;
import java.util.List;

public class RelateActivity extends QuestBaseActivity 
{
	private static final String TAG = "RelateActivity";
	private Quest quest;
	/**
	 * Starts at the maximum and loses one per wrong drop; the award is capped back to
	 * MAXIMUM_POINTS at the end.
	 */
	private int points = MAXIMUM_POINTS;
	private TextView mQuestionText;
	private ImageView mQuestionImage;
	private FrameLayout mQuestionLayout;
	private LinearLayout mPlaceNameDropLayout;
	private List<SquareImageButton> mChoiceImageButtons;
	/**
	 * Unshuffled order: the entry at index i is the correct answer for target i.
	 */
	private List<String> originalChoices;
	private List<String> randomChoices;
	private List<String> placeNames;
	/**
	 * One [x, y] pair per image target, already doubled from the values in otherData.
	 */
	private int[][] locationCoordinates;
	/**
	 * Number of targets not yet filled; when it reaches zero the quest is finished.
	 */
	private int dropCounts;			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relate);
		
		mQuestionText = (TextView) findViewById(R.id.question_text);
		mQuestionImage = (ImageView) findViewById(R.id.question_image);
		mQuestionLayout = (FrameLayout) findViewById(R.id.drop_layout);
		mPlaceNameDropLayout = (LinearLayout) findViewById(R.id.drop_place_name_layout);
		
		mChoiceImageButtons = Arrays.asList(
				(SquareImageButton) findViewById(R.id.choice_image_1),
				(SquareImageButton) findViewById(R.id.choice_image_2),
				(SquareImageButton) findViewById(R.id.choice_image_3),
				(SquareImageButton) findViewById(R.id.choice_image_4),
				(SquareImageButton) findViewById(R.id.choice_image_5),
				(SquareImageButton) findViewById(R.id.choice_image_6));
		
		Toast.makeText(this, R.string.long_press_to_drag_image_choice, Toast.LENGTH_LONG).show();
		
		if(getIntent() == null)
		{
			Toast.makeText(this, "No data", Toast.LENGTH_SHORT).show();
			finish();
		}
		
		else
		{
			quest = super.getQuest();
			originalChoices = quest.getChoiceImageList();
			randomChoices = quest.getRandomChoiceImageList();
			
			// Buttons are filled in shuffled order, so randomChoices can have at most six entries,
			// the size of the button list.
			for(int i=0; i<randomChoices.size(); i++)
			{
				SquareImageButton squareImageButton = mChoiceImageButtons.get(i);
				String choice = randomChoices.get(i);
				squareImageButton.setImageDrawable(ImageHelper.getJpgDrawable(choice));
				squareImageButton.setTag(choice);
				// The first touch starts a drag with the default shadow and installs
				// ChoiceTouchListener, which uses the half-size grey shadow for later touches;
				// returning false leaves the event unconsumed.
				squareImageButton.setOnTouchListener(new View.OnTouchListener() 
				{
					@Override
					public boolean onTouch(View v, MotionEvent event) 
					{
						String viewTag = (String) v.getTag();
						// The clip text carries the choice tag, and the drop handler reads it back
						// to compare with the target's tag.
						ClipData dragData = ClipData.newPlainText("drag", viewTag);
						View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
						v.startDrag(dragData,  // ClipData
		                        shadowBuilder,  // View.DragShadowBuilder
		                        v,   // Objects being dragged, in case the recipient wants them
		                        0            // Flags; not currently used
		                		);
						v.setOnTouchListener(new ChoiceTouchListener());
						v.setLongClickable(false);
						v.setAlpha(0.5f);
						return false;
					}
				});
			}
			
			mQuestionText.setText(quest.getQuestionText());
			
			if(quest.getOtherData().equals(""))
			{
				// For example, the description "A,B,C" makes three targets tagged with
				// originalChoices 0 to 2, so originalChoices needs at least as many entries as
				// there are names.
				placeNames = Arrays.asList(quest.getDescription().split(","));
				dropCounts = placeNames.size();
				prepareDropToPlaceNames();
			}
			else
			{
				locationCoordinates = new int[quest.getOtherData().split(",").length][2];
				
				String[] locations = quest.getOtherData().split(",");
				
				for(int i = 0; i < locations.length; i++)
				{
					String[] coordinates = locations[i].split("/");
					// Each entry must hold "x/y" integers; for example, "30/45" becomes (60, 90)
					// before screen scaling, and a non-integer makes parseInt throw
					// NumberFormatException.
					locationCoordinates[i][0] = Integer.parseInt(coordinates[0]) * 2;
					locationCoordinates[i][1] = Integer.parseInt(coordinates[1]) * 2;
				}
				
				dropCounts = locationCoordinates.length;
				
				prepareDropToPlaceImages();
			}
		}
	}
	
	private void prepareDropToPlaceNames()
	{
		// Place-name mode has no image targets, so the frame over the question image is hidden.
		mQuestionLayout.setVisibility(View.GONE);
		
		for(int i=0; i<placeNames.size(); i++)
		{
			String placeName = placeNames.get(i);
			View placeDropView = LayoutInflater.from(this).inflate(R.layout.item_relate_choice, null);
			TextView placeText = (TextView) placeDropView.findViewById(R.id.place_text);
			placeText.setText(placeName);
			placeDropView.setTag(originalChoices.get(i));
			placeDropView.setOnDragListener(new ChoiceDragEventListener());
			mPlaceNameDropLayout.addView(placeDropView);
		}
	}
	
	private void prepareDropToPlaceImages()
	{
		mQuestionImage.setBackground(quest.getQuestionImageDrawable());
		final int TARGET_IMAGE_SIZE = DimensionHelper.dpToPx(40);
		
		// The frame's width is only known after layout, so targets are placed in a global layout
		// callback; it removes itself after the first run so that the targets are added only once.
		mQuestionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{	
			@Override
			public void onGlobalLayout() 
			{
				double imageWidth = DimensionHelper.dpToPx(quest.getQuestionImageDrawable().getIntrinsicWidth());
				double actualWidthOnScreen = mQuestionLayout.getWidth();
				// Converts image coordinates to screen coordinates; for example, a converted image
				// width of 400 in an 800-pixel-wide frame gives a ratio of 2, so the point (60,
				// 90) becomes margins (120, 180).
				double ratio = actualWidthOnScreen / imageWidth;
				
				for(int i = 0; i < locationCoordinates.length; i++)
				{
					int x = (int) (locationCoordinates[i][0] * ratio);
					int y = (int) (locationCoordinates[i][1] * ratio);
					ImageView targetImage = new ImageView(RelateActivity.this);
					targetImage.setTag(originalChoices.get(i));
					FrameLayout.LayoutParams targetParams = new FrameLayout.LayoutParams(TARGET_IMAGE_SIZE, TARGET_IMAGE_SIZE);
					// The margins position each target's top-left corner, not its centre.
					targetParams.setMargins(x, y, 0, 0);
					targetImage.setLayoutParams(targetParams);
					targetImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					// A semi-transparent background is needed because the drag listener tints and
					// clears the background, not the image.
					targetImage.setBackgroundColor(Color.parseColor("#8CFFFFFF"));
					targetImage.setOnDragListener(new ChoiceDragEventListener());
					mQuestionLayout.addView(targetImage);
				}
				mQuestionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	
	@Override
    public void onStart() 
	{
        super.onStart();
        Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", "Relate");
		tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() 
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
	
	/**
	 * Handles touches after the first drag: every ACTION_DOWN starts a new drag and disables the
	 * view, and only that action is consumed.
	 */
	class ChoiceTouchListener implements View.OnTouchListener 
    {
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
            boolean consumed = false;

            int motion = event.getAction();

            // If the motion is a "push" (finger pressed down on touch screen)
            if (motion == MotionEvent.ACTION_DOWN) 
            {
                // Start a drag with a half-sized grey shadow, then disable the view
                v.startDrag(ClipData.newPlainText("taget", (String) v.getTag()), new ChoiceDragShadowBuilder(v),
                        v, 0);

                v.setEnabled(false);

                consumed = true;
            }
            return consumed;
        }
    }
	
	class ChoiceDragShadowBuilder extends View.DragShadowBuilder 
    {
        private int width;
        private int height;

		private Drawable shadow = new ColorDrawable(Color.LTGRAY);

        // Constructor
        public ChoiceDragShadowBuilder(View v) 
        {
            super(v);
        }

        // Define shadow drawing
        @Override
        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) 
        {
            super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
            // The shadow is half the view's size and is held at its centre; for example, a 200x120
            // view gives a 100x60 shadow with its touch point at (50, 30).
            width = getView().getWidth() / 2;
            height = getView().getHeight() / 2;
            shadow.setBounds(0, 0, width, height);
            shadowSize.set(width, height);
            shadowTouchPoint.set(width / 2, height / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) 
        {
            super.onDrawShadow(canvas);
            shadow.draw(canvas);

        }
    }
	
	/**
	 * Attached to every drop target; it tints the target while a plain-text drag is in progress
	 * and scores each drop.
	 */
	class ChoiceDragEventListener implements View.OnDragListener 
	{
		
		@Override
		public boolean onDrag(View v, DragEvent event) 
		{
			final int action = event.getAction();
			ImageView targetView;
			
			// In coordinate mode the target is itself the ImageView; in place-name mode the image
			// is the drop_image child of the inflated row.
			if(!quest.getOtherData().equals(""))
			{
				targetView = (ImageView) v;
			}
			else
			{
				targetView = (ImageView) v.findViewById(R.id.drop_image);
			}
			
			boolean consumed;
			
			switch (action) 
			{
			case DragEvent.ACTION_DRAG_STARTED:

				if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) 
				{
					// Set background colour
					targetView.getBackground().setColorFilter(Color.parseColor("#4CAF50"), PorterDuff.Mode.MULTIPLY);
					// For immediate feedback, re-draw view with changes
					targetView.invalidate();

                    // Return true to receive further event messages
                    consumed = true;
				} 
				else 
				{
					// Return false to stop messages until next ACTION_DRAG_STARTED
					consumed = false;
				}
                break;
                
			case DragEvent.ACTION_DRAG_LOCATION:
				consumed = true;
                break;
                
			case DragEvent.ACTION_DRAG_ENTERED:
				targetView.invalidate();
                
                consumed = true;
                break;
                
			case DragEvent.ACTION_DRAG_EXITED:
				targetView.invalidate();
				consumed = true;

                break;

			case DragEvent.ACTION_DROP:

                // Get the dropped choice and compare it with the target's answer tag
				
                ClipData.Item item = event.getClipData().getItemAt(0);
                String dragData = item.getText().toString();
				// The target's tag was set from originalChoices at its index, so this is the
				// correct choice for this target.
				String answer = (String) v.getTag();

                Log.i(TAG, "Drop: " + dragData + ", Answer: " + answer);
				
				// A wrong drop costs a point and a chance; a correct drop changes neither.
				if(!dragData.equals(answer))
				{
					points--;
					decreaseRemainChances();
				}
				// Every drop fills one target, whether it is right or wrong.
				dropCounts--;
				
				if(dropCounts == 0)
				{
					int choiceCount;
					if(!quest.getOtherData().equals(""))
					{
						choiceCount = quest.getOtherData().split(",").length;
					}
					else
					{
						choiceCount = quest.getQuestionImage().split(",").length;
					}
					// The game is lost when every drop used a chance, for example four targets
					// with four chances used, or when the points have run out.
					int usedChances = MAXIMUM_CHANCE - getRemainChances();
					boolean allDropsWrong = (choiceCount == usedChances);
					if(points <= 0 || allDropsWrong)
					{
						gameOver();
					}
					else
					{
						// The result is capped so the award never exceeds MAXIMUM_POINTS.
						winAndUpdateQuest(points > MAXIMUM_POINTS ? MAXIMUM_POINTS : points, false);
					}
				}
				
				// The dropped image is shown on the target even after the final drop has already
				// called winAndUpdateQuest or gameOver.
				targetView.setImageDrawable(ImageHelper.getJpgDrawable(dragData));
				// A filled target takes no more drops
				v.setOnDragListener(null);

                // Turn off color filter
                targetView.getBackground().clearColorFilter();

                // Invalidate view to force visual update
                targetView.invalidate();

                consumed = true;

                break;

			case DragEvent.ACTION_DRAG_ENDED:

                // Every listener that returned true on ACTION_DRAG_STARTED receives this event, so
                // every tinted target clears its tint here.
                targetView.getBackground().clearColorFilter();

                // Invalidate to show the cleared color filter
                targetView.invalidate();

                if (event.getResult()) {
                    Log.i(TAG, "The drop was handled.");

                }
                else 
				{
					Log.i(TAG, "The drop didn't work.");
                }

                consumed = true;

                break;

			default:

                Log.e("DragDrop Example", "Unknown action type received by OnDragListener.");

                // Returning false for an unexpected action leaves it unhandled.
                consumed = false;

                break;
			}
			return consumed;
		}
	}
}
