/*
 * Checks list plumbing below the screens: request URLs per list type, the per-type video cache,
 * count formatting and colour wrap-around, and how the JSON parsers behave on bad input. The last
 * test serves a fixed explore reply from a throwaway local HttpServer to see how the screen
 * handles a tag list and a search-term list of different lengths. Static state that the tests
 * change (languageId, apiUrl) is put back in finally blocks.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import com.belrerix.core.Sure;
import com.ncrypt.helo.video.status.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import app.fragments.ExploreFragment;
import app.util.VideoAppHelper;
import pojo.ModelLanguageAndCategory;
import pojo.ModelLoadingHelper;
import pojo.ModelVideos;
import util.JsonParser;

public class ListRulesTest extends AppTest {

    @Test
    public void buildRequestUrlPerListType() throws Exception {
        // The base URL is read from CustomApp, so the expected URLs follow whatever server the
        // tests point at.
        String api = CustomApp.apiUrl;
        ModelLoadingHelper h = new ModelLoadingHelper();
        h.page = 2;
        h.userId = 4;
        h.tag = "#dance";
        h.categoryId = 3;
        // languageId is static and shared. It is reset to 0 in finally, so later tests do not see
        // 2.
        VideoAppHelper.languageId = 2;
        try {
            // Besides returning the URL, the call for type 1 sets h.params to languageId=2.
            assertEquals(api + "videos/random?page=2", VideoAppHelper.buildRequestUrl(1, h));
            assertEquals("languageId=2", h.params.toString());
            assertEquals(api + "videos/language?page=2&language=2", VideoAppHelper.buildRequestUrl(10, h));
            assertEquals(api + "videos/popular?page=2&language=2", VideoAppHelper.buildRequestUrl(2, h));
            // Types 3 and 6 return "" while no user is logged in. Type 9 returns "" in every case
            // shown here.
            assertEquals("", VideoAppHelper.buildRequestUrl(3, h));
            assertEquals("", VideoAppHelper.buildRequestUrl(6, h));
            assertEquals(api + "videos/user?page=2&user=4", VideoAppHelper.buildRequestUrl(4, h));
            // The leading '#' of the tag is dropped in the URL.
            assertEquals(api + "videos/tag?page=2&tag=dance", VideoAppHelper.buildRequestUrl(7, h));
            assertEquals(api + "videos/category?page=2&category=3", VideoAppHelper.buildRequestUrl(8, h));
            assertEquals("", VideoAppHelper.buildRequestUrl(9, h));
            CustomApp.getInstance().getSettings().saveLoginValues(new JSONArray("[{\"name\":\"id\",\"value\":1}]"));
            // Once user id 1 is stored, type 3 uses that id instead of h.userId (4), and type 6
            // builds the following feed for user 1.
            assertEquals(api + "videos/user?page=2&user=1", VideoAppHelper.buildRequestUrl(3, h));
            assertEquals(api + "videos/following?page=2&user=1", VideoAppHelper.buildRequestUrl(6, h));
        } finally {
            VideoAppHelper.languageId = 0;
        }
    }

    @Test
    public void cacheVideosKeepsOneListPerType() {
        ArrayList<ModelVideos> first = new ArrayList<>(List.of(new ModelVideos(1), new ModelVideos(1)));
        VideoAppHelper.cacheVideos(42, first);
        ArrayList<ModelVideos> cached = VideoAppHelper.getCachedVideos(42);
        // The first call stores a copy, not the caller's list. Later calls for the same type
        // refill that same cached list, so an earlier reference sees the new contents.
        assertNotSame(first, cached);
        assertEquals(first, cached);
        ArrayList<ModelVideos> second = new ArrayList<>(List.of(new ModelVideos(1)));
        VideoAppHelper.cacheVideos(42, second);
        assertSame(cached, VideoAppHelper.getCachedVideos(42));
        assertEquals(second, cached);
        // A type that has never been cached returns null.
        assertEquals(null, VideoAppHelper.getCachedVideos(43));
    }

    @Test
    public void formatCountAndColourWrap() {
        // One decimal is kept and a trailing .0 is dropped: 1234→1.2k, 2000→2k, 1250019→1.2M. The
        // sign is kept, and even Long.MIN_VALUE formats as -9.2E.
        assertEquals("999", VideoAppHelper.formatCount(999));
        assertEquals("1.2k", VideoAppHelper.formatCount(1234));
        assertEquals("2k", VideoAppHelper.formatCount(2000));
        assertEquals("15k", VideoAppHelper.formatCount(15000));
        assertEquals("1.2M", VideoAppHelper.formatCount(1250019));
        assertEquals("-1.5k", VideoAppHelper.formatCount(-1500));
        assertEquals("-9.2E", VideoAppHelper.formatCount(Long.MIN_VALUE));

        assertEquals(R.color.placeholder_color_1, VideoAppHelper.getPlaceholderColor(0));
        assertEquals(R.color.placeholder_color_3, VideoAppHelper.getPlaceholderColor(12));
        // Flow colours wrap after seven: index 6 gives colour 7, 7 goes back to 1, and 9 gives 3.
        assertEquals(R.color.flow_color_7, VideoAppHelper.getFlowColor(6));
        assertEquals(R.color.flow_color_1, VideoAppHelper.getFlowColor(7));
        assertEquals(R.color.flow_color_3, VideoAppHelper.getFlowColor(9));
    }

    @Test
    public void parsersOnWellFormedAndMalformedJson() throws Exception {
        ArrayList<ModelVideos> videos = new ArrayList<>();
        JsonParser.parseVideos(new JSONArray("[{\"id\":7,\"user_id\":3,\"user_name\":\"Chen\",\"user_image\":\"u.png\","
                + "\"title\":\"T\",\"description\":\"D #x\",\"video_url\":\"v.mp4\",\"thumbnail_url\":\"t.png\",\"views\":1500,"
                + "\"likes\":4,\"comments\":5,\"downloads\":6,\"orientation\":2,\"in_review\":true}]"), videos, 1);
        ModelVideos v = videos.get(0);
        // The third argument becomes each parsed video's viewType.
        assertEquals(1, v.viewType);
        assertEquals("7 3 Chen u.png T D #x v.mp4 t.png 1500 4 5 6 2 true", v.id + " " + v.userId + " " + v.userName + " "
                + v.userImage + " " + v.title + " " + v.description + " " + v.videoUrl + " " + v.thumbnailUrl + " " + v.viewCount
                + " " + v.likeCount + " " + v.commentCount + " " + v.downloadCount + " " + v.orientation + " " + v.inReview);
        try {
            // Parsing stops at the element with no id, but the video with id 8 before it has
            // already been added, so the list ends with 2 entries.
            JsonParser.parseVideos(new JSONArray("[{\"id\":8,\"video_url\":\"w.mp4\"},{\"title\":\"no id\"}]"), videos, 1);
            fail();
        } catch (JSONException expected) {
            assertEquals(2, videos.size());
        }

        ArrayList<ModelLanguageAndCategory> languages = new ArrayList<>();
        languages.add(new ModelLanguageAndCategory());
        // With false the parser appends to the list; with true it clears the list first, leaving
        // only Hindi.
        JsonParser.parseLanguages(new JSONArray("[{\"id\":1,\"name\":\"English\"}]"), languages, false);
        assertEquals(2, languages.size());
        JsonParser.parseLanguages(new JSONArray("[{\"id\":2,\"name\":\"Hindi\"}]"), languages, true);
        assertEquals("2 Hindi", languages.get(0).id + " " + languages.get(0).name);
        assertEquals(1, languages.size());
        try {
            // Tamil is added before the non-object "x" throws, so the list grows from 1 to 2.
            JsonParser.parseLanguages(new JSONArray("[{\"id\":3,\"name\":\"Tamil\"},\"x\"]"), languages, false);
            fail();
        } catch (JSONException expected) {
            assertEquals(2, languages.size());
        }
    }

    @Test
    public void exploreReplyWithFewerSearchTermsThanTags() throws Exception {
        // Port 0 picks a free port. The handler reads the request body and then sends the same
        // reply for every path.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Three popular tags but only two search terms.
        byte[] reply = ("{\"category\":[{\"id\":1,\"name\":\"Funny\",\"count\":3}],"
                + "\"popular_tags\":[\"#a\",\"#b\",\"#c\"],\"popular_tags_search\":[\"a\",\"b\"]}").getBytes(StandardCharsets.UTF_8);
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        fake.start();
        String api = CustomApp.apiUrl;
        CustomApp.apiUrl = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api/";
        try {
            Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
            sure.findViewById(R.id.layoutTabPopular).performClick();
            // A condition that is already true just idles the main looper once, so the tab's
            // fragment is committed before the lookup.
            waitFor(() -> true);
            ExploreFragment explore = (ExploreFragment) sure.getSupportFragmentManager().findFragmentByTag(Sure.getTagExplore());
            // With the mismatched reply, the screen shows its error layout with a retry button,
            // while two views stay in the flow layout and one entry in tags.
            waitFor(() -> explore.errorLayout.getVisibility() == View.VISIBLE);
            assertEquals(2, explore.flowLayout.getChildCount());
            assertEquals(1, explore.tags.size());
            assertTrue(explore.errorLayout.retryButton.getVisibility() == View.VISIBLE);
        } finally {
            // The API URL is restored and the fake server stopped even when an assertion fails.
            CustomApp.apiUrl = api;
            fake.stop(0);
        }
    }
}
