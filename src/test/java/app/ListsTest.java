/*
 * Robolectric tests of the video lists: the home feed's paging, pull-to-refresh, error and retry
 * handling and promo banner, the language picker that filters the home lists, the explore screen's
 * tag chips, categories and search, and the tag and category list screens. Each test builds an
 * activity against the stub server inherited from AppTest. It waits for background loads with
 * waitFor, then advances the main looper so posted UI work runs. List contents are compared with
 * the server's own video set through count and assertAll. Loads are made to fail by pointing
 * CustomApp.apiUrl at a "gone/" path under the server domain, and the old value is put back
 * afterwards.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrerix.core.Sure;
import com.belrerix.core.VDODet;
import com.belrerix.core.VideoListByTagsAndCat;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ncrypt.helo.video.status.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.ExploreFragment;
import app.fragments.HomeFragment;
import app.fragments.VideoListFragment;
import app.util.VideoAppHelper;
import pojo.ModelVideos;
import stubserver.HeloServer;

public class ListsTest extends AppTest {

    /**
     * VideoAppHelper.languageId is static, so a language picked in one test would carry over into
     * later tests in the same run; resetting it to 0 gives each test the same starting value.
     */
    @Before
    public void resetLanguage() {
        VideoAppHelper.languageId = 0;
    }

    /**
     * Waits until both the app config and the languages JSON are stored in settings, then builds
     * the activity created, started and resumed, so the main screen is built with that data
     * already present.
     */
    static Sure startSure() {
        waitFor(() -> !CustomApp.getInstance().getSettings().getAppConfig().isEmpty()
                && !CustomApp.getInstance().getSettings().getLanguagesJson().isEmpty());
        return Robolectric.buildActivity(Sure.class).setup().get();
    }

    /**
     * Returns null if no fragment has the home tag, and throws ClassCastException if a fragment of
     * another type holds it.
     */
    static HomeFragment home(Sure sure) {
        return (HomeFragment) sure.getSupportFragmentManager().findFragmentByTag(Sure.getTagHome());
    }

    /**
     * Idles first so pending fragment work has run, then returns the first home child whose
     * listType matches. Every child is cast, so a child of another type would throw; if no child
     * matches, for example type 2 before the popular page exists, the test fails with the missing
     * type.
     */
    static VideoListFragment homeList(Sure sure, int type) {
        idle();
        for (Fragment f : home(sure).getChildFragmentManager().getFragments()) {
            if (((VideoListFragment) f).listType == type) return (VideoListFragment) f;
        }
        throw new AssertionError("no list " + type);
    }

    /**
     * Advances the paused main looper clock by 50 ms and runs every task that falls due, such as
     * delayed scroll callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Waiting for isLoading to drop is not enough on its own; the extra idle lets the main-thread
     * work queued after a load reach the adapter before anything is asserted.
     */
    static void loaded(VideoListFragment list) {
        waitFor(() -> !list.loadingHelper.isLoading);
        idle();
    }

    /**
     * Locks the server so its video list is not read while another thread holds the same monitor.
     * Videos marked inReview are skipped, so the result is the number the lists are expected to
     * show.
     */
    static long count(Predicate<HeloServer.Video> p) {
        synchronized (server) {
            return server.videos.stream().filter(v -> !v.inReview).filter(p).count();
        }
    }

    /**
     * The size check and the per-video check together mean the list holds as many entries as the
     * server has matching visible videos, and each entry's server copy matches p. For example,
     * with p testing languageId == 2, a list holding a language-1 video fails.
     */
    static void assertAll(VideoListFragment list, Predicate<HeloServer.Video> p) {
        assertEquals(count(p), list.videos.size());
        for (ModelVideos v : list.videos) assertTrue(p.test(server.video(v.id)));
    }

    /**
     * SwipeRefreshLayout keeps its listener in the private field mListener, so the field is read
     * by reflection and onRefresh is called directly, which is where a pull gesture ends, without
     * faking touches. The lookup throws NoSuchFieldException if the library has no field by that
     * name.
     */
    static void refresh(VideoListFragment list) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.refreshLayout)).onRefresh();
    }

    /**
     * Follows list type 1 from its first page through the promo banner, a failed and a successful
     * load-more, paging to the end, a failed reload and its retry, and opening a video, then
     * switches to the popular page.
     */
    @Test
    public void homeListPagesRefreshesRetriesShowsPromoAndOpensVideo() throws Exception {
        Sure sure = startSure();
        VideoListFragment list = homeList(sure, 1);
        loaded(list);
        assertEquals(HeloServer.PAGE_SIZE, list.videos.size());

        View promo = list.getView().findViewById(R.id.layoutPromo);
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("Photo Frames", ((TextView) list.getView().findViewById(R.id.txtTitlePromo)).getText().toString());
        promo.performClick();
        // The promo link comes from the server config key promo_banner.storeLink, so the started
        // intent's data must equal that URI.
        assertEquals(Uri.parse(server.config.get("promo_banner.storeLink")), shadowOf(sure).getNextStartedActivity().getData());

        // a failed load-more gives its page back, so the next scroll asks for the same page
        String api = CustomApp.apiUrl;
        CustomApp.apiUrl = server.domain() + "gone/";
        list.videoRecycler.scrollToPosition(list.videos.size() - 1);
        idle();
        loaded(list);
        assertEquals(0, list.loadingHelper.page);
        assertEquals(HeloServer.PAGE_SIZE, list.videos.size());
        CustomApp.apiUrl = api;
        // Returning to the top first makes the next jump to the last row a real position change,
        // so the scroll listener fires and asks for the next page again.
        list.videoRecycler.scrollToPosition(0);
        idle();

        // scrolling near the end shows the loading row (the server is held meanwhile), then the next page
        synchronized (server) {
            list.videoRecycler.scrollToPosition(list.videos.size() - 1);
            idle();
            assertEquals(3, list.videoAdapter.getItemViewType(list.videos.size() - 1));
        }
        loaded(list);
        assertEquals(2 * HeloServer.PAGE_SIZE, list.videos.size());
        // At most five more pages are requested; the bound keeps the loop finite if isLastPage
        // never turns true. The always-true predicate then requires every visible server video to
        // be listed.
        for (int i = 0; i < 5 && !list.loadingHelper.isLastPage; i++) {
            list.videoRecycler.scrollToPosition(list.videos.size() - 1);
            idle();
            loaded(list);
        }
        assertAll(list, v -> true);

        // a failed reload shows the error view; its retry loads page 0 again
        CustomApp.apiUrl = server.domain() + "gone/";
        // A refresh restarts from page 0, and with the broken URL the error view replaces the
        // list.
        refresh(list);
        loaded(list);
        assertEquals(View.VISIBLE, list.errorView.getVisibility());
        assertEquals("Something went wrong", list.errorView.titleText.getText().toString());
        CustomApp.apiUrl = api;
        // After apiUrl is restored, the retry button brings back exactly one page with the page
        // counter at 0.
        list.errorView.retryButton.performClick();
        loaded(list);
        assertEquals(View.GONE, list.errorView.getVisibility());
        assertEquals(HeloServer.PAGE_SIZE, list.videos.size());
        assertEquals(0, list.loadingHelper.page);

        // Tapping adapter position 2 starts VDODet with position 2. The list's current videos are
        // also stored in VideoAppHelper under list type 1, equal to list.videos.
        list.videoRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent it = shadowOf(sure).getNextStartedActivity();
        assertEquals(VDODet.class.getName(), it.getComponent().getClassName());
        assertEquals(2, it.getIntExtra("position", -1));
        assertEquals(list.videos, VideoAppHelper.getCachedVideos(1));

        // page 1: popular, loaded when it becomes visible, most viewed first
        home(sure).popularTabText.performClick();
        VideoListFragment popular = homeList(sure, 2);
        loaded(popular);
        assertEquals(HeloServer.PAGE_SIZE, popular.videos.size());
        assertEquals(20, popular.videos.get(0).id);
    }

    /**
     * Turns on the latest tab through the server config, fetches the config again and opens list
     * type 10, then drives the language picker from its "still fetching" toast to a choice that
     * refilters the list.
     */
    @Test
    public void languagePickerStoresLanguageAndReloadsHomeLists() throws Exception {
        // the start-up config reply comes first, so that it cannot overwrite the one fetched below
        waitFor(() -> !CustomApp.getInstance().getSettings().getAppConfig().isEmpty());
        // Server state is changed under its lock. The finally block puts the flag back to false so
        // later tests sharing the server see the tab hidden again.
        synchronized (server) {
            server.config.put("tab_latest.visible", "true");
        }
        try {
            CustomApp.getInstance().fetchAppConfig();
            // Waits until the refetched config has reached VideoAppHelper, so the main screen
            // built next includes the latest tab.
            waitFor(() -> VideoAppHelper.isLatestTabVisible());
            Sure sure = startSure();
            VideoListFragment list = homeList(sure, 10);
            loaded(list);
            assertEquals(HeloServer.PAGE_SIZE, list.videos.size());

            // With the stored languages removed, the first tap only shows the toast; the waitFor
            // after it shows that languages are stored again before the second tap opens the
            // picker.
            CustomApp.getInstance().getSettings().prefs.edit().remove("languages").commit();
            View icon = home(sure).getView().findViewById(R.id.imgChangeLanguage);
            icon.performClick();
            assertEquals("Wait while fetching language", ShadowToast.getTextOfLatestToast());
            waitFor(() -> !CustomApp.getInstance().getSettings().getLanguagesJson().isEmpty());
            icon.performClick();
            idle();
            BottomSheetDialog dialog = (BottomSheetDialog) ShadowDialog.getLatestDialog();
            RecyclerView languages = dialog.findViewById(R.id.recyclerViewLanguage);
            // The picker shows one row per server language.
            assertEquals(server.languages.size(), languages.getAdapter().getItemCount());
            languages.findViewHolderForAdapterPosition(1).itemView.performClick(); // Hindi, id 2
            // A choice closes the sheet, sets the language id both in the static field and in
            // stored settings, and reloads the list so it holds only that language's videos.
            assertFalse(dialog.isShowing());
            assertEquals(2, VideoAppHelper.languageId);
            assertEquals(2, CustomApp.getInstance().getSettings().getLanguageId());
            loaded(list);
            assertAll(list, v -> v.languageId == 2);
        } finally {
            synchronized (server) {
                server.config.put("tab_latest.visible", "false");
            }
        }
    }

    /**
     * Opens the explore tab and checks that categories and chips load, that they survive the view
     * being rebuilt, that chip, category and search actions start the tag and category list screen
     * with the right extras, and that a failed load can be retried.
     */
    @Test
    public void exploreShowsChipsAndCategoriesSearchesAndRetries() {
        Sure sure = startSure();
        sure.findViewById(R.id.layoutTabPopular).performClick();
        idle();
        ExploreFragment explore = (ExploreFragment) sure.getSupportFragmentManager().findFragmentByTag(Sure.getTagExplore());
        // A gone progress view marks the end of the load; the idle lets the adapter and chips bind
        // afterwards.
        waitFor(() -> explore.progressView.getVisibility() == View.GONE);
        idle();
        assertEquals(server.categories.size(), explore.recyclerView.getAdapter().getItemCount());
        assertTrue(explore.flowLayout.getChildCount() > 0);
        // Detaching and attaching again destroys and rebuilds the fragment's view; the second
        // count shows the categories are filled into the new view too.
        sure.getSupportFragmentManager().beginTransaction().detach(explore).commitNow(); // its view is made again
        sure.getSupportFragmentManager().beginTransaction().attach(explore).commitNow();
        waitFor(() -> explore.progressView.getVisibility() == View.GONE);
        idle();
        assertEquals(server.categories.size(), explore.recyclerView.getAdapter().getItemCount());

        // The chip shows "#funny", but the search extra it sends is "funny", without the leading
        // '#'.
        TextView chip = (TextView) explore.flowLayout.getChildAt(0);
        assertEquals("#funny", chip.getText().toString());
        chip.performClick();
        Intent it = shadowOf(sure).getNextStartedActivity();
        assertEquals(VideoListByTagsAndCat.class.getName(), it.getComponent().getClassName());
        assertEquals("funny", it.getStringExtra("extra_tag_to_search"));

        // The third category row sends its id 3 as extra_cat_id and its name as extra_tag.
        View row = explore.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Dance", ((TextView) row.findViewById(R.id.txtTagName)).getText().toString());
        row.performClick();
        it = shadowOf(sure).getNextStartedActivity();
        assertEquals(3, it.getIntExtra("extra_cat_id", 0));
        assertEquals("Dance", it.getStringExtra("extra_tag"));

        // An empty search box only shows a toast and starts nothing; with text, the text is sent
        // as the search tag.
        explore.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter text to search", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(sure).getNextStartedActivity());
        explore.searchEdit.setText("rain");
        explore.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("rain", shadowOf(sure).getNextStartedActivity().getStringExtra("extra_tag_to_search"));

        String api = CustomApp.apiUrl;
        CustomApp.apiUrl = server.domain() + "gone/";
        // A retry against the broken URL shows the error layout and leaves no chips. A retry after
        // apiUrl is restored fills one tag per server category.
        explore.errorLayout.retryButton.performClick();
        waitFor(() -> explore.errorLayout.getVisibility() == View.VISIBLE);
        assertEquals(0, explore.flowLayout.getChildCount());
        CustomApp.apiUrl = api;
        explore.errorLayout.retryButton.performClick();
        waitFor(() -> explore.flowLayout.getChildCount() > 0);
        assertEquals(server.categories.size(), explore.tags.size());
    }

    /**
     * Checks three list screens: a tag search lists only videos whose description contains the
     * tag, a category id lists only that category, and a tag with no matches shows the no-content
     * message.
     */
    @Test
    public void tagAndCategoryListScreens() {
        VideoListFragment list = listScreen(new Intent().putExtra("extra_tag", "#dance").putExtra("extra_tag_to_search", "dance"), "#dance");
        assertAll(list, v -> v.description.contains("#dance"));

        list = listScreen(new Intent().putExtra("extra_tag", "Love").putExtra("extra_cat_id", 2), "Love");
        assertAll(list, v -> v.categoryId == 2);

        list = listScreen(new Intent().putExtra("extra_tag", "zzz").putExtra("extra_tag_to_search", "zzz"), "zzz");
        assertEquals(View.VISIBLE, list.errorView.getVisibility());
        assertEquals("———No Content———", list.errorView.titleText.getText().toString());
    }

    /**
     * Builds the list screen from the given extras, checks that the action bar title equals the
     * expected title, then waits for the list fragment in containerVideoList to finish its first
     * load before returning it.
     */
    static VideoListFragment listScreen(Intent extras, String title) {
        Intent it = new Intent(CustomApp.getInstance(), VideoListByTagsAndCat.class).putExtras(extras);
        VideoListByTagsAndCat screen = Robolectric.buildActivity(VideoListByTagsAndCat.class, it).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle().toString());
        VideoListFragment list = (VideoListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.containerVideoList);
        loaded(list);
        return list;
    }
}
