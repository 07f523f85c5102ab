/*
 * Shows the player's totals as a grid of four tiles: points, trophies, places and quests. A
 * profile may come from the arguments or saved state, but onCreateView still requests both the
 * profile and the trophy list from the server. Each success calls updateUI, which rebuilds the
 * tile list only once a profile is present, so the tiles appear when the profile is known and the
 * trophy count updates when the trophies arrive. Both requests share one progress dialog, and each
 * callback dismisses it.
 */
package com.soltarel.sukgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.models.Score;
import com.soltarel.sukgame.models.Trophy;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.Arrays;
import java.util.List;

public class ScoresFragment extends Fragment {
    
    private static final String TAG = "ScoresFragment";
    
    /**
     * Read once when the class is initialized, from the application's resources rather than this
     * fragment's context.
     */
    private static final int SCORE_COLUMNS = SukGameApplication.getContext().getResources().getInteger(R.integer.scores_columns);
    
    /**
     * Set in onAttach; the API calls, the progress dialog and the layout manager all use it.
     */
    private Context context;
    
    private RecyclerView mScoreRecycler;
    
    private ProgressDialog progressDialog;
    
    private Player myProfile;
    
    /**
     * Number of passed trophies; stays 0 until getTrophies succeeds, so tiles built earlier show 0
     * trophies.
     */
    private int totalTrophies = 0;
    
    private List<Score> scores;
    
    private ScoreAdapter scoreAdapter;
    
    /**
     * Stores the profile under the "profile" key that onCreate reads back.
     */
    public static ScoresFragment newInstance(Player profile) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", profile);
        ScoresFragment scoresFragment = new ScoresFragment();
        scoresFragment.setArguments(bundle);
        return scoresFragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Saved state is checked first; the arguments are used only when it yields no profile.
        if (savedInstanceState != null) {
            myProfile = savedInstanceState.getParcelable("profile");
        }
        if (myProfile == null && getArguments() != null) {
            myProfile = getArguments().getParcelable("profile");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scores, container, false);
        
        mScoreRecycler = (RecyclerView)rootView.findViewById(R.id.scores_recycler);
        mScoreRecycler.setLayoutManager(new GridLayoutManager(context, SCORE_COLUMNS));
        mScoreRecycler.setHasFixedSize(false);
        scoreAdapter = new ScoreAdapter();
        mScoreRecycler.setAdapter(scoreAdapter);
        
        // Indeterminate and not cancelable; whichever request finishes first dismisses it, even if
        // the other is still running.
        progressDialog = ProgressDialog.show(context, null, getString(R.string.loading), true, false);
        
        getMyProfile();
        getTrophies();
        
        return rootView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    public void getMyProfile() {
        APIManager.getProfile(context, new APIManager.ProfileCallback() {
            @Override
            public void success(Player profile) {
                progressDialog.dismiss();
                // Replaces any profile taken from the arguments with the server's copy.
                myProfile = profile;
                updateUI();
            }
            
            @Override
            public void failure(APIError apiError) {
                apiError.printStackTrace();
                progressDialog.dismiss();
                if (isAdded())
                    BaseDialog.error(getActivity(), apiError).show();
            }
        });
    }
    
    private void getTrophies() {
        APIManager.getTrophies(context, new APIManager.TrophiesCallback() {
            @Override
            public void success(List<Trophy> trophies) {
                progressDialog.dismiss();
                
                // Reset before counting, so a new response is not added to an old total; for
                // example 3 passed out of 5 trophies gives 3.
                totalTrophies = 0;
                for (Trophy trophy : trophies) {
                    if (trophy.isPassed()) {
                        totalTrophies++;
                    }
                }
                
                updateUI();
            }
            
            @Override
            public void failure(APIError apiError) {
                progressDialog.dismiss();
                // Trophy failures show only a short toast; if the profile loads, its tiles still
                // appear with a trophy count of 0.
                Toast.makeText(context, apiError.getLocalizedDescription(), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    private void updateUI() {
        // Without a profile there are no points, places or quests to show, so the list stays as it
        // is.
        if (myProfile == null) {
            return;
        }
        // The order of this list is the tile order in the grid, because the adapter binds position
        // n to scores.get(n).
        scores = Arrays.asList(
                new Score(Score.POINTS_TYPE, myProfile.getTotalPoints()), 
                new Score(Score.TROPHIES_TYPE, totalTrophies),
                new Score(Score.PLACES_TYPE, myProfile.getTotalPlaces()),
                new Score(Score.QUESTS_TYPE, myProfile.getTotalQuests())
        );
        scoreAdapter.notifyDataSetChanged();
    }
    
    /**
     * Binds each position to the Score at the same index in scores, showing its name, value and
     * icon.
     */
    class ScoreAdapter extends RecyclerView.Adapter {
        
        private static final int BLANK_VIEW = 0;
        private static final int SCORE_VIEW = 1;
        
        public ScoreAdapter() {
            
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == BLANK_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile_blank, parent, false);
                holder = new BlankViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_score, parent, false);
                holder = new ScoreViewHolder(view);
            }
            return holder;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ScoreViewHolder) {
                Score score = scores.get(position);
                ScoreViewHolder h = (ScoreViewHolder)holder;
                h.scoreTypeText.setText(score.getScoreTypeName());
                h.scoresText.setText(String.format("%d", score.getScores()));
                h.scoreTypeImage.setImageDrawable(score.getScoreTypeDrawable());
            }
        }
        
        @Override
        public int getItemViewType(int position) {
            return SCORE_VIEW;
        }
        
        @Override
        public int getItemCount() {
            // Zero rows until updateUI first builds the list.
            return scores == null ? 0 : scores.size();
        }
        
        class BlankViewHolder extends RecyclerView.ViewHolder {
            public BlankViewHolder(View itemView) {
                super(itemView);
            }
        }
        
        class ScoreViewHolder extends RecyclerView.ViewHolder {
            public ImageView scoreTypeImage;
            public TextView scoreTypeText;
            public TextView scoresText;
            
            public ScoreViewHolder(View itemView) {
                super(itemView);
                scoreTypeImage = (ImageView)itemView.findViewById(R.id.score_type_image);
                scoreTypeText = (TextView)itemView.findViewById(R.id.score_type_text);
                scoresText = (TextView)itemView.findViewById(R.id.scores_text);
            }
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
