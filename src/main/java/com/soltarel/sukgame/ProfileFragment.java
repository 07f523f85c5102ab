/*
 * Shows a player's profile header (photo, name, email and cover image) above two swipeable tabs
 * for scores and trophies, and offers logout from the options menu. The player comes from saved
 * state, then from the arguments set by newInstance; if neither has one, onCreateView fetches it
 * from the server and fills the header when it arrives. Views are bound and the tabs built in
 * onCreateView, which relies on onAttach having stored the context and action bar first. Screen
 * views are sent to analytics in onStart.
 */
package com.soltarel.sukgame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.soltarel.sukgame.access.APIAuthentication;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.models.Player;
import com.soltarel.sukgame.models.Trophy;
import com.soltarel.sukgame.view.dialog.BaseDialog;
import com.soltarel.sukgame.view.slidingtab.SlidingTabLayout;
import com.soltarel.sukgame.view.slidingtab.SlidingTabsFragmentAdapter;
import com.soltarel.sukgame.view.slidingtab.SlidingTabsPagerItem;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends DrawerBaseFragment implements TrophiesFragment.OnTrophiesScrollListener {
	private static final String TAG = "ProfileFragment";

	/**
	 * Host activity stored in onAttach; used for Picasso and the progress dialog.
	 */
	private Context context;
	/**
	 * Taken from the host, which must be an ActionBarActivity or the cast in onAttach fails.
	 */
	private ActionBar mActionBar;

	private RelativeLayout mProfileLayout;
	private ViewGroup.MarginLayoutParams mProfileMargin;
	private CircularImageView mProfileImage;
	private TextView mNameText;
	private TextView mEmailText;
	private ImageView mCoverImage;

	private SlidingTabLayout mSlidingTabsLayout;
	private ViewPager mContentViewPager;

	private Player myProfile;

	private List<SlidingTabsPagerItem> pagerItems;

	private List<Trophy> trophies;
	private int y = 0;

	public ProfileFragment() {
	}

	/**
	 * Stores the player under the "profile" key that onCreate reads back.
	 */
	public static ProfileFragment newInstance(Player profile) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("profile", profile);

		ProfileFragment fragment = new ProfileFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	//step 1: Activity
	//this is called first when start fragment in activity
	//used for make context
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		//make context for chang fragment
		this.context = activity;

		mActionBar = ((ActionBarActivity) context).getSupportActionBar();
	}

	//step 2: Fragment  : use for make global variable
	//this is called second
	//used for make global variable
	//checks if bundle is received
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state is preferred, the arguments are the fallback, and if both lack a player it
		// stays null so onCreateView fetches one.
		if (savedInstanceState != null) {
			myProfile = savedInstanceState.getParcelable("profile");
		}
		if (myProfile == null && getArguments() != null) {
			myProfile = getArguments().getParcelable("profile");
		}

	}

	//step 3: Fragment   : use for make view in fragment
	//this is called third
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

		//profile layout
		mProfileLayout = (RelativeLayout) rootView.findViewById(R.id.top_layout);
		mProfileImage = (CircularImageView) rootView.findViewById(R.id.profile_image);
		mCoverImage = (ImageView) rootView.findViewById(R.id.top_image);
		mNameText = (TextView) rootView.findViewById(R.id.name_text);
		mEmailText = (TextView) rootView.findViewById(R.id.email_text);

		//viewpage
		mContentViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mSlidingTabsLayout = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);

		// add cover
		APIManager.setFacebookCoverImage(getActivity(), mCoverImage);


		// define sliding tab layout
		mSlidingTabsLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The scores tab receives myProfile as it is at this moment, which is null when the
		// profile still has to be fetched.
		pagerItems = Arrays.asList(
				new SlidingTabsPagerItem(getString(R.string.scores), ScoresFragment.newInstance(myProfile)),
				new SlidingTabsPagerItem(getString(R.string.trophies), new TrophiesFragment()));

		// Uses the child fragment manager so the tab fragments are nested inside this fragment.
		mContentViewPager.setAdapter(new SlidingTabsFragmentAdapter(getChildFragmentManager(), pagerItems));
		mSlidingTabsLayout.setViewPager(mContentViewPager);

		if (myProfile == null) {
			//get player from server
			getMyProfile();
		} else {
			updateProfileUI();
		}

		//keep action bar not transparent
		setActionBarTransparent(false);

		//to use option menu in fragment
		setHasOptionsMenu(true);

		return rootView;
	}

	private void updateProfileUI() {
		if (myProfile != null) {
			// Picasso loads the image in the background and shows the placeholder until it
			// arrives.
			Picasso.with(context).load(myProfile.getProfileImageUrl()).placeholder(R.drawable.im_placeholder).into(mProfileImage);
			mNameText.setText(myProfile.getName());
			mEmailText.setText(myProfile.getEmail());
		}
	}

	public void getMyProfile() {
		// Once a profile is held, further calls do nothing.
		if (myProfile == null) {

			//get info from our server
			final ProgressDialog progressDialog = ProgressDialog.show(context, null, getString(R.string.loading), true, false);
			APIManager.getProfile(context, new APIManager.ProfileCallback() {
				@Override
				public void success(Player response) {
					progressDialog.dismiss();

					// Stores the fetched player and fills the header with it.
					myProfile = response;
					updateProfileUI();
				}

				@Override
				public void failure(APIError error) {
					error.printStackTrace();

					progressDialog.dismiss();
					// The reply may come after the fragment is detached, when getActivity can be
					// null, so the error dialog is shown only while attached.
					if (isAdded())
						BaseDialog.error(getActivity(), error).show();
				}
			});
		}
	}

	//trophies list scroll listener
	@Override
	public void onTrophiesScrollListener(RecyclerView view, int dx, int dy) {
		Log.i(TAG, "Scroll: " + dy);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_profile, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the logout item is handled here; other items go to the superclass.
		if (item.getItemId() == R.id.logout_action) {
			logout();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void logout() {
		// clear credential
		APIAuthentication auth = new APIAuthentication(getActivity());
		// Credentials are cleared before leaving so MainActivity starts logged out.
		auth.clear();

		// goto login page and clear backstack so that back button will not return to application.
		Intent mainIntent = new Intent(getActivity(), MainActivity.class);
		// CLEAR_TOP with NEW_TASK clears the activities above MainActivity, so Back does not
		// return to the profile.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mainIntent);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Sets the screen name parameter on the tracker, then sends an app view hit that carries
		// it.
		Tracker t = EasyTracker.getInstance(getActivity());

		// Set screen name.
		t.set("&cd", "Profile");

		// Send a screen view.
		t.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
