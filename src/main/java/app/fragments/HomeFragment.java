/*
 * Builds a two-page home screen: a ViewPager whose adapter creates one VideoListFragment per page,
 * two text labels that switch pages, and a page-change listener that recolors the labels and icons
 * to mark the selected page. A button opens a bottom-sheet grid of languages parsed from the app
 * settings JSON, and the picked id is written to VideoAppHelper.languageId and UserStorage.
 * onCreateView must bind the tab views and read isLanguageSet before calling setupViewPager,
 * because updateTabColors uses those views and the adapter reads the flag when it builds page 0.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.CustomApp;

import adapter.AppRecyclerAdapter;
import adapter.LanguageAdapter;

import util.JsonParser;
import app.util.UserStorage;
import app.util.VideoAppHelper;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import pojo.ModelLanguageAndCategory;

public class HomeFragment extends BaseFragment {
    public ViewPager tabPager;
    public TextView randomTabText, popularTabText;
    public ImageView randomTabIcon, popularTabIcon;
    public HomePagerAdapter pagerAdapter;
    public ArrayList<ModelLanguageAndCategory> languages = new ArrayList<>();
    public LanguageAdapter languageAdapter;
    /**
     * Read once in onCreateView from VideoAppHelper.isLatestTabVisible(); it decides whether page
     * 0 asks for list type 10 or type 1.
     */
    public boolean isLanguageSet = false;

    /**
     * Page 0 highlights the random label and icon, and any other page highlights the popular pair.
     * It needs the views bound and an attached activity, since getActivity() resolves the colors.
     */
    public final void updateTabColors() {
        if (tabPager.getCurrentItem() == 0) {
            randomTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
            randomTabIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
            popularTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
            popularTabIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
        } else {
            randomTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
            randomTabIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tab_home_de_selected));
            popularTabText.setTextColor(ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
            popularTabIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tab_home_selected));
        }
    }

    /**
     * Has three outcomes. With no languages JSON in settings it shows a toast and starts
     * fetchSettings, and the user has to tap again later. If parsing leaves the list empty it
     * shows a second toast. Otherwise it opens the dialog.
     */
    public final void showLanguageDialog() {
        if (TextUtils.isEmpty(CustomApp.getInstance().getSettings().getLanguagesJson())) {
            VideoAppHelper.showToast(getActivity(), "Wait while fetching language");
            CustomApp.getInstance().fetchSettings();
        } else {
            // Parsing happens only while the cached list is empty, so once it is filled, later
            // settings JSON is not read again by this method. A JSONException is only printed, and
            // the emptiness check below decides what follows.
            if (languages.isEmpty()) {
                try {
                    JsonParser.parseLanguages(new JSONArray(CustomApp.getInstance().getSettings().getLanguagesJson()), languages, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (languages.isEmpty()) {
                VideoAppHelper.showToast(getActivity(), "Language is not loaded");
            } else {
                final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_language, null);
                dialog.setContentView(view);

                RecyclerView languageList = (RecyclerView) view.findViewById(R.id.recyclerViewLanguage);
                // Two columns of language cells.
                languageList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                languageAdapter = new LanguageAdapter(getActivity(), languages);
                languageList.setAdapter(languageAdapter);
                // Marks the currently active language id in the grid.
                languageAdapter.setSelectedId(VideoAppHelper.languageId);
                languageAdapter.setOnItemClickListener(new AppRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {
                        // The sheet closes on every tap, including a tap on the language that is
                        // already selected.
                        dialog.dismiss();

                        // The position indexes the same list that was handed to the adapter above.
                        ModelLanguageAndCategory model = languages.get(position);
                        // The id is written only when it differs from the current one, so picking
                        // the active language changes nothing.
                        if (VideoAppHelper.languageId != model.id) {
                            VideoAppHelper.languageId = model.id;
                            UserStorage.setLanguageId(model.id);
                        }
                    }
                });

                dialog.show();
            }
        }
    }

    public final void setupViewPager() {
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        tabPager.setAdapter(pagerAdapter);
        // The listener is attached only after this call, so onPageSelected does not fire for the
        // first page; updateTabColors is called directly to color it.
        tabPager.setCurrentItem(0);
        updateTabColors();
        tabPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change, whether from a swipe or a label tap, recolors both tabs.
                updateTabColors();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_home, container, false);

        tabPager = (ViewPager) view.findViewById(R.id.pagerHomeTab);
        randomTabText = (TextView) view.findViewById(R.id.txtTabRandomHome);
        popularTabText = (TextView) view.findViewById(R.id.txtTabPopularHome);
        randomTabIcon = (ImageView) view.findViewById(R.id.imgTabRandomHome);
        popularTabIcon = (ImageView) view.findViewById(R.id.imgTabPopularHome);
        // This must run before setupViewPager below, because getItem reads isLanguageSet when it
        // creates page 0.
        isLanguageSet = VideoAppHelper.isLatestTabVisible();

        randomTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the page is switched here; the colors follow through onPageSelected.
                tabPager.setCurrentItem(0);
            }
        });

        popularTabText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabPager.setCurrentItem(1);
            }
        });

        view.findViewById(R.id.imgWhatsAppStatusSaverHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity starts only when the storage permission check returns true; 1008 is
                // the request code passed along with it.
                if (VideoAppHelper.checkStoragePermission(getActivity(), 1008)) {
                    Intent it = new Intent(getActivity(), WhatsAppStatusSaverActivity.class);
                    startActivity(it);
                }
            }
        });

        view.findViewById(R.id.imgChangeLanguage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showLanguageDialog();
            }
        });

        setupViewPager();
        return view;
    }

    /**
     * An inner, non-static class, so getItem can read the fragment's isLanguageSet field.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // This count must match the positions handled in getItem(); any other position gets an empty
            // BaseFragment.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 sets load_before_visibility_hind, so its list starts loading in its own
            // onCreateView. Page 1 omits the flag and starts loading only when setUserVisibleHint
            // reports it visible and its list is empty.
            if (position == 0) {
                VideoListFragment frag = new VideoListFragment();
                Bundle bundle = new Bundle();

                if (isLanguageSet) {
                    bundle.putInt("from_tab", 10);//Language
                } else {
                    bundle.putInt("from_tab", 1);//Random
                }

                bundle.putBoolean("load_before_visibility_hind", true);
                frag.setArguments(bundle);
                return frag;
            } else if (position == 1) {
                VideoListFragment frag = new VideoListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("from_tab", 2);//popular
                frag.setArguments(bundle);
                return frag;
            }

            return new BaseFragment();
        }
    }
}
