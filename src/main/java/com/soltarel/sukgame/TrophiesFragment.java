/*
 * Shows every trophy in a grid, passed ones at full opacity and the rest at half, and opens a
 * detail dialog for a tapped trophy. The list is fetched once when the view is created, and
 * success replaces it and redraws the grid. Every scroll of the grid is forwarded to the parent
 * fragment through OnTrophiesScrollListener, so the fragment must be nested in a parent that
 * implements that interface.
 */
package com.soltarel.sukgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.analytics.tracking.android.EasyTracker;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Trophy;
import com.soltarel.sukgame.view.SquareImageView;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.List;

public class TrophiesFragment extends Fragment {
    
    private static final String TAG = "TrophiesFragment";
    
    /**
     * Read once when the class is initialized, from the application's resources.
     */
    private static final int TROPHIES_COLUMNS = SukGameApplication.getContext().getResources()
            .getInteger(R.integer.trophies_columns);
    
    private Context context;
    
    private RecyclerView mTrophiesRecycler;
    
    private List<Trophy> trophies;
    
    private TrophiesAdapter trophiesAdapter;
    
    private OnTrophiesScrollListener trophiesScrollListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        context = activity;
        // Requires a parent fragment that implements OnTrophiesScrollListener; a parent of another
        // type makes this cast throw ClassCastException.
        trophiesScrollListener = (OnTrophiesScrollListener)getParentFragment();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_trophies, container, false);
        
        mTrophiesRecycler = (RecyclerView)rootView.findViewById(R.id.trophies_recycler);
        mTrophiesRecycler.setLayoutManager(new GridLayoutManager(context, TROPHIES_COLUMNS));
        mTrophiesRecycler.setHasFixedSize(false);
        trophiesAdapter = new TrophiesAdapter();
        mTrophiesRecycler.setAdapter(trophiesAdapter);
        mTrophiesRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passes the scroll deltas on to the parent unchanged.
                trophiesScrollListener.onTrophiesScrollListener(recyclerView, dx, dy);
            }
            
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        
        getTrophies();
        
        return rootView;
    }
    
    private void getTrophies() {
        APIManager.getTrophies(context, new APIManager.TrophiesCallback() {
            // A field initializer of the anonymous callback, so the dialog is shown as the
            // callback object is built, just before the request is sent, and each outcome
            // dismisses it.
            ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.loading), true, false);
            
            @Override
            public void success(List<Trophy> trophies) {
                progressDialog.dismiss();
                // Qualified because the parameter of the same name hides the fragment's field.
                TrophiesFragment.this.trophies = trophies;
                trophiesAdapter.notifyDataSetChanged();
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
    
    class TrophiesAdapter extends RecyclerView.Adapter {
        
        private static final int BLANK_VIEW = 0;
        private static final int TROPHY_VIEW = 1;
        
        /**
         * Opens the detail dialog for the trophy in its row when the cell is tapped.
         */
        class TrophyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            
            public SquareImageView trophyImage;
            
            public TrophyViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                trophyImage = (SquareImageView)itemView.findViewById(R.id.trophy_image);
            }
            
            @Override
            public void onClick(View v) {
                // getPosition is this holder's row, which indexes trophies directly because each
                // row maps to one trophy.
                BaseDialog.trophy(context, trophies.get(getPosition())).show();
            }
        }
        
        class BlankViewHolder extends RecyclerView.ViewHolder {
            
            public BlankViewHolder(View itemView) {
                super(itemView);
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            if (viewType == BLANK_VIEW) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_profile_blank, parent, false);
                holder = new BlankViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_trophy, parent, false);
                holder = new TrophyViewHolder(view);
            }
            return holder;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TrophyViewHolder) {
                TrophyViewHolder h = (TrophyViewHolder)holder;
                Trophy trophy = trophies.get(position);
                h.trophyImage.setImageDrawable(trophy.getTrophyDrawable());
                // Passed trophies are fully opaque and the rest are drawn at half opacity; both
                // branches set the alpha, so a recycled cell never keeps the previous trophy's
                // value.
                if (trophy.isPassed()) {
                    h.trophyImage.setAlpha(1.0f);
                } else {
                    h.trophyImage.setAlpha(0.5f);
                }
            }
        }
        
        @Override
        public int getItemViewType(int position) {
            return TROPHY_VIEW;
        }
        
        @Override
        public int getItemCount() {
            // Zero cells until the first successful fetch.
            return trophies == null ? 0 : trophies.size();
        }
    }
    
    /**
     * Implemented by the parent fragment, which receives every scroll delta of the trophy grid.
     */
    public static interface OnTrophiesScrollListener {
        public void onTrophiesScrollListener(RecyclerView recyclerView, int dx, int dy);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        // Reports the host activity's stop to the tracker.
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }
}
