/*
 * Exercises the account features against the stub server: Google sign-in, the follow tab, the
 * user's own profile and another user's profile, profile editing and the settings screen. Most
 * tests begin by storing a seed user as the logged-in user through login. Each test then builds
 * activities under Robolectric and taps their views. Because replies arrive off the main thread,
 * the tests pump the main looper with waitFor until the expected state shows. Expected values come
 * from the server's own lists, read and changed inside synchronized(server) blocks. Some tests
 * change those lists so that a refresh has something new to show.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.style.ClickableSpan;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.EditUserActivity;
import com.belrerix.core.LoginActivity;
import com.belrerix.core.PrivacyPolicy;
import com.belrerix.core.SettingActivity;
import com.belrerix.core.Sure;
import com.ncrypt.helo.video.status.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import net.alhazmy13.mediapicker.Image.ImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.FollowFragment;
import app.fragments.ProfileFragment;
import app.fragments.VideoListFragment;
import app.util.LikeStore;
import app.util.VideoAppHelper;
import pojo.ModelVideos;
import pojo.UserModel;
import stubserver.HeloServer;

/**
 * Gets the stub server, started once per test class, and the waitFor helper from AppTest.
 */
public class AccountTest extends AppTest {

    // The login reply the server gives a seed user, stored as LoginActivity does.
    static void login(int id) throws Exception {
        HeloServer.User u = server.user(id);
        JSONArray v = new JSONArray();
        // Each pair becomes a {name, value} object, the array shape saveLoginValues accepts. The
        // url value joins the server domain to the user's relative image path, so the stored user
        // holds an absolute image URL.
        for (Object[] p : new Object[][]{{"id", id}, {"name", u.name}, {"type", u.type}, {"token", u.token},
                {"url", server.domain() + u.image}})
            v.put(new JSONObject().put("name", p[0]).put("value", p[1]));
        CustomApp.getInstance().getSettings().saveLoginValues(v);
    }

    /**
     * The view must be a TextView, or the cast throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the tasks already queued on the main looper. For replies that arrive from other
     * threads, the tests use waitFor instead.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches on listType among the parent's child fragments and returns null when no child of
     * that type is attached yet. For this reason the likes list is looked up only after the pager
     * has moved to its page and the looper has idled.
     */
    static VideoListFragment list(Fragment parent, int type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments())
            if (f instanceof VideoListFragment && ((VideoListFragment) f).listType == type) return (VideoListFragment) f;
        return null;
    }

    /**
     * Sorting makes the comparison with serverVideos ignore the order in which the app received
     * the videos.
     */
    static List<Integer> ids(List<ModelVideos> videos) {
        return videos.stream().map(x -> x.id).sorted().collect(Collectors.toList());
    }

    /**
     * Returns the sorted ids of server videos that pass the predicate, read while holding the
     * server's monitor like every other read of server state here.
     */
    static List<Integer> serverVideos(java.util.function.Predicate<HeloServer.Video> p) {
        synchronized (server) {
            return server.videos.stream().filter(p).map(x -> x.id).sorted().collect(Collectors.toList());
        }
    }

    /**
     * The idle call lets the tab's fragment transaction commit, so the tag lookup can find the
     * fragment. The result is null if no fragment was added under that tag.
     */
    static Fragment openTab(Sure sure, int tab, String tag) {
        sure.findViewById(tab).performClick();
        idle();
        return sure.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void googleLoginStoresUserAndLinksOpenPages() throws Exception {
        // No user is stored yet, so tapping the profile tab starts LoginActivity instead of
        // showing a profile.
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.findViewById(R.id.layoutTabProfile).performClick();
        Intent loginIntent = shadowOf(sure).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(R.id.imgBtnLoginGoogle).performClick();
        // The sign-in button starts an activity for result with request code 1012. That activity
        // is never run; its result is built by googleResult and delivered by hand.
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1012, google.requestCode);

        // The login screen finishes itself once the server has answered, so the test waits on
        // isFinishing rather than on a fixed delay.
        login.onActivityResult(1012, Activity.RESULT_OK, googleResult("g-777", "Gita Rao", server.domain() + "media/avatar2.png"));
        waitFor(login::isFinishing);

        assertEquals("Successfully logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        HeloServer.User stored;
        synchronized (server) {
            // The new user is found by the Google id used as username. get() throws if the server
            // never created that user.
            stored = server.users.stream().filter(u -> u.username.equals("g-777")).findFirst().get();
        }
        assertEquals("google", stored.type);
        // The photo URL passed in is not kept: the server stores the avatar under media/uploads/,
        // and the logged-in user gets that path with the domain prefixed.
        assertTrue(stored.image.startsWith("media/uploads/"));
        UserModel me = VideoAppHelper.getLoggedInUser();
        assertEquals(stored.id, me.id);
        assertEquals("Gita Rao", me.name);
        assertEquals(stored.token, me.key);
        assertEquals(server.domain() + stored.image, me.image);

        // Terms and privacy links, settings without the logout row.
        TextView toc = login.findViewById(R.id.txtLoginTOCAndPrivacy);
        // The spans come back in text order: the first opens the terms page and the second the
        // privacy page, matching the pages array.
        ClickableSpan[] spans = ((Spanned) toc.getText()).getSpans(0, toc.length(), ClickableSpan.class);
        String[] pages = {PrivacyPolicy.termsOfUseType, PrivacyPolicy.privacyPolicyType};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(toc);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(PrivacyPolicy.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra(PrivacyPolicy.pageTypeExtra));
        }
        login.findViewById(R.id.imgSettingsLogin).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // The settings screen started from the login screen hides the logout row.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutLogout).getVisibility());

        // An account without a photo logs in too, with no picture.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        // With a null photo, JSONObject.put removes the photoUrl key, so the account has no
        // picture at all, not an empty one.
        again.onActivityResult(1012, Activity.RESULT_OK, googleResult("g-778", "Hana Ito", null));
        waitFor(again::isFinishing);
        synchronized (server) {
            stored = server.users.stream().filter(u -> u.username.equals("g-778")).findFirst().get();
        }
        assertEquals("Hana Ito", stored.name);
        // The second sign-in replaces the stored user: both the id and the token are now those of
        // the new account.
        assertEquals(stored.id, VideoAppHelper.getLoggedInUser().id);
        assertEquals(stored.token, VideoAppHelper.getLoggedInUser().key);
    }

    // The sign-in service's part: its result intent carries the account (no photo when photo is null).
    static Intent googleResult(String id, String name, String photo) throws Exception {
        // The account is built from a JSON string through the class's static zaa method, found by
        // reflection. The resulting Parcelable goes into the result intent under the
        // googleSignInAccount extra.
        Object account = Class.forName("com.google.android.gms.auth.api.signin.GoogleSignInAccount")
                .getMethod("zaa", String.class).invoke(null, new JSONObject().put("id", id).put("displayName", name)
                        .put("photoUrl", photo).put("expirationTime", "9999999999")
                        .put("grantedScopes", new JSONArray()).put("obfuscatedIdentifier", "x").toString());
        return new Intent().putExtra("googleSignInAccount", (android.os.Parcelable) account);
    }

    @Test
    public void followTabShowsFollowersAndTheirVideosAndRefreshes() throws Exception {
        // User 3 is followed by users 1 and 2, and follows user 1, in the seed data these
        // assertions rely on.
        login(3);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        FollowFragment follow = (FollowFragment) openTab(sure, R.id.layoutTabFollow, Sure.getTagFollow());
        VideoListFragment feed = list(follow, 6);
        // The test waits for the followers list and the first page of the feed together, because
        // the two requests finish in either order.
        waitFor(() -> follow.followers.size() == 2 && !feed.videos.isEmpty() && !feed.loadingHelper.isLoading);
        assertEquals(List.of("Asha Rao", "Ben Carter"), follow.followers.stream().map(u -> u.name).sorted().collect(Collectors.toList()));
        // Only the first page is loaded: the count is that of user 1's videos not in review,
        // capped at PAGE_SIZE.
        assertEquals(serverVideos(x -> x.userId == 1 && !x.inReview).stream().limit(HeloServer.PAGE_SIZE).count(), feed.videos.size());
        assertTrue(feed.videos.stream().allMatch(x -> x.userId == 1));

        synchronized (server) {
            // Each pair is {follower, followed}, and && binds tighter than ||. The change drops 2
            // following 3 and 3 following 1, then adds 3 following 2. After a refresh, user 3 has
            // one follower (Asha Rao) and the feed shows user 2's videos.
            server.follows.removeIf(f -> f[0] == 2 && f[1] == 3 || f[0] == 3 && f[1] == 1);
            server.follows.add(new int[]{3, 2});
        }
        // The private mListener field of SwipeRefreshLayout is read by reflection so onRefresh can
        // be called directly, as a swipe gesture would, without driving the gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.refreshLayout)).onRefresh();
        // waitFor keeps going until the reload has replaced the old data: one follower, and at
        // least one video by user 2.
        waitFor(() -> follow.followers.size() == 1 && !feed.loadingHelper.isLoading && !feed.videos.isEmpty()
                && feed.videos.stream().anyMatch(x -> x.userId == 2));
        assertEquals("Asha Rao", follow.followers.get(0).name);
    }

    @Test
    public void ownProfileShowsCountsListsAndActions() throws Exception {
        login(1);
        // The liked video is saved to the local LikeStore before the activity starts, so the likes
        // page (type 5) shows it without asking the server.
        ModelVideos liked = new ModelVideos(1);
        liked.id = 2;
        liked.title = liked.description = liked.userName = "Rain and you";
        liked.videoUrl = liked.thumbnailUrl = liked.userImage = server.domain() + "media/clip2.mp4";
        new LikeStore(RuntimeEnvironment.getApplication()).add(liked);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        ProfileFragment profile = (ProfileFragment) openTab(sure, R.id.layoutTabProfile, Sure.getTagProfile());
        View v = profile.getView();
        // The video count reads "-" until the profile stats arrive.
        waitFor(() -> !text(v, R.id.txtVideoCount).equals("-"));
        assertEquals("Asha Rao", text(v, R.id.txtNameUserProfile));
        assertEquals("Edit Profile", text(v, R.id.txtBtnFollowUnFollowEditProfile));
        assertEquals("3", text(v, R.id.txtFollowersCount));
        assertEquals("2", text(v, R.id.txtFollowingCount));
        assertEquals(String.valueOf(serverVideos(x -> x.userId == 1).size()), text(v, R.id.txtVideoCount));

        VideoListFragment own = list(profile, 3);
        waitFor(() -> !own.videos.isEmpty() && !own.loadingHelper.isLoading);
        // The own-videos list (type 3) is compared with all of user 1's server videos, including
        // those in review. The equality holds only while they fit in one page.
        assertEquals(serverVideos(x -> x.userId == 1), ids(own.videos));
        ((ViewPager) v.findViewById(R.id.pagerProfile)).setCurrentItem(1);
        // Idling after the page change lets the likes page fragment attach before list looks it
        // up.
        idle();
        VideoListFragment likes = list(profile, 5);
        waitFor(() -> !likes.videos.isEmpty());
        assertEquals("Rain and you", likes.videos.get(0).title);

        // Followings dialog, opened after the followers one was closed unanswered: rows of the users;
        // a row opens that user's profile.
        synchronized (server) {
            // The followers dialog is dismissed inside the same block, before any idle or waitFor,
            // so no reply for it is delivered on the main looper while it is open.
            v.findViewById(R.id.layoutFollowers).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            v.findViewById(R.id.layoutFollowing).performClick();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerViewFollowersFollowingList);
        StartUpTest.waitForServer(() -> true);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Measuring and laying out the RecyclerView gives it a size, so it creates its row views;
        // without this, getChildAt(0) returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        // The first row is Ben Carter, one of the two users that user 1 follows, and tapping it
        // starts AllUserProfileActivity with that user in the user_model extra.
        rows.getChildAt(0).performClick();
        Intent other = shadowOf(sure).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Ben Carter", ((UserModel) other.getSerializableExtra("user_model")).name);

        // The first two buttons are checked by the activity class they start (edit, settings), the
        // last two by the intent action (rate opens a VIEW intent, share a chooser); i < 2 selects
        // which.
        int[] ids = {R.id.txtBtnFollowUnFollowEditProfile, R.id.imgSettingPlusBack, R.id.imgRateAppProfile, R.id.imgShareAppProfile};
        String[] opened = {EditUserActivity.class.getName(), SettingActivity.class.getName(), Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).performClick();
            Intent next = shadowOf(sure).getNextStartedActivity();
            assertEquals(opened[i], i < 2 ? next.getComponent().getClassName() : next.getAction());
        }
    }

    @Test
    public void otherProfileFollowsAndUnfollows() throws Exception {
        login(1);
        UserModel dara = new UserModel();
        dara.id = 4;
        dara.name = "Dara Okafor";
        // The viewed user is passed only as the user_model extra. Its counts and follow state come
        // from the server, with user 1 logged in.
        FragmentActivity act = Robolectric.buildActivity(AllUserProfileActivity.class,
                new Intent().putExtra("user_model", dara)).setup().get();
        idle();
        ProfileFragment profile = (ProfileFragment) act.getSupportFragmentManager().findFragmentById(R.id.containerUser);
        View v = profile.getView();
        TextView button = v.findViewById(R.id.txtBtnFollowUnFollowEditProfile);
        // The button stays disabled until the stats have loaded, so waiting for it to be enabled
        // means the first reply is in.
        waitFor(button::isEnabled);
        assertEquals("Dara Okafor", text(v, R.id.txtNameUserProfile));
        assertEquals("Follow", button.getText().toString());
        assertEquals("0", text(v, R.id.txtFollowersCount));

        // After the follow succeeds, the label switches to Unfollow and the follower count goes
        // from 0 to 1.
        button.performClick();
        waitFor(() -> button.isEnabled() && button.getText().toString().equals("Unfollow"));
        assertEquals("1", text(v, R.id.txtFollowersCount));
        synchronized (server) {
            assertTrue(server.follows(1, 4));
        }
        button.performClick();
        waitFor(() -> button.isEnabled() && button.getText().toString().equals("Follow"));
        synchronized (server) {
            assertFalse(server.follows(1, 4));
        }

        // The stats fail to load after a tap: the button offers a retry, which follows no one.
        String api = CustomApp.apiUrl;
        // For one tap, apiUrl points at another path under the same server. The Retry label shows
        // that the stats request failed there.
        CustomApp.apiUrl = server.domain() + "gone/";
        button.performClick();
        waitFor(button::isEnabled);
        assertEquals("Retry", button.getText().toString());
        // apiUrl is restored before the retry. The retry reloads the stats and ends on Follow,
        // with no follow recorded on the server.
        CustomApp.apiUrl = api;
        button.performClick();
        waitFor(() -> button.isEnabled() && button.getText().toString().equals("Follow"));
        synchronized (server) {
            assertFalse(server.follows(1, 4));
        }

        // List type 4 holds the viewed user's videos, which must match every server video of user
        // 4.
        VideoListFragment theirs = list(profile, 4);
        waitFor(() -> !theirs.videos.isEmpty() && !theirs.loadingHelper.isLoading);
        assertEquals(serverVideos(x -> x.userId == 4), ids(theirs.videos));

        // No followers: the dialog says so.
        v.findViewById(R.id.layoutFollowers).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View none = dialog.findViewById(R.id.txtNoResultFollowersFollowingList);
        // For a user with no followers, the dialog shows its no-result text once the empty reply
        // arrives.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void editProfileUpdatesServerStoredUserAndHeader() throws Exception {
        login(4);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        // The profile tab is opened before editing, so the test can later check that its header
        // picked up the new name.
        ProfileFragment profile = (ProfileFragment) openTab(sure, R.id.layoutTabProfile, Sure.getTagProfile());
        EditUserActivity edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        TextView name = edit.findViewById(R.id.edtNameUserProfile);
        assertEquals("Dara Okafor", name.getText().toString());
        name.setText("");
        edit.findViewById(R.id.btnEditUserProfile).performClick();
        // An empty name is rejected on the screen with the "Required" error. No edit takes place
        // and the activity stays open.
        assertEquals("Required", name.getError().toString());

        // Pick through the image picker replacement, crop through the cropper replacement.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The image tap needs the write-storage permission, which is granted just before.
        edit.findViewById(R.id.imgUserEdit).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The picker runs with the intent the edit screen started. It starts its own activity for
        // result, which the test answers with a file URI to the copied avatar.
        ImageActivity picker = Robolectric.buildActivity(ImageActivity.class, pick.intent).setup().get();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Files.copy(Paths.get("stubs/media/avatar3.png"), photo.toPath());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The picker's result goes back to the edit screen, which then starts the cropper for
        // result.
        edit.onActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper is built from its start intent, and its result is returned without any user
        // action. After that, edit.imagePath must name an existing file.
        edit.onActivityResult(crop.requestCode, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(new File(edit.imagePath).isFile());

        name.setText("Dara O.");
        edit.findViewById(R.id.btnEditUserProfile).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Profile edited", ShadowToast.getTextOfLatestToast());
        HeloServer.User dara;
        synchronized (server) { dara = server.user(4); }
        assertEquals("Dara O.", dara.name);
        // The server stores the uploaded photo under media/uploads/ with a name that starts with
        // avatar_4_.
        assertTrue(dara.image.startsWith("media/uploads/avatar_4_"));
        UserModel me = VideoAppHelper.getLoggedInUser();
        assertEquals("Dara O.", me.name);
        assertEquals(server.domain() + dara.image, me.image);
        // The header of the profile tab that is already open shows the new name without being
        // reopened.
        assertEquals("Dara O.", text(profile.getView(), R.id.txtNameUserProfile));
    }

    @Test
    public void settingsSwitchPagesAndLogout() throws Exception {
        login(1);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CompoundButton sw = settings.findViewById(R.id.switchNotification);
        // Notifications are on by default. One tap turns them off and stores the setting, which a
        // freshly built SettingActivity then reads.
        assertTrue(sw.isChecked());
        sw.performClick();
        assertFalse(CustomApp.getInstance().getSettings().isNotificationEnabled());
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.switchNotification)).isChecked());

        settings.findViewById(R.id.layoutRateApp).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.layoutShareApp).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());

        // Each row starts PrivacyPolicy, whose WebView loads the matching page from the server.
        // The page URL is also opened over HTTP to confirm the server answers 200.
        int[] rows = {R.id.layoutPrivacy, R.id.layoutTermOfUSe, R.id.layoutCommunityContentStanderd};
        String[] pages = {"pages/privacy.html", "pages/terms.html", "pages/community.html"};
        for (int i = 0; i < 3; i++) {
            settings.findViewById(rows[i]).performClick();
            PrivacyPolicy page = Robolectric.buildActivity(PrivacyPolicy.class, shadowOf(settings).getNextStartedActivity()).setup().get();
            WebView web = page.findViewById(R.id.webViewPrivacy);
            assertEquals(server.domain() + pages[i], shadowOf(web).getLastLoadedUrl());
            assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection()).getResponseCode());
        }

        // Logout clears the stored login and restarts Sure with exactly NEW_TASK and CLEAR_TASK,
        // so the old activities are dropped.
        settings.findViewById(R.id.layoutLogout).performClick();
        assertFalse(CustomApp.getInstance().getSettings().isLoggedIn());
        assertNull(VideoAppHelper.getLoggedInUser());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(Sure.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
    }
}
