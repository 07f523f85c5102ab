/*
 * Shows a place's story by taking the Place passed as the "place" intent extra and putting a
 * PlaceStoryFragment built from it into the R.id.fragment container. The action bar's up button
 * closes the screen.
 */
package com.soltarel.sukgame.activities.places;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.soltarel.sukgame.R;
import com.soltarel.sukgame.models.Place;

public class PlaceStoryActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_story);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Place place = getIntent().getParcelableExtra("place");

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment, PlaceStoryFragment.newInstance(place))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; it finishes this activity instead of
        // navigating elsewhere.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
