/*
 * Shows the player's quest history in a vertical RecyclerView. onCreateView builds the list with
 * an empty adapter and then asks APIManager for the history. A loading dialog the user cannot
 * cancel stays up during the request. On success the returned list is stored in the fragment's
 * histories field and the adapter is told to redraw. The inner adapter reads that same field for
 * its count and its rows, so the list shows nothing until the reply arrives. On failure the
 * loading dialog is closed, and an error dialog is shown if the fragment is still attached.
 */
package com.soltarel.sukgame;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.helpers.DateHelper;
import com.soltarel.sukgame.helpers.ImageHelper;
import com.soltarel.sukgame.models.History;
import com.soltarel.sukgame.view.dialog.BaseDialog;

import java.util.List;

/**
 * The quests the player has played, newest first
 */
public class HistoryFragment extends Fragment {

    /**
     * Null until the first successful reply, and each successful reply replaces the whole list
     * rather than merging into it.
     */
    private List<History> histories;
    /**
     * Created once per view and shared with the success callback, which notifies it after
     * histories changes.
     */
    private HistoryAdapter historyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        RecyclerView historyRecycler = (RecyclerView) rootView.findViewById(R.id.history_recycler);
        historyRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        historyAdapter = new HistoryAdapter();
        historyRecycler.setAdapter(historyAdapter);

        // Loading starts each time the view is created, so a recreated view fetches the history
        // again.
        getHistory();

        return rootView;
    }

    private void getHistory() {
        // Indeterminate and not cancelable, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, false);
        APIManager.getHistory(getActivity(), new APIManager.HistoryCallback() {
            @Override
            public void success(List<History> model) {
                progressDialog.dismiss();
                histories = model;
                // The whole data set is treated as changed because the new list may differ from
                // the old one in size and order.
                historyAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(APIError apiError) {
                progressDialog.dismiss();
                // getActivity() returns null once the fragment is detached, so the error dialog is
                // only built while the fragment is still added.
                if (isAdded())
                    BaseDialog.error(getActivity(), apiError).show();
            }
        });
    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

        /**
         * Caches the row's six views so findViewById runs once per inflated row, not on every
         * bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public ImageView questTypeImage;
            public TextView questNameText;
            public TextView placeNameText;
            public ImageView pointsImage;
            public TextView playedText;
            public TextView dateText;

            public ViewHolder(View itemView) {
                super(itemView);
                questTypeImage = (ImageView) itemView.findViewById(R.id.quest_type_image);
                questNameText = (TextView) itemView.findViewById(R.id.quest_name_text);
                placeNameText = (TextView) itemView.findViewById(R.id.place_name_text);
                pointsImage = (ImageView) itemView.findViewById(R.id.points_image);
                playedText = (TextView) itemView.findViewById(R.id.played_text);
                dateText = (TextView) itemView.findViewById(R.id.date_text);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder h, int position) {
            // position is always below getItemCount(), so histories is non-null whenever a row is
            // bound.
            History history = histories.get(position);
            h.questTypeImage.setImageDrawable(history.getQuestTypeDrawable());
            h.questNameText.setText(history.getQuestName());
            h.placeNameText.setText(history.getPlaceName());
            h.pointsImage.setImageDrawable(ImageHelper.getRatingStatus(history.getPoints()));
            // played_times is a format string; with a played count of 3 its placeholder is filled
            // with 3.
            h.playedText.setText(String.format(getString(R.string.played_times), history.getPlayed()));
            h.dateText.setText(DateHelper.getDisplayDate(history.getUpdatedAt()));
        }

        @Override
        public int getItemCount() {
            // Zero rows while the request is pending or after it has failed.
            return histories == null ? 0 : histories.size();
        }
    }
}
