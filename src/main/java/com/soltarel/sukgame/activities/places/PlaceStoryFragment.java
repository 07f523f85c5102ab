/*
 * Shows one place's image, name and short story. newInstance stores the Place in the fragment's
 * arguments, and onCreateView reads it back from there to fill the three views.
 */
package com.soltarel.sukgame.activities.places;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.models.Place;

/**
 * The place's image, name and story
 */
public class PlaceStoryFragment extends Fragment {

    public static PlaceStoryFragment newInstance(Place place) {
        Bundle bundle = new Bundle();
        // Arguments survive the framework recreating the fragment, unlike constructor fields. The
        // key must match the one read in onCreateView.
        bundle.putParcelable("place", place);

        PlaceStoryFragment fragment = new PlaceStoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_place_story, container, false);

        // The fragment must have been made by newInstance; without arguments, getArguments() is
        // null.
        Place place = getArguments().getParcelable("place");
        ((ImageView) rootView.findViewById(R.id.image)).setImageDrawable(place.getPlaceImage());
        ((TextView) rootView.findViewById(R.id.title_text)).setText(place.getName());
        ((TextView) rootView.findViewById(R.id.story_text)).setText(place.getShortStory());

        return rootView;
    }
}
