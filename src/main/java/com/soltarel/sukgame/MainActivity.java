/*
 * Hosts the signed-in main screen: a toolbar with a custom logo view, a navigation drawer built as
 * a RecyclerView, and a content frame whose fragment is swapped by drawer selection. onCreate
 * sends unauthenticated users to WelcomeActivity and stops; otherwise it builds the drawer list,
 * starts an asynchronous profile request and opens the quests screen. The drawer list mDrawerData
 * is shared between the activity and its inner adapter. Index 0 holds the player, which is null
 * until the request succeeds, and indices 1 to 4 hold items whose positions equal the fragment
 * constants, so a clicked row's adapter position goes straight to selectItem.
 */
package com.soltarel.sukgame;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarel.sukgame.access.APIAuthentication;
import com.soltarel.sukgame.access.APIError;
import com.soltarel.sukgame.access.APIManager;
import com.soltarel.sukgame.activities.signin.WelcomeActivity;
import com.soltarel.sukgame.helpers.DimensionHelper;
import com.soltarel.sukgame.models.DrawerData;
import com.soltarel.sukgame.models.Player;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
    /**
     * These values double as drawer positions: they match the order of entries added in
     * setDrawerContent, with 0 being the profile header, which selectItem treats as nothing to
     * load.
     */
    private static final int EMPTY_FRAGMENT = 0;
    private static final int PROFILE_FRAGMENT = 1;
    private static final int QUESTS_FRAGMENT = 2;
    private static final int RANK_FRAGMENT = 3;
    private static final int HISTORY = 4;

    private DrawerLayout mDrawerLayout;
    private RecyclerView mDrawerList;
    private DrawerNavigationAdapter mDrawerAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private ImageView mActionBarLogoImage;
    private Toolbar mToolbar;

    private List<Object> mDrawerData;

    private Player myProfile;
    private APIAuthentication mAuthentication;

    /**
     * Position of the fragment now shown; it starts at 0 (EMPTY_FRAGMENT), so the first real
     * selection always differs from it and loads, and a tap on the header at position 0 never
     * replaces anything.
     */
    private int mCurrentViewPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuthentication = new APIAuthentication(this);
        // Checking before setContentView means an unauthenticated launch inflates nothing; finish
        // removes this activity so Back from the welcome screen does not return here, and the
        // return skips all drawer setup.
        if (!mAuthentication.isAuthenticated()){
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (RecyclerView) findViewById(R.id.left_drawer);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Must run after setSupportActionBar, because updateCustomActionBar does nothing when
        // there is no support action bar.
        updateCustomActionBar();

        // The drawer list is built before the profile request so that the success callback has an
        // index 0 to replace; at this point myProfile is still null.
        setDrawerContent();
        getProfile();

        mDrawerList.setLayoutManager(new LinearLayoutManager(this));
        mDrawerList.setHasFixedSize(false);

        mDrawerAdapter = new DrawerNavigationAdapter();
        mDrawerList.setAdapter( mDrawerAdapter );

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                 /* host Activity */
                mDrawerLayout,        /* DrawerLayout object */
                mToolbar,
                R.string.open_drawer, /* "open drawer" description for accessibility */
                R.string.close_drawer  /* "close drawer" description for accessibility */
                ) {
            // Invalidating the options menu on open and close makes onPrepareOptionsMenu run again
            // and re-pad the logo.
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener( mDrawerToggle );

        // Loads the quests screen first; because mCurrentViewPosition is still 0, the
        // same-position check does not stop it.
        selectItem(QUESTS_FRAGMENT);
    }

    /**
     * Inflates the logo layout with no parent and installs it as the action bar's custom view with
     * the title hidden; mActionBarLogoImage stays null when there is no support action bar, which
     * onPrepareOptionsMenu checks.
     */
    protected void updateCustomActionBar() {
        if (getSupportActionBar() != null) {
            View customView = getLayoutInflater().inflate(
                    R.layout.actionbar_custom, null);

            mActionBarLogoImage = (ImageView) customView
                    .findViewById(R.id.logo_image);

            getSupportActionBar().setCustomView(customView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Entry order defines drawer positions: a profile slot at 0 followed by the me, quest, rank
     * and history items at 1 to 4, the same values as the fragment constants.
     */
    private void setDrawerContent(){
        mDrawerData = new ArrayList<Object>();
        mDrawerData.add(myProfile);
        mDrawerData.add(new DrawerData.Item(getString(R.string.me), getResources().getDrawable(R.drawable.ic_action_account)));
        mDrawerData.add(new DrawerData.Item(getString(R.string.quest), getResources().getDrawable(R.drawable.ic_action_quest)));
        mDrawerData.add(new DrawerData.Item(getString(R.string.rank), getResources().getDrawable(R.drawable.ic_action_rank)));
        mDrawerData.add(new DrawerData.Item(getString(R.string.history), getResources().getDrawable(R.drawable.ic_action_history)));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /* Handle action bar item clicks here. The action bar will
     * automatically handle clicks on the Home/Up button, so long
     * as you specify a parent activity in AndroidManifest.xml. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /** Swaps fragments in the main content view */
    private void selectItem(int position) {
        // Same-position guard: tapping Quest (2) while quests is shown only closes the drawer
        // instead of rebuilding the fragment.
        if (mCurrentViewPosition==position){
            // if we are trying to load the same fragment we are already on, just close the drawer
            mDrawerLayout.closeDrawer(mDrawerList);
            return;
        }

        // Create a new fragment based on position
        Fragment fragment;

        switch (position) {
            case PROFILE_FRAGMENT:
                // Passes the profile as it is at tap time, which is null if the profile request
                // has not yet succeeded.
                fragment = ProfileFragment.newInstance(myProfile);
                break;
            case QUESTS_FRAGMENT:
                fragment = new QuestsFragment();
                break;
            case RANK_FRAGMENT:
                fragment = new RankFragment();
                break;
            case HISTORY:
                fragment = new HistoryFragment();
                break;
            // Position 0 (the header) or any unknown value loads nothing and leaves
            // mCurrentViewPosition unchanged.
            default:
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
        }
        // Recorded only once a fragment exists, so the default branch never changes the current
        // position.
        mCurrentViewPosition = position;

        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment is in content_frame; the transaction is not added to
        // the back stack, so Back does not step through earlier screens.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();

        // Close the drawer
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Fetches the player asynchronously; on success the null placeholder at index 0 is swapped for
     * the response and the whole adapter is refreshed so the header row rebinds with the profile
     * data.
     */
    private void getProfile(){
        if (mAuthentication.isAuthenticated()){
            APIManager.getProfile(this, new APIManager.ProfileCallback() {
                @Override
                public void success(Player response) {
                    myProfile = response;
                    mDrawerData.remove(0);
                    mDrawerData.add(0, myProfile);
                    mDrawerAdapter.notifyDataSetChanged();
                }

                // Errors other than a bad authentication token are ignored, so the header stays
                // unbound and no message is shown.
                @Override
                public void failure(APIError error) {
                    // Invalid token need to re-login
                    if (error.getErrorType() == APIError.APIErrorType.APIManagerErrorBadAuthenticationToken){
                        mAuthentication.logout();
                    }
                }
            });
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The logo view exists only if updateCustomActionBar found an action bar.
        if (mActionBarLogoImage != null) {
            // With no visible menu items the logo gets 48 dp of right padding, converted to
            // pixels; otherwise its padding is cleared, so the result follows the menu each time
            // the drawer callbacks invalidate it.
            if (!menu.hasVisibleItems()) {
                int menuItemWidth = DimensionHelper.dpToPx(48);
                mActionBarLogoImage.setPadding(0, 0, menuItemWidth, 0);
            } else {
                mActionBarLogoImage.setPadding(0, 0, 0, 0);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Adapter over mDrawerData that picks one of four row layouts from each entry's type; only
     * header and item rows are clickable, and both forward their adapter position to selectItem.
     */
    class DrawerNavigationAdapter extends RecyclerView.Adapter{

        private static final int TOP_CONTENT_TYPE = 0;
        private static final int SUBHEADER_TYPE = 1;
        private static final int ITEM_TYPE = 2;
        private static final int DIVIDER_TYPE = 3;

        class TopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CircularImageView profileImage;
            public TextView nameText;
            public TextView emailText;
            public ImageView coverImage;

            public TopViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);

                this.profileImage = (CircularImageView) itemView.findViewById(R.id.profile_image);
                this.nameText = (TextView) itemView.findViewById(R.id.name_text);
                this.emailText = (TextView) itemView.findViewById(R.id.email_text);
                this.coverImage = (ImageView) itemView.findViewById(R.id.cover_image);
            }

            @Override
            public void onClick(View v) {
                // The header sits at position 0, so this reaches selectItem's no-load path and
                // just closes the drawer.
                selectItem(getPosition());
            }
        }

        class SubheaderViewHolder extends RecyclerView.ViewHolder{

            public TextView subheaderText;

            public SubheaderViewHolder(View itemView) {
                super(itemView);

                this.subheaderText = (TextView) itemView.findViewById(R.id.subheader_text);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView thumbImage;
            public TextView itemText;

            public ItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                this.thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
                this.itemText = (TextView) itemView.findViewById(R.id.item_text);
            }

            @Override
            public void onClick(View v) {
                // Item positions 1 to 4 map directly onto the fragment constants; tapping Rank at
                // position 3 loads RankFragment.
                selectItem(getPosition());
            }
        }

        class DividerViewHolder extends RecyclerView.ViewHolder {

            public DividerViewHolder(View itemView) {
                super(itemView);
            }
        }

        public DrawerNavigationAdapter(){
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Any other view type returns null; getItemViewType yields only these four values or
            // the base default of 0.
            if (viewType == TOP_CONTENT_TYPE) {
                return new TopViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_drawer_profile, viewGroup, false));
            } else if (viewType == SUBHEADER_TYPE) {
                return new SubheaderViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_drawer_subheader, viewGroup, false));
            } else if (viewType == ITEM_TYPE) {
                return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_drawer_item, viewGroup, false));
            } else if (viewType == DIVIDER_TYPE) {
                return new DividerViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.adapter_drawer_divider, viewGroup, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding needs the holder and the entry type to agree; the null profile slot gets a
            // TopViewHolder but fails the instanceof Player test, so the header stays empty until
            // the profile arrives.
            Object object = mDrawerData.get(position);

            if (holder instanceof  TopViewHolder && object instanceof  Player){
                TopViewHolder topHolder = (TopViewHolder) holder;
                if (object != null){
                    Player profile = (Player) object;
                    // Picasso shows the placeholder drawable while the profile image loads.
                    Picasso.with(MainActivity.this).load(profile.getProfileImageUrl()).placeholder(R.drawable.im_placeholder).into(topHolder.profileImage);
                    topHolder.nameText.setText(profile.getName());
                    topHolder.emailText.setText(profile.getEmail());
                    APIManager.setFacebookCoverImage(MainActivity.this, topHolder.coverImage);
                }
            } else if (holder instanceof  SubheaderViewHolder && object instanceof DrawerData.Subheader){
                SubheaderViewHolder subheaderHolder = (SubheaderViewHolder) holder;
                DrawerData.Subheader subheader = (DrawerData.Subheader) object;
                subheaderHolder.subheaderText.setText(subheader.getTitle());
            } else if (holder instanceof  ItemViewHolder && object instanceof DrawerData.Item){
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                DrawerData.Item item = (DrawerData.Item) object;
                itemHolder.itemText.setText(item.getTitle());
                itemHolder.thumbImage.setImageDrawable(item.getThumbDrawable());
            } else if (holder instanceof  DividerViewHolder && object instanceof  DrawerData.Divider){
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object object = mDrawerData.get(position);
            // A null entry matches none of these tests and falls through to the base
            // implementation, which returns 0, the same as TOP_CONTENT_TYPE; that is how the
            // not-yet-loaded profile slot still gets a header row.
            if (object instanceof Player){
                return TOP_CONTENT_TYPE;
            } else if (object instanceof DrawerData.Subheader){
                return SUBHEADER_TYPE;
            } else if (object instanceof DrawerData.Item){
                return ITEM_TYPE;
            } else if (object instanceof DrawerData.Divider){
                return DIVIDER_TYPE;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows, though onCreate builds the list before the adapter is
            // attached.
            return mDrawerData == null ? 0 : mDrawerData.size();
        }
    }
}
