/*
 * Hosts two pages, the live status grid and the saved status grid, in a ViewPager kept in step
 * with a two-tab bottom bar. It forwards each page selection to that page fragment's
 * onPageSelected. It also preloads Facebook and Appnext interstitial ads and shows one from
 * onStatusDownloaded, which the grid calls each time an item is opened.
 */
package app.statussaver.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.fragments.BaseFragment;
import app.util.Logger;

import androidx.fragment.app.FragmentPagerAdapter;

import com.appnext.ads.interstitial.Interstitial;
import com.facebook.ads.InterstitialAd;
import com.ncrypt.helo.video.status.R;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

public class StatusSaverFragment extends BaseFragment {
    private ViewPager viewPager;
    private com.roughike.bottombar.BottomBar bottomBar;

    private InterstitialAd facebookAd;
    private Interstitial appnextAd;

    /**
     * Holds a tab resource id, not a position. It starts at 0 and is set to the live tab id in
     * setupTabs.
     */
    private int selectedTab = 0;
    private int adCounter = 0;

    private StatusPagerAdapter pagerAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver, container, false);

        bottomBar = view.findViewById(R.id.bottomBarStatusDownloader);
        viewPager = view.findViewById(R.id.pagerStatusDownloader);

        setupTabs();
        loadFacebookAd();
        loadAppnextAd();

        return view;
    }

    private void setupTabs() {
        pagerAdapter = new StatusPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        bottomBar.setDefaultTab(R.id.tab_whatsapp_status);
        selectedTab = R.id.tab_whatsapp_status;

        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                // Re-selecting the current tab is ignored. Because onPageSelected updates
                // selectedTab before moving the bar, a tab callback that echoes a swipe returns
                // here instead of moving the pager again.
                if (selectedTab == tabId)
                    return;

                if (tabId == R.id.tab_whatsapp_status) {
                    viewPager.setCurrentItem(0);
                } else if (tabId == R.id.tab_status_saved) {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectedTab = R.id.tab_whatsapp_status;
                    bottomBar.selectTabAtPosition(0, true);
                } else if (position == 1) {
                    selectedTab = R.id.tab_status_saved;
                    bottomBar.selectTabAtPosition(1, true);
                }

                // FragmentPagerAdapter returns the fragment already attached for that position
                // when there is one, so this reaches the grid page itself. Both getItem results
                // extend BaseFragment, so the cast holds.
                BaseFragment fragment = (BaseFragment) pagerAdapter.instantiateItem(viewPager, position);
                if (fragment != null) {
                    fragment.onPageSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadFacebookAd() {
        facebookAd = new InterstitialAd(getActivity(), getString(R.string.facebook_interstitial));
        facebookAd.loadAd();
    }

    private void loadAppnextAd() {
        appnextAd = new Interstitial(getActivity(), getString(R.string.appnext_interstitial));
        appnextAd.loadAd();
    }

    private void showInterstitial() {
        // Facebook is preferred. An unloaded or invalidated Facebook ad falls back to Appnext and
        // starts a fresh Facebook load for next time; a shown Facebook ad is not reloaded here.
        if (facebookAd != null && facebookAd.isAdLoaded()) {
            if (facebookAd.isAdInvalidated()) {
                showAppnextOrLoad();

                loadFacebookAd();
                return;
            }

            facebookAd.show();
        } else {
            showAppnextOrLoad();
            loadFacebookAd();
        }
    }

    private void showAppnextOrLoad() {
        // When the Appnext ad is not ready, nothing is shown this time; only a new load starts.
        if (appnextAd.isAdLoaded()) {
            appnextAd.showAd();
        } else {
            loadAppnextAd();
        }
    }

    // Shows an interstitial on the 2nd, 5th and 8th call.
    public void onStatusDownloaded() {
        // The counter only grows, so for example the 9th and every later call shows nothing for
        // this fragment instance.
        adCounter++;
        Logger.log("myAds", "ADS_COUNTER_DOWNLOAD : " + adCounter);

        if (adCounter == 2 || adCounter == 5 || adCounter == 8) {
            showInterstitial();
        }
    }

    private class StatusPagerAdapter extends FragmentPagerAdapter {
        StatusPagerAdapter() {
            // Uses the child fragment manager because the pages are nested inside this fragment.
            super(StatusSaverFragment.this.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int i) {
            if (i == 0) {
                return StatusGridFragment.newInstance(StatusFileUtils.MODE_LIVE);
            } else if (i == 1) {
                return StatusGridFragment.newInstance(StatusFileUtils.MODE_SAVED);
            }

            // Unreachable while getCount returns 2; positions 0 and 1 map to the live and saved
            // modes.
            return new BaseFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
