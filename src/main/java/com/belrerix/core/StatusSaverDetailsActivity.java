/*
 * Full-screen pager over a static list of statuses, one StatusDetailFragment per page. Callers
 * must fill the list through setStatuses and pass a "from" extra before starting the screen; an
 * empty list or a missing "from" finishes it at once. The "position" extra picks the first page.
 * Each time a page becomes current, every JZVideoPlayer video is released and that page's
 * fragment, cast to PageSelectable, gets onPageSelected; the first page gets the same call through
 * a posted runnable. Videos are released on pause, saved playback progress is cleared on destroy,
 * and back is offered to the player first.
 */
package com.belrerix.core;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentPagerAdapter;

import fragments.PageSelectable;
import app.statussaver.ui.StatusDetailFragment;
import util.transformers.StatusPageTransformer;

import cn.jzvd.JZVideoPlayer;

import com.ncrypt.helo.video.status.R;

import java.util.ArrayList;
import java.util.ListIterator;

import statussaver.ModelWhatsAppStatus;

public class StatusSaverDetailsActivity extends BaseAct {
    public FrameLayout adContainer;
    public StatusPagerAdapter adapter;
    public ViewPager pager;
    /**
     * Start page from the "position" extra, defaulting to 0; it indexes the list after setStatuses
     * has filtered it.
     */
    public int position;
    /**
     * Value of the "from" extra, passed unchanged to every fragment; -1 means the extra was
     * absent.
     */
    public int sourceType;

    /**
     * Pairs a transformer class with its simple name, returned by toString; here it only supplies
     * the class that onCreate instantiates by reflection.
     */
    public static final class PageTransformerSpec {
        public final Class<? extends ViewPager.PageTransformer> transformerClass;
        public final String simpleName;

        public PageTransformerSpec(Class<? extends ViewPager.PageTransformer> transformerClass) {
            this.transformerClass = transformerClass;
            this.simpleName = transformerClass.getSimpleName();
        }

        @Override
        public String toString() {
            return this.simpleName;
        }
    }

    /**
     * Reads the static list on every call, so the page count and items follow whatever the list
     * holds at that moment.
     */
    public class StatusPagerAdapter extends FragmentPagerAdapter {
        public StatusPagerAdapter() {
            super(StatusSaverDetailsActivity.this.getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a fresh fragment for the status at this index together with the source type.
            return StatusDetailFragment.newInstance((ModelWhatsAppStatus) StatusSaverDetailsActivity.getStatuses().get(position), StatusSaverDetailsActivity.this.sourceType);
        }

        @Override
        public int getCount() {
            return StatusSaverDetailsActivity.getStatuses().size();
        }
    }

    /**
     * Static and shared by every instance, so its contents outlive this activity and must be set
     * before each launch.
     */
    public static ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // backPress returns true when the player has handled the back press, in which case the
        // screen stays open.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        JZVideoPlayer.clearSavedProgress(getActivity(), null);
    }

    @Override
    public void onPause() {
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_saver_details);
        this.position = getIntent().getIntExtra("position", 0);
        this.sourceType = getIntent().getIntExtra("from", -1);
        // Nothing to page through, so the screen closes before any view lookups.
        if (statuses.isEmpty()) {
            finish();
        } else if (this.sourceType == -1) {
            finish();
        } else {
            this.pager = (ViewPager) findView(R.id.pagerStatusSaverDetails);
            this.adContainer = (FrameLayout) findViewById(R.id.layoutAdContainer);
            try {
                PageTransformerSpec pageTransformerSpec = new PageTransformerSpec(StatusPageTransformer.class);
                // If instantiation fails, the error is printed and the pager keeps its default
                // page transitions; true reverses the drawing order of pages.
                this.pager.setPageTransformer(true, pageTransformerSpec.transformerClass.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The ad container is always hidden here; nothing on this screen shows it again.
            hideAdContainer();
            setupPager();
        }
    }

    public final void setupPager() {
        this.adapter = new StatusPagerAdapter();
        this.pager.setAdapter(this.adapter);
        // The start page is set after the adapter is attached, since the pager needs an item count
        // to jump to it.
        this.pager.setCurrentItem(this.position);
        // Posted so it runs after the pager has created the current page, letting instantiateItem
        // return that existing fragment rather than adding a new one.
        this.pager.post(new Runnable() {
            @Override
            public void run() {
                PageSelectable selectable = (PageSelectable) StatusSaverDetailsActivity.this.adapter.instantiateItem(StatusSaverDetailsActivity.this.pager, StatusSaverDetailsActivity.this.pager.getCurrentItem());
                if (selectable != null) {
                    selectable.onPageSelected();
                }
            }
        });
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Stops any video still playing on the page being left before the new page is told
                // it is selected.
                JZVideoPlayer.releaseAllVideos();
                PageSelectable selectable = (PageSelectable) StatusSaverDetailsActivity.this.adapter.instantiateItem(StatusSaverDetailsActivity.this.pager, position);
                if (selectable != null) {
                    selectable.onPageSelected();
                }
            }
        });
    }

    public final void hideAdContainer() {
        this.adContainer.setVisibility(View.GONE);
    }

    /**
     * Replaces the list contents and keeps only entries whose mediaType is 1; for example, entries
     * with types [1, 2, 1] leave two. Passing the list returned by getStatuses empties it, because
     * clear runs before addAll.
     */
    public static void setStatuses(ArrayList<ModelWhatsAppStatus> list) {
        statuses.clear();
        statuses.addAll(list);
        ListIterator<ModelWhatsAppStatus> it = statuses.listIterator();
        while (it.hasNext()) {
            if (it.next().mediaType != 1) {
                it.remove();
            }
        }
    }

    /**
     * Returns the live static list as a raw ArrayList, so callers such as getItem cast each
     * element themselves.
     */
    public static ArrayList getStatuses() {
        return statuses;
    }
}
