/*
 * Shows the server's place list in a RecyclerView and opens a quest summary for the tapped place.
 * The list is reloaded on every onResume: a non-cancelable loading dialog appears, then
 * APIManager.getPlaces either fills the shared places field and refreshes the adapter, or closes
 * the dialog and shows an error dialog. The adapter reads places directly and reports zero rows
 * until the first successful response. onStart and onStop report the screen to analytics.
 */
package com.soltarel.sukgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.quests.QuestSummaryActivity;
import com.soltarel.sukgame.models.Place;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.List;

/**
 * Place List View Fragment that presents a list of places that user can see to choose one to complete the quest(s)
 * with details such as number of quest(s) per place, place overview image.
 */
public class PlaceListFragment extends Fragment {

    private static final String TAG = "QuestListFragment";

    private RecyclerView mPlaceRecyclerView;
    private PlaceAdapter placeAdapter;
    private List<Place> places;
    /**
     * Set in onAttach and used as the context for the layout manager, dialogs, the API call and
     * starting activities.
     */
    private Activity activity;

    public PlaceListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_place_list, container, false);
        mPlaceRecyclerView = (RecyclerView) view.findViewById(R.id.places_recycler);
        mPlaceRecyclerView.setHasFixedSize(true);

        mPlaceRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        placeAdapter = new PlaceAdapter();
        mPlaceRecyclerView.setAdapter(placeAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here means that coming back from QuestSummaryActivity reloads the places and
        // their counts.
        refreshList();
    }

    protected void refreshList(){
        // Indeterminate and non-cancelable, so Back or a touch outside cannot dismiss it; only the
        // callbacks close it.
        final ProgressDialog progressDialog = ProgressDialog.show(activity, null, getString(R.string.loading), true, false);
        APIManager.getPlaces(activity, new APIManager.PlaceCallback() {
            @Override
            public void success(List<Place> response) {
                // The isShowing check lets success proceed even if the dialog is already gone.
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // The response replaces the list by reference, and notifyDataSetChanged rebinds
                // every row against it.
                places = response;
                placeAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(APIError error) {
                error.printStackTrace();

                // The loading dialog closes before the error dialog opens, and places keeps
                // whatever the last successful load set.
                progressDialog.dismiss();

                BaseDialog dialog =
                        BaseDialog.error(activity, error);
                dialog.show();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Tracker t = EasyTracker.getInstance(getActivity());
        // "&cd" is the screen-name field, so the app view hit sent next carries "Place List".
        t.set("&cd", "Place List");
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

    class PlaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private static final String TAG = "ViewHolder";
            private TextView titleText;
            private TextView subtitleText;
            private TextView totalQuestsText;
            private ImageView thumbImage;
            private ImageView statusImage;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                this.titleText = (TextView) itemView.findViewById(R.id.title_text);
                this.subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
                this.totalQuestsText = (TextView) itemView.findViewById(R.id.total_quest_text);
                this.thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
                this.statusImage = (ImageView) itemView.findViewById(R.id.status_image);
            }

            @Override
            public void onClick(View view) {
                // getPosition is the row's adapter position, used to index places; the Place is
                // put into the intent under the key "place".
                Log.i(TAG, "Click: "+getPosition());

                Intent intent = new Intent(activity, QuestSummaryActivity.class);
                intent.putExtra("place", places.get(getPosition()));
                activity.startActivity(intent);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.adapter_place, viewGroup, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;

            final Place place = places.get(position);
            viewHolder.titleText.setText(place.getNameEn());
            viewHolder.subtitleText.setText(place.getNameTh());
            // Fills the total_quest format string with the completed count followed by the number
            // of quests; for 3 completed of 5, the arguments are 3 then 5.
            viewHolder.totalQuestsText.setText(String.format(getString(R.string.total_quest),
                    place.getCompleted(), place.getNumberOfQuest()));

            // Both branches set visibility because holders are recycled: without the GONE branch,
            // a row reused from a passed place would keep its check mark.
            if (place.getPassed()>0){
                viewHolder.statusImage.setVisibility(View.VISIBLE);
                viewHolder.statusImage.setImageResource(R.drawable.ic_check);
            } else {
                viewHolder.statusImage.setVisibility(View.GONE);
            }

            // The thumbnail is a drawable looked up by place id rather than an image loaded from
            // the network.
            viewHolder.thumbImage.setImageDrawable(Place.getImageDrawableForPlaceId(place.getPlaceID()));
        }

        @Override
        public int getItemCount() {
            return places == null ? 0 : places.size();
        }
    }

}
