/*
 * Shows the quests of one place passed in the launching intent as a staggered grid, with a
 * full-width header card for the place followed by one tile per quest. Each resume reloads the
 * quests through APIManager into the list that the adapter also reads, so clearing and refilling
 * it changes what the grid shows. The fused location provider reports the device position, and
 * within 50 metres of the place the screen checks in once. Checking in unlocks the Relate and
 * Photograph quests and triggers a trophy request whose results are shown as a chain of dialogs,
 * one after another.
 */
package com.soltarel.sukgame.activities.quests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.soltarel.sukgame.BaseActivity;
import com.soltarel.sukgame.R;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.places.PlaceStoryActivity;
import com.soltarel.sukgame.helpers.ImageHelper;
import com.soltarel.sukgame.helpers.QuestHelper;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.models.Quest;
import com.soltarel.sukgame.models.Trophy;
import com.soltarel.sukgame.view.SquareImageView;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the connection callbacks of both the older GooglePlayServicesClient and
 * GoogleApiClient, which is why both onDisconnected and onConnectionSuspended appear further down.
 */
public class QuestSummaryActivity extends BaseActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "QuestsSummaryActivity";

    /**
     * Handed to the adapter by reference, so refreshQuestList must clear and refill this list in
     * place rather than assign a new one.
     */
    private List<Quest> quests = new ArrayList<Quest>();

    /**
     * Shows the quests of a place. When a place is set, adapter position 0 is the place header and
     * every quest moves one position down.
     */
    public static class QuestAdapter extends RecyclerView.Adapter {

        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder to choose
         * the layout to inflate.
         */
        private static final int PLACE_DETAIL_TYPE = 331;
        private static final int QUEST_TYPE = 332;

        /**
         * Request code used when a quest tile starts its quest activity for a result.
         */
        public static final int REQUEST_CODE = 364;

        private Context context;
        private List<Quest> questList;
        private Place place;
        /**
         * Subtitle shown on every locked tile. It can be null until the activity supplies one
         * through setLockMessage.
         */
        private String lockMessage;

        /**
         * Without a place there is no header, so adapter positions map directly to list indices.
         */
        public QuestAdapter(Context context, List<Quest> questList) {
            this.context = context;
            this.questList = questList;
        }

        public QuestAdapter(Context context, Place place, List<Quest> questList, String lockMessage) {
            this.context = context;
            this.place = place;
            this.questList = questList;
            this.lockMessage = lockMessage;
        }

        /**
         * Rebinds every visible tile, so locked tiles pick up the new text at once.
         */
        public void setLockMessage(String msg) {
            this.lockMessage = msg;
            notifyDataSetChanged();
        }

        public boolean hasPlace() {
            return place != null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == PLACE_DETAIL_TYPE) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_place_detail, parent, false);
                holder = new PlaceDetailViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.adapter_quest, parent, false);
                holder = new QuestViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PlaceDetailViewHolder && hasPlace()) {
                // Makes the header span all grid columns instead of taking one column of the
                // staggered layout.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
                final PlaceDetailViewHolder h = (PlaceDetailViewHolder) holder;
                h.placeName.setText(place.getName());
                h.placeStory.setText(place.getShortStory());
                h.placeImage.setImageDrawable(place.getPlaceImage());

                // Passes the whole place to the story screen as a parcelable extra.
                h.readButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PlaceStoryActivity.class);
                        intent.putExtra("place", place);
                        context.startActivity(intent);
                    }
                });

            } else {

                Quest quest = null;

                // Skips the header slot. For example, with a place and 3 quests, positions 1 to 3
                // read indices 0 to 2.
                if (hasPlace()) {
                    quest = questList.get(position - 1);
                } else {
                    quest = questList.get(position);
                }

                QuestViewHolder questViewHolder = (QuestViewHolder)holder;
                questViewHolder.questNameText.setText(quest.getName());
                // Builds the drawable name from the type id, so type id 2 looks up "questType2".
                questViewHolder.thumbImage.setImageDrawable(ImageHelper.getPngDrawable(
                        String.format("questType%d", quest.getQuestTypeID())));

                if (quest.getPassed() == 1) {
                    questViewHolder.statusImage.setImageResource(R.drawable.ic_check);
                } else {
                    questViewHolder.statusImage.setImageDrawable(null);
                }

                // A locked tile shows the overlay with the current lock message. An unlocked tile
                // hides it with INVISIBLE, which keeps its space in the layout.
                if (quest.isLock()) {
                    questViewHolder.lockLayout.setVisibility(View.VISIBLE);
                    questViewHolder.lockSubtitleText.setText(lockMessage);
                } else {
                    questViewHolder.lockLayout.setVisibility(View.INVISIBLE);
                    questViewHolder.itemView.setClickable(true);
                }

                questViewHolder.pointsImage.setImageDrawable(ImageHelper.getRatingStatus(quest.getPoints()));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0, and only when a place exists, gets the header type.
            return (position == 0 && hasPlace()) ? PLACE_DETAIL_TYPE : QUEST_TYPE;
        }

        @Override
        public int getItemCount() {
            // Returns 0 only when there is neither a list nor a place. With a place the count is
            // the quest count plus one for the header.
            if (questList == null && !hasPlace()) {
                return 0;
            } else if (hasPlace()) {
                return questList.size() + 1;
            } else {
                return questList.size();
            }

        }

        public class PlaceDetailViewHolder extends RecyclerView.ViewHolder {
            ImageView placeImage;
            TextView placeName;
            TextView placeStory;
            Button readButton;
            public PlaceDetailViewHolder(View itemView) {
                super(itemView);
                placeImage = (ImageView)itemView.findViewById(R.id.image);
                placeName = (TextView)itemView.findViewById(R.id.title_text);
                placeStory = (TextView)itemView.findViewById(R.id.short_description_text);
                readButton = (Button)itemView.findViewById(R.id.read_more_button);
            }
        }

        /**
         * Registers itself as the tile's click listener, then caches the child views so binding
         * does no further lookups.
         */
        public class QuestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView questNameText;
            public SquareImageView thumbImage;
            public ImageView statusImage;
            public ImageView pointsImage;
            public RelativeLayout lockLayout;
            public TextView lockTitleText;
            public TextView lockSubtitleText;

            public QuestViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                questNameText = (TextView)itemView.findViewById(R.id.quest_name_text);
                thumbImage = (SquareImageView) itemView.findViewById(R.id.thumb_image);
                statusImage = (ImageView)itemView.findViewById(R.id.status_image);
                pointsImage = (ImageView)itemView.findViewById(R.id.points_image);
                lockLayout = (RelativeLayout)itemView.findViewById(R.id.lock_layout);
                lockTitleText = (TextView)itemView.findViewById(R.id.lock_title_text);
                lockSubtitleText = (TextView)itemView.findViewById(R.id.lock_subtitle_text);
            }

            @Override
            public void onClick(View v) {
                Quest quest = null;
                // Uses the same header offset as onBindViewHolder to find the quest behind the
                // tapped tile.
                if (hasPlace()) {
                    quest = questList.get(getPosition() - 1);
                } else {
                    quest = questList.get(getPosition());
                }

                // A tapped locked tile has its clicks turned off and opens nothing.
                if (quest.isLock()) {
                    v.setClickable(false);
                } else {
                    // QuestHelper picks the activity class for the quest type. The context is cast
                    // to Activity, so this adapter must be built with an Activity for
                    // startActivityForResult to work.
                    Class questClass = QuestHelper.getQuestClass(quest.getQuestType());
                    Intent intent = new Intent(context, questClass);
                    intent.putExtra("quest", quest);
                    ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
                    v.setClickable(true);
                }
            }
        }
    }

    private TextView mPointsText;
    private TextView mPassedText;

    private RecyclerView mQuestRecycler;
    private QuestAdapter mQuestAdapter;
    private Place place;

    private List<Trophy> mNewTrophies;
    private boolean isCheckIn;

    /**
     * Starts true, so updates begin on the first connection unless a saved state says otherwise.
     */
    private boolean mRequestingLocationUpdates = true;
    private String lockMessage;
    /**
     * Distance from the place in metres, overwritten in updateDistance whenever a relevant quest
     * is locked.
     */
    private double farFromPlace = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_summary);

        if (getIntent() != null) {
            place = getIntent().getParcelableExtra("place");
        }

        mPointsText = (TextView)findViewById(R.id.points_text);
        mPassedText = (TextView)findViewById(R.id.passed_text);

        mQuestRecycler = (RecyclerView)findViewById(R.id.quests_recycler);
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        mQuestRecycler.setLayoutManager(new StaggeredGridLayoutManager(getResources().getInteger(R.integer.quest_columns), StaggeredGridLayoutManager.VERTICAL));
        mQuestRecycler.setItemAnimator(new DefaultItemAnimator());
        // lockMessage is still unset at this point, so locked tiles have no subtitle until a
        // location result or a connection failure supplies one.
        mQuestAdapter = new QuestAdapter(this, place, quests, lockMessage);
        mQuestRecycler.setAdapter(mQuestAdapter);
        mQuestRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.i(TAG, "Scrolling Y: "+dy);

            }
        });

        super.setActionBarTitle(place.getName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        isCheckIn = place.isCheckIn();
        // Saved location state is restored before the location request and client are built.
        // Connecting the client happens later, in onStart.
        updateValuesFromBundle(savedInstanceState);
        createLocationRequest();
        buildGoogleApiClient();
        checkGpsStatus();
    }

    /**
     * If the GPS provider is off, offers to open the system location settings. The cancel button
     * only closes the dialog, and no dialog appears when the location service is unavailable.
     */
    private void checkGpsStatus() {
        LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        if ( manager != null && !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            new MaterialDialog.Builder(this)
                    .title(R.string.gps_is_not_enable)
                    .content(R.string.please_open_gps_to_play_game)
                    .negativeText(R.string.cancel)
                    .positiveText(R.string.open_gps)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .show();
        }
    }

    /**
     * Asks for high-accuracy fixes every 10 seconds and accepts them as often as every 5 seconds.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Registers this activity for both connection success and failure. The client is not connected
     * here.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Removing updates is only attempted while connected, since onPause can run before the client
     * ever connects.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    /**
     * Restores only the keys that were actually saved, then refreshes the totals. The quest list
     * is still empty at that moment, so both counts show zero.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
            }

            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
            updateUI();
        }
    }

    private static String REQUESTING_LOCATION_UPDATES_KEY = "requestingLocationUpdateKey";
    private static String LOCATION_KEY = "locationKey";
    private static String LAST_UPDATED_TIME_STRING_KEY = "lastUpdatedTimeStringKey";

    /**
     * The three values are put into the bundle before calling super, so they are saved with the
     * rest of the activity state.
     */
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        saveInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        saveInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a resume where the client stayed connected, because onConnected will not fire
        // again then. A fresh connection starts updates from onConnected instead.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }
        // Both requests run on every resume, so returning from a quest reloads its status and asks
        // for any new trophies.
        updateNewTrophiesOnBackground();
        refreshQuestList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopLocationUpdates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * isCheckIn is set before the dialog shows, so repeated location fixes inside the range cannot
     * check in a second time. Closing the dialog asks the server for trophies with the check-in
     * flag set to 1.
     */
    private void checkIn() {
        if (!isCheckIn) {
            isCheckIn = true;

            BaseDialog.trophy(this, getString(R.string.check_in_success),
                    getString(R.string.you_can_play_all_quests),
                    1, ImageHelper.getPngDrawable("CheckIcon"),
                    new BaseDialog.OnBaseDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            updateNewTrophiesOnBackground();
                        }
                    }).show();
        }
    }

    /**
     * Sends the place ID and a 0 or 1 check-in flag. A non-empty result replaces mNewTrophies and
     * starts the dialog chain, while an empty result only logs.
     */
    private void updateNewTrophiesOnBackground() {
        int checkIn = 0;
        if (isCheckIn) {
            checkIn = 1;
        }
        APIManager.getUpdateTrophy(this, place.getPlaceID(), checkIn, new APIManager.TrophiesCallback() {
            @Override
            public void success(List<Trophy> result) {
                if (result.size() > 0) {
                    mNewTrophies = result;
                    // Each new batch is shown from its first trophy
                    trophyDialogCounting = 0;
                    showTrophies();
                } else {
                    Log.i(TAG, "No trophy update");
                }
            }

            @Override
            public void failure(APIError error) {
                BaseDialog.error(QuestSummaryActivity.this, error).show();
            }
        });
    }

    private int trophyDialogCounting = 0;
    /**
     * Precondition: mNewTrophies holds at least trophyDialogCounting + 1 entries. Each dialog's
     * click handler advances the counter and shows the next dialog, so the trophies appear one at
     * a time. For example, with 3 trophies the counter goes 0, 1, 2 and stops at 3.
     */
    private void showTrophies() {
        Trophy trophy = mNewTrophies.get(trophyDialogCounting);
        // The trophy with type 5 and level 6 gets its own title and message from string resources
        // instead of the generic trophy dialog.
        if (trophy.getType() == 5 && trophy.getLevel() == 6) {
            BaseDialog.trophy(this, getString(R.string.wow_sukhothai_master),
                    getString(R.string.you_have_complete_all_the_quests),
                    -1, trophy.getTrophyDrawable(),
                    new BaseDialog.OnBaseDialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog) {
                            trophyDialogCounting++;
                            if (trophyDialogCounting < mNewTrophies.size()) {
                                showTrophies();
                            }
                        }
                    }).show();
        } else {
            BaseDialog.trophy(this, trophy, new BaseDialog.OnBaseDialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    trophyDialogCounting++;
                    if (trophyDialogCounting < mNewTrophies.size()) {
                        showTrophies();
                    }
                }
            }).show();
        }
    }

    /**
     * Shows a modal, non-cancelable progress dialog that both callbacks dismiss. Nothing is loaded
     * when there is no place.
     */
    private void refreshQuestList() {
        if (place != null) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, null,
                    getString(R.string.loading), true, false);

            APIManager.getQuest(this, place.getPlaceID(), new APIManager.QuestCallback() {
                @Override
                public void success(List<Quest> result) {
                    progressDialog.dismiss();
                    quests.clear();
                    quests.addAll(result);

                    // Only Relate and Photograph quests are locked or unlocked here, based on the
                    // check-in state. Other quest types keep the lock value that came from the
                    // server.
                    for (Quest q : quests) {
                        if (q.getQuestType() == Quest.QuestType.Relate || q.getQuestType() == Quest.QuestType.Photograph) {
                            if (isCheckIn) {
                                q.setLock(false);
                            } else {
                                q.setLock(true);
                            }
                        }
                    }
                    updateUI();
                }

                @Override
                public void failure(APIError error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    BaseDialog.error(QuestSummaryActivity.this, error).show();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebinds the grid, then sums each quest's passed value and points. For example, passed values
     * 1, 0, 1 and points 10, 0, 20 give 2 of 3 passed and 30 points, shown against the place's
     * total points.
     */
    private void updateUI() {
        mQuestAdapter.notifyDataSetChanged();
        int passed = 0;
        int points = 0;
        for (Quest q : quests) {
            passed += q.getPassed();
            points += q.getPoints();
        }

        mPointsText.setText(String.format(getString(R.string.points_state),
                points, place.getPlacePoints()));
        mPassedText.setText(String.format(getString(R.string.passed_state),
                passed, quests.size()));
    }

    private GoogleApiClient mGoogleApiClient;

    private LocationRequest mLocationRequest;

    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int FASTEST_INTERVAL = 5;
    private static final int UPDATE_INTERVAL_DEFAULT = 10;

    /**
     * Works out to 10000 ms for the normal interval and 5000 ms for the fastest.
     */
    private static final int UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_DEFAULT * MILLISECONDS_PER_SECOND;

    private static final int FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            FASTEST_INTERVAL * MILLISECONDS_PER_SECOND;

    private Location mLastLocation;
    private Location mCurrentLocation;


    private String mLastUpdateTime;
    /**
     * The last known location can be null, for example on a device that has no recent fix. In that
     * case the code only logs it.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation == null) {
            Log.d(TAG, "I don't known last your location");
        }

        if (mRequestingLocationUpdates)
            startLocationUpdates();

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Without a location client the distance cannot be measured, so every locked tile shows a
     * message saying the location could not be found.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "GoogleApiClient connect failed");
        lockMessage = getString(R.string.cannot_find_location);
        mQuestAdapter.setLockMessage(lockMessage);
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getDateTimeInstance().format(new Date());
        if (mCurrentLocation != null) {
            updateDistance();
        }
    }

    private void updateDistance() {
        if (quests != null) {
            // Range in metres used both for checking in and for unlocking quests.
            int MAX_RANGE = 50; //50 meter
            Log.i(TAG, "Distance: "+mCurrentLocation.distanceTo(place.getLocation()));
            // checkIn sets isCheckIn straight away, so the loop below already sees the checked-in
            // state and unlocks the quests on the same fix.
            if (mCurrentLocation.distanceTo(place.getLocation()) < MAX_RANGE && !isCheckIn) {
                checkIn();
            }
            for (Quest quest : quests) {
                if (quest.getQuestType() == Quest.QuestType.Relate || quest.getQuestType() == Quest.QuestType.Photograph) {
                    // Locks a quest only when the device is more than 50 m away and not checked
                    // in. At exactly 50 m no check-in happens, but the else branch still unlocks.
                    if (mCurrentLocation.distanceTo(place.getLocation()) > MAX_RANGE && !isCheckIn) {
                        quest.setLock(true);
                        farFromPlace = mCurrentLocation.distanceTo(place.getLocation());
                        // Converts metres to kilometres for the message. For example, 1250 m
                        // becomes 1.25, which is formatted through the kilometer string resource.
                        mQuestAdapter.setLockMessage(String.format(getString(R.string.kilometer),(farFromPlace/1000)));
                    } else {
                        quest.setLock(false);
                    }
                }
            }

            updateUI();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting here triggers onConnected or onConnectionFailed. The same start also reports
        // a screen view named "Quest Summary" to analytics.
        mGoogleApiClient.connect();
        Tracker t = EasyTracker.getInstance(this);
        t.set("&cd", "Quest Summary");
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        // Disconnects the client before super.onStop, mirroring the connect call in onStart.
        // Analytics is then told that the activity stopped.
        mGoogleApiClient.disconnect();
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

}
