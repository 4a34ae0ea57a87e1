/*
 * Hosts the main screen, where a bottom tab bar swaps four fragments inside one container and a
 * fifth tab opens the upload screen. onCreate finds the tab views and gives all of them a single
 * click listener. It also builds the four fragments up front, shows the home one and starts
 * loading two interstitial ads. The listener sends each tab through showFragment, which records
 * currentTag and then adds or reveals the fragment, and through animateTabPress, which calls
 * highlightTab once the icon has shrunk. onResume refreshes the profile tab's avatar, and
 * showInterstitial falls back from one ad source to the other.
 */
package com.belrerix.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.CustomApp;
import app.fragments.ExploreFragment;
import app.fragments.FollowFragment;
import app.fragments.HomeFragment;
import app.fragments.ProfileFragment;
import app.util.Logger;
import app.util.VideoAppHelper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ncrypt.helo.video.status.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Sure extends BaseAct {
    private View tabHome, tabPopular,  tabUpload, tabProfile, tabFollow;
    private ImageView iconHome, iconPopular, iconFollow;
    RoundedImageView iconProfile;
    private TextView labelHome, labelSearch,  labelProfile, labelFollow;
    /**
     * Stays true for two seconds after the first back press; a second press inside that window
     * finishes the activity.
     */
    private boolean exitPending = false;

    /**
     * These tags key each fragment in the FragmentManager and are compared with currentTag so that
     * tapping the tab already on screen does nothing.
     */
    private static String TAG_HOME = "home_f";
    private static String TAG_EXPLORE = "explore_f";
    private static String TAG_PROFILE = "profile_f";
    private static String TAG_FOLLOW = "follow_f";
    /**
     * Null until onCreate shows home; showFragment sets it before committing, which is what makes
     * the listener's same-tab checks work.
     */
    private String currentTag;

    private HomeFragment homeFragment;
    private ExploreFragment popularFragment;
    private ProfileFragment profileFragment;
    private FollowFragment followFragment;

    private Toast toast;

    /**
     * Counts calls to tickAdCounter; nothing in this class resets it.
     */
    int adCounter = 0;
    private InterstitialAd facebookAd;
    private Interstitial appnextAd;


    @Override
    public void onBackPressed() {

        // On the second press, cancel the hint toast so it doesn't outlive the activity.
        if (exitPending) {
            if (toast != null) {
                toast.cancel();
            }
            finish();
            return;
        }
        exitPending = true;
        toast = Toast.makeText(this, "Tap again to exit", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // After 2000 ms the flag clears, so a press that comes more than two seconds after the
        // first starts over with a new toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_main);
        // Copies the saved language id into the helper's static field only when it is positive;
        // onDestroy puts it back to 0.
        if (CustomApp.getInstance().getSettings().getLanguageId() > 0) VideoAppHelper.languageId = CustomApp.getInstance().getSettings().getLanguageId();





        tabHome = findView(R.id.layoutTabHome);
        tabPopular = findView(R.id.layoutTabPopular);
        tabProfile = findView(R.id.layoutTabProfile);
        tabFollow = findView(R.id.layoutTabFollow);
        tabUpload = findView(R.id.layoutTabUpload);
        iconHome = (ImageView) findView(R.id.imgTabHome);
        iconPopular = (ImageView) findView(R.id.imgTabPopular);
        iconProfile = (RoundedImageView) findView(R.id.imgTabProfile);
        iconFollow = (ImageView) findView(R.id.imgTabFollow);
        labelHome = (TextView) findView(R.id.txtTabHome);
        labelSearch = (TextView) findView(R.id.txtTabSearch);
        labelProfile = (TextView) findView(R.id.txtTabProfile);
        labelFollow = (TextView) findView(R.id.txtTabFollow);

        // All five tabs share one listener, which tells them apart by view id.
        tabHome.setOnClickListener(tabClickListener);
        tabPopular.setOnClickListener(tabClickListener);
        tabProfile.setOnClickListener(tabClickListener);
        tabFollow.setOnClickListener(tabClickListener);
        tabUpload.setOnClickListener(tabClickListener);

        VideoAppHelper.checkRateAppPrompt(getActivity());
        VideoAppHelper.checkWhatsappSharePrompt(getActivity());

        //load first fragment
        homeFragment = new HomeFragment();
        // Gives HomeFragment an empty, non-null arguments bundle.
        Bundle bundle = new Bundle();
        homeFragment.setArguments(bundle);

        // These are only added to the container the first time their tab is selected, through
        // showFragment.
        popularFragment = new ExploreFragment();
        profileFragment = new ProfileFragment();
        followFragment = new FollowFragment();



        // The first tab is highlighted directly, without the press animation.
        showFragment(homeFragment, TAG_HOME);
        highlightTab(iconHome, labelHome);

        loadFacebookAd();
        loadAppnextAd();
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoAppHelper.languageId = 0;
        if (facebookAd != null)
            facebookAd.destroy();

    }

    /**
     * Returns true only on the 2nd and 6th call; for example calls 1, 3, 4, 5 and 7 onward return
     * false, because the counter keeps climbing past 6.
     */
    public boolean tickAdCounter() {
        adCounter++;
        Logger.log("myAds Sure", "ADS_COUNTER_DOWNLOAD : " + adCounter);
        return adCounter == 2 || adCounter == 6;
    }

    /**
     * Each call replaces the field with a fresh instance and starts loading it.
     */
    private void loadFacebookAd() {
        facebookAd = new InterstitialAd(getActivity(), getString(R.string.facebook_interstitial_mainactivity));
        facebookAd.loadAd();
    }

    private void loadAppnextAd() {
        appnextAd = new Interstitial(this, getString(R.string.appnext_native_list));
        appnextAd.loadAd();
    }

    /**
     * Returns true when some ad was shown. If the primary ad is not ready, it is reloaded and the
     * secondary one is tried: for example, primary not loaded and secondary loaded gives a primary
     * reload, the secondary shown and true.
     */
    public boolean showInterstitial() {
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            // A loaded but invalidated ad can't be shown, so it is treated the same as an unloaded
            // one.
            if (facebookAd.isAdInvalidated()) {
                loadFacebookAd();
                return showAppnextAd();
            }

            facebookAd.show();
            return true;
        } else {
            loadFacebookAd();
            return showAppnextAd();
        }
    }

    /**
     * When the ad isn't ready this starts a new load and returns false so callers know nothing
     * appeared; it relies on onCreate having set appnextAd.
     */
    private boolean showAppnextAd() {
        if (appnextAd.isAdLoaded()) {
            appnextAd.showAd();
            return true;
        } else {
            loadAppnextAd();
            return false;
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hide the keyboard before any tab switch so it doesn't stay over the new content.
            VideoAppHelper.hideKeyboard(getActivity());

            if (v.getId() == tabHome.getId()) {
                // Re-tapping the current tab neither re-shows the fragment nor animates.
                if (getTagHome().equals(currentTag)) {

                    return;
                }
                showFragment(homeFragment, getTagHome());
                animateTabPress(iconHome, labelHome, true);
            } else if (v.getId() == tabPopular.getId()) {
                if (getTagExplore().equals(currentTag)) {

                    return;
                }
                showFragment(popularFragment, getTagExplore());



                animateTabPress(iconPopular, labelSearch, true);
            } else if (v.getId() == tabFollow.getId()) {
                if (getTagFollow().equals(currentTag)) {

                    return;
                }
                // Follow and Profile open only when requireLogin returns true; otherwise the icon
                // still plays the press animation with select false, so the highlight stays on the
                // current tab.
                if (VideoAppHelper.requireLogin(getActivity())) {
                    showFragment(followFragment, getTagFollow());
                    animateTabPress(iconFollow, labelFollow, true);
                } else {
                    animateTabPress(iconFollow, labelFollow, false);
                }
            } else if (v.getId() == tabProfile.getId()) {
                if (getTagProfile().equals(currentTag)) {

                    return;
                }
                if (VideoAppHelper.requireLogin(getActivity())) {
                    // Marks the profile as opened from the bottom bar, set each time before it is
                    // shown.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_bottom_tab", true);
                    profileFragment.setArguments(bundle);

                    showFragment(profileFragment, getTagProfile());
                    animateTabPress(iconProfile, labelProfile, true);
                } else {
                    animateTabPress(iconProfile, labelProfile, false);
                }
            } else if (v.getId() == tabUpload.getId()) {
                // Upload opens a separate activity rather than a fragment, so currentTag and the
                // highlight don't change and no same-tab check is needed.
                if (VideoAppHelper.requireLogin(getActivity())) {
                    startActivity(new Intent(getActivity(), UploadVideoActivity.class));
                    // The new screen slides up from the bottom while this one stays still.
                    overridePendingTransition(R.anim.bottom_up, R.anim.nothing);
                }
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception while refreshing the avatar is only printed, so resuming continues.
            if (CustomApp.getInstance().getSettings().isLoggedIn()) {
                // Logged in but no cached user: the icon is left as it is.
                if (VideoAppHelper.getLoggedInUser() == null)
                    return;
                Picasso.with(getActivity()).load(VideoAppHelper.getLoggedInUser().image).fit().placeholder(R.drawable.avatar_profile).into(iconProfile, new Callback() {
                    @Override
                    public void onSuccess() {
                        // After the avatar loads, 2dp padding and a 1dp border make it look
                        // ringed; highlightTab colours that border.
                        int dp2 = VideoAppHelper.dpToPx(2, getActivity());
                        iconProfile.setPadding(dp2, dp2, dp2, dp2);
                        iconProfile.setBorderWidth((float) VideoAppHelper.dpToPx(1, getActivity()));
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // Logged out: remove the ring and show the default avatar.
                iconProfile.setPadding(0, 0, 0, 0);
                iconProfile.setBorderWidth(0f);
                iconProfile.setImageResource(R.drawable.avatar_profile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shrinks the icon to 60% over 80 ms, highlights the tab at that smallest point when select is
     * true, then scales back to full size over 60 ms.
     */
    private void animateTabPress(final ImageView icon, final TextView label, final boolean select) {
        icon.animate().setDuration(80).scaleX(.6f).scaleY(.6f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (select) {
                    highlightTab(icon, label);
                }

                icon.animate().setDuration(60).scaleX(1f).scaleY(1f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        icon.clearAnimation();
                    }
                }).start();
            }
        }).start();
    }

    /**
     * Static accessors for the tags, used by the listener when comparing with currentTag.
     */
    public static String getTagExplore() {
        return TAG_EXPLORE;
    }

    public static String getTagFollow() {
        return TAG_FOLLOW;
    }

    public static String getTagHome() {
        return TAG_HOME;
    }

    public static String getTagProfile() {
        return TAG_PROFILE;
    }

    /**
     * The first time a tag is seen, every fragment in the manager is hidden and the given one is
     * added under that tag and pushed on the back stack by name. Later calls with the same tag
     * show the existing fragment and hide all others, ignoring the fragment passed in.
     */
    public void showFragment(Fragment fragment, String tag) {
        currentTag = tag;
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction  fragmentTransaction = fm.beginTransaction();
        // The lookup by tag decides between adding a new fragment and revealing an existing one.
        if (fm.findFragmentByTag(tag) == null) {
            for (Fragment fr : fm.getFragments()) {
                fragmentTransaction.hide(fr);
            }
            fragmentTransaction.add(R.id.container, fragment, tag);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } else {
            // show the fragment with this tag and hide all others
            for (Fragment fr : fm.getFragments()) {
                // Assumes every fragment in the manager carries a tag, as all those added by this
                // method do.
                if (fr.getTag().equals(tag)) {



                    fragmentTransaction.show(fr);
                } else {
                    fragmentTransaction.hide(fr);
                }
            }
            fragmentTransaction.commit();
        }
    }
    /**
     * Resets all four icons and labels to the unselected colour, then colours only the chosen tab.
     */
    private void highlightTab(ImageView icon, TextView label) {
        iconHome.clearColorFilter();
        iconPopular.clearColorFilter();
        iconProfile.clearColorFilter();
        iconFollow.clearColorFilter();

        labelHome.setTextColor(ContextCompat.getColor(getActivity(), R.color.icon_color));
        labelSearch.setTextColor(ContextCompat.getColor(getActivity(), R.color.icon_color));
        labelProfile.setTextColor(ContextCompat.getColor(getActivity(), R.color.icon_color));
        labelFollow.setTextColor(ContextCompat.getColor(getActivity(), R.color.icon_color));



        // A logged-in profile tab shows the user's avatar, so its border is coloured instead of
        // tinting the image.
        if (CustomApp.getInstance().getSettings().isLoggedIn() && icon.getId() == iconProfile.getId()) {
            iconProfile.setBorderColor(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
            label.setTextColor(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
        } else {
            // For any other tab while logged in, the profile border goes back to the normal
            // colour; when logged out, onResume set the border width to 0.
            if (CustomApp.getInstance().getSettings().isLoggedIn()) {
                iconProfile.setBorderColor(ContextCompat.getColor(getActivity(), R.color.icon_color));
            }
            // Tint the chosen icon; a logged-out profile icon takes this path too.
            icon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
            label.setTextColor(ContextCompat.getColor(getActivity(), R.color.selected_tab_color));
        }
    }

    public void setTabListener(TabListener listener) {

    }

    public interface TabListener {

    }
}
