/*
 * Shows a user profile screen in one of two modes: the logged-in user's own profile when no target
 * user was passed in, or when the passed user has the same id, and another user's profile
 * otherwise. onCreateView reads the arguments and the logged-in user, binds the views, then calls
 * setupProfileViews. That method picks the mode, and the mode drives loadUserStats, the page count
 * in setupViewPager and the arguments handed to each page. The follow button's text doubles as its
 * state ("Loading", "Follow", "Unfollow", "Retry"), and sendFollowRequest reloads the stats when
 * its request ends. The fragment registers with UserStorage in onCreateView and unregisters in
 * onDestroy, so own-profile name and image edits reach onUserChanged.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import adapter.AppRecyclerAdapter;
import adapter.UserListAdapter;

import app.util.ApiClient;
import app.util.Logger;
import util.JsonParser;
import app.util.UserStorage;
import app.util.VideoAppHelper;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.SettingActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ncrypt.helo.video.status.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import pojo.UserModel;

public class ProfileFragment extends BaseFragment {
    /**
     * fromBottomTab comes from the "from_bottom_tab" argument and chooses between the settings
     * button and the back button. ownProfile is set to true by setupProfileViews when targetUser
     * ends up null, and later methods branch on it.
     */
    private boolean fromBottomTab = false, ownProfile = false;
    /**
     * A null targetUser means own profile. setupProfileViews also nulls it when its id equals the
     * logged-in user's id.
     */
    private UserModel loggedInUser, targetUser;
    /**
     * Reset to 0 at the start of each loadUserStats, then set from the "followers" entry of the
     * reply.
     */
    private int followersCount = 0;
    private ViewPager viewPager;
    private ProfilePagerAdapter pagerAdapter;
    private ImageView profileImage, settingsButton;
    private TextView nameText, followingCountView, followersCountView, videoCountView, followButton;
    private FrameLayout headerLayout;
    private View followersLayout, followingLayout, tabDivider;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    /**
     * Filled by the ProfilePagerAdapter constructor, so index 0 is the videos page and index 1 is
     * the favourites page. onPageSelected looks up pages here by pager position.
     */
    private ArrayList<VideoListFragment> fragments = new ArrayList<>();
    /**
     * This field and the list fields below are reassigned by every showUserListDialog call, so
     * they always refer to the newest dialog.
     */
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    private ArrayList<UserModel> userList;
    private ProgressBar progressBar;
    private TextView noResultText;
    private UserListAdapter userListAdapter;

    private void setupProfileViews() {
        // Detaches the old listener so that taps do nothing until the listener for the chosen mode
        // is attached below.
        followButton.setOnClickListener(null);

        // Placeholders that stay until the loadUserStats reply fills them in.
        followingCountView.setText("-");
        followersCountView.setText("-");
        videoCountView.setText("-");

        // check if this profile view is for target user or own user
        if (targetUser != null && targetUser.id == loggedInUser.id) {
            // For example, a targetUser with id 7 viewed by logged-in user 7 becomes own-profile
            // mode with "Edit Profile". loggedInUser must be non-null here, because it is
            // dereferenced without a check.
            targetUser = null;
        }

        if (targetUser == null) { // own user profile

            ownProfile = true;

            followButton.setText("Edit Profile");

            nameText.setText(String.valueOf(loggedInUser.name));

            Picasso.with(getActivity()).load(String.valueOf(loggedInUser.image))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop().fit().into(profileImage);

            // onclick
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), EditUserActivity.class));
                }
            });

        } else { // other's profile
            nameText.setText(String.valueOf(targetUser.name));

            Picasso.with(getActivity()).load(String.valueOf(targetUser.image))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop().fit().into(profileImage);

            // onclick
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Retry" is only set by a loadUserStats failure, so a tap in that state
                    // fetches the stats again rather than sending a follow request.
                    if ("Retry".contentEquals(followButton.getText())) {
                        loadUserStats();
                        return;
                    }
                    sendFollowRequest();
                }
            });
        }

        // Order matters here: loadUserStats and setupViewPager both read the ownProfile and
        // targetUser values settled above.
        loadUserStats();
        setupViewPager();

        // The header starts pinned and stays that way until a page change lets
        // updateHeaderOnScroll decide again.
        collapseHeader();

        // set followers and following click
        followersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is resolved at tap time: the target user's if one is shown, otherwise the
                // logged-in user's.
                int id = (targetUser != null)? targetUser.id : loggedInUser.id;
                showUserListDialog(true, id);
            }
        });
        followingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userId = (targetUser != null)? targetUser.id : loggedInUser.id;
                showUserListDialog(false, userId);
            }
        });
    }

    private void setupViewPager() {
        // The videos page is always present, and the favourites page is added only for the user's
        // own profile. So another user's profile has 1 page and no tabs, while your own has 2
        // pages.
        int pageCount = 1;
        if (ownProfile) {
            pageCount += 1;
        }
        pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager(), pageCount);

        viewPager.setAdapter(pagerAdapter);

        if (pagerAdapter.getCount() > 1) {
            // setupWithViewPager creates one tab per adapter page. The custom views are then
            // attached so that tintTabIcons can find imgView in each tab.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
            }
            tintTabIcons(0);
        } else {
            tabLayout.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                tintTabIcons(position);

                // expand header, then update its scrolling for the selected page
                appBarLayout.setExpanded(true, false);
                // The post defers the check until after the expand has been laid out, so
                // findLastVisibleItemPosition reflects the newly shown page.
                // fragments.get(position) relies on the list order matching the page order.
                appBarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        updateHeaderOnScroll(fragments.get(position).getListView());
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadUserStats() {
        followersCount = 0;
        if (!ownProfile) {
            // The button stays disabled while the follow state is unknown. It is enabled again by
            // the "follow" entry of the reply or by onFailure.
            followButton.setText("Loading");
            followButton.setEnabled(false);
        }

        // In own mode targetUser is null, so the id comes from loggedInUser. The second argument
        // passes the viewer's id along with the profile id.
        int userId = (ownProfile)? loggedInUser.id : targetUser.id;
        String url = ApiClient.getUserStatusUrl(userId, loggedInUser.id);

        ApiClient.get(url, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.log("MyFollowUserStatus", response.trim());
                    JSONObject resObj = new JSONObject(response.trim());

                    // The reply is read as {"values":[{"name":..., "value":...}]}, and each entry
                    // updates one view, matched by name. Names that are not listed are ignored. If
                    // any entry throws, the loop stops, and views that were updated before the
                    // error keep their new values.
                    JSONArray values = resObj.getJSONArray("values");
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject item = values.getJSONObject(i);
                        String name = item.getString("name");

                        if ("follow".equals(name)) { // if not own profile
                            if (!ownProfile) {
                                followButton.setEnabled(true);

                                // A true value means the viewer already follows, so the button
                                // offers "Unfollow".
                                if (item.getBoolean("value")) {
                                    followButton.setText("Unfollow");
                                } else {
                                    followButton.setText("Follow");
                                }
                            }
                        } else if (name.equals("followers")) {
                            followersCount = item.getInt("value");
                            followersCountView.setText(VideoAppHelper.formatCount(followersCount));
                        } else if (name.equals("followings")) {
                            followingCountView.setText(VideoAppHelper.formatCount(item.getInt("value")));
                        } else if (name.equals("status")) {
                            videoCountView.setText(VideoAppHelper.formatCount(item.getInt("value")));
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                // No status or body is inspected. Any failure is only logged here and shown
                // through the button.
                throwable.printStackTrace();
                if (!ownProfile) { // a tap loads the stats again
                    followButton.setEnabled(true);
                    followButton.setText("Retry");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Returns true when the pager shows index 1, the favourites page, which exists only in
     * own-profile mode.
     */
    boolean isSecondPageSelected() {
        return viewPager.getCurrentItem() == 1;
    }

    /**
     * Pins the header in place: the no-scroll flag stops it from scrolling away, and removing the
     * behavior stops the app bar from reacting to list scrolls. Reassigning the layout params is
     * what applies both changes.
     */
    private void collapseHeader() {

        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        headerLayout.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(null);
        appBarLayout.setLayoutParams(layoutParams);
    }

    /**
     * Lets the header scroll off with the list until it reaches its collapsed height, by restoring
     * the scroll flags and attaching a fresh AppBarLayout.Behavior.
     */
    private void expandHeader() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
        lp.setScrollFlags(
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                        AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        headerLayout.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(new AppBarLayout.Behavior());
        appBarLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the UserStorage.register call in onCreateView.
        UserStorage.unregister(this);
    }

    /**
     * Receives UserEvents through UserStorage's Otto bus. It acts only in own-profile mode and
     * refreshes the name and image, while the counts stay as they were.
     */
    @Subscribe
    public void onUserChanged(UserStorage.UserEvent userEvent) {
        if (userEvent.user != null && loggedInUser != null && ownProfile) {
            loggedInUser = userEvent.user;
            // load data
            nameText.setText(String.valueOf(loggedInUser.name));
            Picasso.with(getActivity()).load(String.valueOf(loggedInUser.image))
                    .placeholder(R.drawable.ic_avatar_details_screen)
                    .centerCrop().fit().into(profileImage);
        }
    }

    private void sendFollowRequest() {

        // The button stays disabled and shows "Loading" until the stats reload in onFinish sets it
        // again.
        followButton.setEnabled(false);
        followButton.setText("Loading");

        // No follow or unfollow flag is sent: the same request goes out whether the button showed
        // "Follow" or "Unfollow".
        String url = ApiClient.getFollowRequestUrl(targetUser.id, loggedInUser.id, loggedInUser.status);

        // The reply body is ignored. onFinish runs after both success and failure, so the button
        // text always comes from a fresh stats reply.
        ApiClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadUserStats();
            }
        });
    }

    /**
     * Serves the profile's video pages from the shared fragments list, and supplies an icon view
     * for each tab.
     */
    public class ProfilePagerAdapter extends FragmentPagerAdapter {

        int[] tabIcons = { R.drawable.ic_video_tab_xml, R.drawable.ic_favourite_tab_xml};
        public int pageCount;

        /**
         * Always creates two fragments, even when pageCount is 1. In that case only index 0 is
         * ever requested.
         */
        public ProfilePagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;

            // create fragments

            VideoListFragment baseFragment1 = new VideoListFragment();
            VideoListFragment baseFragment2 = new VideoListFragment();

            fragments.add(baseFragment1);
            fragments.add(baseFragment2);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the instance that was built in advance instead of a new one, so its position
            // in fragments matches the page index.
            VideoListFragment fragment = fragments.get(position);

            switch (position) {
                case 0:
                    Bundle bundle = new Bundle();
                    // "from_tab" receives 3 for own videos, 4 for another user's videos (together
                    // with "user_model"), and 5 for the favourites page. These values are passed
                    // on as they stand.
                    if (ownProfile) {
                        bundle.putInt("from_tab", 3);
                    } else {
                        bundle.putInt("from_tab", 4);
                        bundle.putSerializable("user_model", targetUser);
                    }
                    bundle.putBoolean("load_before_visibility_hind", true);
                    fragment.setArguments(bundle);
                    return fragment;  // videos
                default:
                    Bundle bundle2 = new Bundle();
                    bundle2.putInt("from_tab", 5);
                    fragment.setArguments(bundle2);
                    return fragment; // favourites
            }
        }

        /**
         * Inflates one tab layout and sets the icon for the given position. tabIcons has two
         * entries, so only positions 0 and 1 are valid.
         */
        public View getTabView(int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab_profile, null);
            ImageView imgView = view.findViewById(R.id.imgView);
            imgView.setImageResource(tabIcons[position]);
            return view;
        }

    }

    /**
     * Builds and shows a new dialog on each call, then fills its list asynchronously. The progress
     * bar stays visible until the request finishes.
     */
    @SuppressLint("InflateParams")
    private void showUserListDialog(boolean isFollowers, int userId) {
        dialog = new AlertDialog.Builder(getActivity()).create();
        if (isFollowers) {
            dialog.setTitle("Followers");
        } else {
            dialog.setTitle("Followings");
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_followers_following_list, null);

        dialog.setView(view);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();

        recyclerView  = view.findViewById(R.id.recyclerViewFollowersFollowingList);
        progressBar = view.findViewById(R.id.progressBarFollowersFollowingList);
        noResultText = view.findViewById(R.id.txtNoResultFollowersFollowingList);
        noResultText.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list and adapter for each dialog, which the fields then point at.
        userList = new ArrayList<>();
        userListAdapter = new UserListAdapter(getActivity(), userList);
        recyclerView.setAdapter(userListAdapter);

        userListAdapter.setOnItemClickListener(new AppRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Indexes the userList field, which holds the list of the most recently opened
                // dialog.
                UserModel userModel = userList.get(position);

                Intent intent = new Intent(getActivity(), AllUserProfileActivity.class);
                intent.putExtra("user_model", userModel);
                startActivity(intent);
            }
        });

        // isFollowers true loads the users following userId, and false loads the users userId
        // follows.
        String url = (isFollowers)? ApiClient.getFollowersUrl(userId) : ApiClient.getFollowingsUrl(userId);

        // The fields move on to a newer dialog, so the reply fills this dialog's own views and list.
        final ArrayList<UserModel> users = userList;
        final UserListAdapter adapter = userListAdapter;
        final View progress = progressBar, noResult = noResultText;
        ApiClient.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    Logger.log("MyFollowers", response);
                    // parseUsers fills the captured list. A parse error is only logged, and
                    // whatever was added before the error stays in the list.
                    JsonParser.parseUsers(new JSONArray(response), users);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure alike. For example, a failed request leaves the
                // list empty, so the spinner hides and the no-result text appears.
                progress.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                if (users.isEmpty()) {
                    noResult.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // tint to the selected icon according to position
    private void tintTabIcons(int position) {

        // Single-page profiles hide the tab layout and never attach custom tab views, so there is
        // nothing to tint.
        if (tabLayout.getVisibility() == View.GONE) return;

        // The selected tab's icon gets icon_color and every other tab's icon gets
        // tab_unselected_gray.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            View customView = tabLayout.getTabAt(i).getCustomView();
            ImageView iconImage = customView.findViewById(R.id.imgView);

            if (i == position) {
                iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.icon_color));
            } else {
                iconImage.setColorFilter(ContextCompat.getColor(getContext(), R.color.tab_unselected_gray));
            }
        }
    }

    /**
     * Pins the header when the list's last item is visible, and lets it scroll otherwise. The
     * layout manager must be a GridLayoutManager, or the cast throws. For example, with 5 items
     * and last visible position 4, 4 >= 4 pins the header; with last visible position 2 the header
     * can scroll. An empty list returns NO_POSITION (-1), and -1 >= -1 also pins it.
     */
    public void updateHeaderOnScroll(RecyclerView view) {
        // Without an adapter there is no item count, so the header keeps its current mode.
        if (view.getAdapter() == null) return;

        int total = view.getAdapter().getItemCount();
        GridLayoutManager layoutManager = (GridLayoutManager) view.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        if (lastVisibleItemPosition >= total-1) {
            collapseHeader();
        } else {
            expandHeader();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.f_profile, container, false);

        // Registers for UserEvent so onUserChanged receives profile edits. Unregistered in
        // onDestroy.
        UserStorage.register(this);

        if (getArguments() != null) {
            // Without arguments, targetUser stays null, which gives own-profile mode, and
            // fromBottomTab stays false, which gives the back-arrow button.
            targetUser = (UserModel) getArguments().getSerializable("user_model");
            fromBottomTab = getArguments().getBoolean("from_bottom_tab");
        }

        // Must be non-null: setupProfileViews and loadUserStats read it without a check.
        loggedInUser = VideoAppHelper.getLoggedInUser();

        viewPager = view.findViewById(R.id.pagerProfile);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        headerLayout = view.findViewById(R.id.layoutCollapsing);
        tabLayout = view.findViewById(R.id.tabLayoutProfile);
        tabDivider = view.findViewById(R.id.viewDividerTabLayoutProfile);
        settingsButton = view.findViewById(R.id.imgSettingPlusBack);
        profileImage = view.findViewById(R.id.imgUserProfile);
        nameText = view.findViewById(R.id.txtNameUserProfile);
        followingCountView = view.findViewById(R.id.txtFollowingCount);
        followersCountView = view.findViewById(R.id.txtFollowersCount);
        videoCountView = view.findViewById(R.id.txtVideoCount);
        followButton = view.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        followersLayout = view.findViewById(R.id.layoutFollowers);
        followingLayout = view.findViewById(R.id.layoutFollowing);

        // Opened from the bottom tab, the button opens settings. Otherwise it acts as back and
        // finishes the host activity.
        if (fromBottomTab) {
            settingsButton.setImageResource(R.drawable.ic_settings_black_24dp);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            });
        } else {
            settingsButton.setImageResource(R.drawable.ic_back_arrow);
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
        }

        view.findViewById(R.id.imgRateAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAppHelper.openOwnPlayStore(getActivity());
            }
        });
        view.findViewById(R.id.imgShareAppProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoAppHelper.shareApp(getActivity());
            }
        });

        // Runs last because it uses every view field bound above.
        setupProfileViews();

        return view;
    }
}
