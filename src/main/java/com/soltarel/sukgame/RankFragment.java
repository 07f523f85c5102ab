/*
 * Shows a leaderboard whose first row is the signed-in player's own summary and whose other rows
 * are ranked players from the server. onActivityCreated starts two independent requests, one for
 * the profile and one for the ranking. Each success stores its result in a field and refreshes the
 * whole adapter, so they may finish in either order: the header fills in when the profile arrives,
 * and gains its position line once the ranking is also present. Two menu dialogs change the
 * country and day filters, and getPlayerRanking turns them into request flags; each choice
 * refetches the ranking. The country filter takes its code from the loaded profile.
 */
package com.soltarel.sukgame;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.helpers.CountryHelper;
import com.soltarel.sukgame.helpers.DateHelper;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.view.dialog.BaseDialog;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankFragment extends DrawerBaseFragment {
    
    private static final String TAG = "RankFragment";
    
    private RecyclerView mRankingRecycler;
    
    /**
     * Used only by getProfile; getPlayerRanking shows its own separate dialog for each request.
     */
    private ProgressDialog mProgressDialog;
    
    private RankAdapter rankAdapter;
    
    /**
     * Stays null until getProfile succeeds; while null the adapter leaves the header row unbound
     * and getMyPosition returns -1.
     */
    private Player myProfile;
    
    /**
     * Null until the first ranking arrives; the list is in rank order, so index i is place i + 1.
     */
    private List<Player> rankingPlayers;
    
    /**
     * Index into country_menu_items and the preselected choice in its dialog; 0 sends loc "0", and
     * any other index sends loc "1" with the profile's country code.
     */
    private int selectedCountryType;
    
    /**
     * Index into day_menu_items; 0 sends day "0" and any other index sends day "1".
     */
    private int selectedDayType;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_rank, container, false);
        mRankingRecycler = (RecyclerView)rootView.findViewById(R.id.ranking_recycler);
        
        rankAdapter = new RankAdapter();
        mRankingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRankingRecycler.setHasFixedSize(false);
        mRankingRecycler.setAdapter(rankAdapter);
        
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss the dialog while the profile loads.
        mProgressDialog.setCancelable(false);
        
        setHasOptionsMenu(true);
        setActionBarTransparent(false);
        
        // Both filters go back to the first option whenever the view is created again, so the
        // first request always uses the defaults.
        selectedCountryType = 0;
        selectedDayType = 0;
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The country filter was just reset to 0, so this first ranking request does not read
        // myProfile and need not wait for getProfile.
        getProfile();
        getPlayerRanking();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_rank, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two filter actions handled here; any other item is passed to the
        // superclass.
        boolean result = true;
        
        int id = item.getItemId();
        if (id == R.id.country_action) {
            showCountryOptionDialog();
        } else if (id == R.id.day_action) {
            showDayOptionDialog();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }
    
    private void showCountryOptionDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.country)
                .items(R.array.country_menu_items)
                .itemsCallbackSingleChoice(selectedCountryType, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The field must be stored before the refetch, because getPlayerRanking
                        // reads it to build the request.
                        selectedCountryType = i;
                        getPlayerRanking();
                    }
                })         
                .negativeText(R.string.cancel)
                .show();
    }
    
    private void showDayOptionDialog() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.day)
                .items(R.array.day_menu_items)
                .itemsCallbackSingleChoice(selectedDayType, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // Same order as the country dialog: store the choice, then refetch with
                        // it.
                        selectedDayType = i;
                        getPlayerRanking();
                    }
                })    
                .negativeText(R.string.cancel)
                .show();
    }
    
    /**
     * Row 0 is the profile header and row n (n ≥ 1) shows rankingPlayers.get(n - 1), so the rank
     * shown equals the row index.
     */
    class RankAdapter extends RecyclerView.Adapter {
        
        private static final int PROFILE_VIEW = 0;
        private static final int RANK_VIEW = 1;
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == PROFILE_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rank_profile, parent, false);
                holder = new ProfileViewHolder(view);
            } else if (viewType == RANK_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_rank, parent, false);
                holder = new RankViewHolder(view);
            }
            return holder;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ProfileViewHolder) {
                // Leaves the header as it was inflated; the notifyDataSetChanged in getProfile's
                // success binds it again once the profile is set.
                if (myProfile == null) {
                    return;
                }
                ProfileViewHolder h = (ProfileViewHolder)holder;
                Picasso.with(getActivity())
                        .load(myProfile.getProfileImageUrl())
                        .placeholder(R.drawable.im_placeholder)
                        .into(h.profileImage);
                // The cover comes from APIManager, not from the profile object.
                APIManager.setFacebookCoverImage(getActivity(), h.coverImage);
                h.nameText.setText(getString(R.string.me));
                h.recentTimeText.setText(DateHelper.getDisplayDate(myProfile.getUpdatedAt()));
                h.pointsText.setText(String.format(getString(R.string.points_ranking), myProfile.getTotalPoints()));
                // The position line needs the ranking list; until it arrives only the name, points
                // and date are shown.
                if (rankingPlayers != null) {
                    // Fills the position format with the 1-based place and the list size; for
                    // example the player at index 4 of 50 shows 5 and 50, and a player not in the
                    // list shows -1.
                    h.positionText.setText(String.format(getString(R.string.position), getMyPosition(), rankingPlayers.size()));
                }
            } else if (holder instanceof RankViewHolder) {
                RankViewHolder h = (RankViewHolder)holder;
                // Subtracts one for the header: row 1 shows rankingPlayers.get(0).
                Player player = rankingPlayers.get(position - 1);
                Picasso.with(getActivity())
                        .load(player.getProfileImageUrl())
                        .placeholder(R.drawable.im_placeholder)
                        .into(h.profileImage);
                h.nameText.setText(player.getName());
                h.pointsText.setText(String.format(getString(R.string.points_ranking), player.getTotalPoints()));
                h.lastPlayText.setText(DateHelper.getDisplayDate(player.getUpdatedAt()));
                // The row index is the rank itself, because the header takes row 0.
                h.positionText.setText(String.format("%d", position));
                h.countryText.setText(CountryHelper.getCountry(player.getCountryCode()).getName());
                h.positionLetterText.setText(getLetter(position));
            }
        }
        
        @Override
        public int getItemCount() {
            // The first row is the player's own profile header.
            return rankingPlayers == null ? 1 : rankingPlayers.size() + 1;
        }
        
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return PROFILE_VIEW;
            } else {
                return RANK_VIEW;
            }
        }
        
        /**
         * Returns the English ordinal suffix for a rank. Traces: 1 gives "st", 22 gives "nd", 103
         * gives "rd", 112 gives "th", 24 gives "th".
         */
        private String getLetter(int position) {
            // Teens are checked first because 11, 12 and 13 end in 1, 2 and 3 yet take "th"; 111 %
            // 100 is 11, so it gives "th".
            int lastTwo = position % 100;
            if (lastTwo >= 11 && lastTwo <= 13) {
                return "th";
            }
            // Takes the last decimal digit; a one-digit rank is its own last digit, and for longer
            // ones the final character is parsed, so 42 gives 2.
            String positionString = Integer.toString(position);
            int lastDigit = 0;
            if (positionString.length() == 1) {
                lastDigit = position;
            } else {
                String lastDigitString = positionString.substring(positionString.length() - 1);
                lastDigit = Integer.parseInt(lastDigitString);
            }
            
            switch (lastDigit) {
            case 1:
                return "st";
                
            case 2:
                return "nd";
                
            case 3:
                return "rd";
                
             default:
                 return "th";
            }
        }
        
        /**
         * Holds the header row's views, looked up once when the holder is created.
         */
        class ProfileViewHolder extends RecyclerView.ViewHolder {
            
            public CircularImageView profileImage;
            public TextView nameText;
            public TextView pointsText;
            public TextView recentTimeText;
            public TextView positionText;
            public ImageView coverImage;
            public TextView totalPlayersText;
            
            public ProfileViewHolder(View itemView) {
                super(itemView);
                profileImage = (CircularImageView)itemView.findViewById(R.id.profile_image);
                nameText = (TextView)itemView.findViewById(R.id.name_text);
                pointsText = (TextView)itemView.findViewById(R.id.points_text);
                recentTimeText = (TextView)itemView.findViewById(R.id.recent_time_text);
                positionText = (TextView)itemView.findViewById(R.id.position_text);
                coverImage = (ImageView)itemView.findViewById(R.id.cover_image);
            }
        }
        
        /**
         * Holds one ranked row's views, looked up once when the holder is created.
         */
        class RankViewHolder extends RecyclerView.ViewHolder {
            
            public ImageView profileImage;
            public TextView nameText;
            public TextView pointsText;
            public TextView countryText;
            public TextView lastPlayText;
            public TextView positionText;
            public TextView positionLetterText;
            
            public RankViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView)itemView.findViewById(R.id.name_text);
                pointsText = (TextView)itemView.findViewById(R.id.points_text);
                countryText = (TextView)itemView.findViewById(R.id.country_text);
                lastPlayText = (TextView)itemView.findViewById(R.id.last_play_text);
                positionText = (TextView)itemView.findViewById(R.id.position_text);
                positionLetterText = (TextView)itemView.findViewById(R.id.position_letter_text);
                profileImage = (ImageView)itemView.findViewById(R.id.profile_image);
            }
        }
    }
    
    /**
     * Maps the two filter indexes to string flags, shows a blocking dialog and asks the server for
     * the ranking; success replaces the list and redraws every row.
     */
    private void getPlayerRanking() {
        String loc = "0";
        String countryCode = "";
        if (selectedCountryType == 0) {
            loc = "0";
        } else {
            loc = "1";
            // If the profile has not loaded yet, the country code stays the empty string.
            if (myProfile != null) {
                countryCode = myProfile.getCountryCode();
            }
        }
        String day = "0";
        if (selectedDayType == 0) {
            day = "0";
        } else {
            day = "1";
        }
        // A new dialog per request, captured by this callback, so each response dismisses the
        // dialog its own request opened even if requests overlap.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading));
        APIManager.getRank(getActivity(), loc, countryCode, day, new APIManager.PlayersCallback() {
            @Override
            public void success(List<Player> players) {
                progressDialog.dismiss();
                rankingPlayers = players;
                // A full refresh also rebinds the header, so its position line picks up the new
                // list.
                rankAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void failure(APIError apiError) {
                progressDialog.dismiss();
                // The response can arrive after the fragment is detached; the error dialog is
                // shown only while it is still added.
                if (isAdded())
                    BaseDialog.error(getActivity(), apiError).show();
            }
        });
    }
    
    /**
     * Loads the signed-in player behind the shared non-cancelable dialog, then refreshes the
     * adapter so the header binds.
     */
    private void getProfile() {
        mProgressDialog.show();
        APIManager.getProfile(getActivity(), new APIManager.ProfileCallback() {
            @Override
            public void success(Player profile) {
                mProgressDialog.dismiss();
                myProfile = profile;
                rankAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void failure(APIError apiError) {
                mProgressDialog.dismiss();
                if (isAdded())
                    BaseDialog.error(getActivity(), apiError).show();
            }
        });
    }
    
    /**
     * Linear scan comparing each player's ID with the profile's ID; returns the 1-based place of
     * the first match, so a match at index 2 gives 3, and -1 when either value is missing or there
     * is no match.
     */
    private int getMyPosition() {
        if (rankingPlayers == null || myProfile == null) {
            return -1;
        }
        
        Player player = null;
        for (int i = 0; i < rankingPlayers.size(); i++) {
            player = rankingPlayers.get(i);
            if (player.getPlayerID() == myProfile.getPlayerID()) {
                return (i + 1);
            }
        }
        return -1;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        Tracker tracker = EasyTracker.getInstance(getActivity());
        // Sets the screen name to "Rank" before sending the app-view hit, so the hit is recorded
        // under that name.
        tracker.set("&cd", "Rank");
        tracker.send(MapBuilder.createAppView().build());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Reports the host activity's stop to the tracker.
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
