/*
 * Robolectric tests of the video detail screen (VDODet), each reaching it the way a user does:
 * open builds the tag list screen, waits for the wanted video to load, taps its row and starts
 * VDODet from the intent that tap fired. The static fields list and detail hold the last opened
 * list fragment and detail controller, so helpers and assertions that use them must follow an open
 * call. The tests cover swiping between videos and paging, likes and description links, comments
 * with server refusals and late replies, the owner and report menu, and downloads and sharing.
 * After each UI action the main looper is idled by hand so that posted work has run before the
 * assertions read the views.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrerix.core.AllUserProfileActivity;
import com.belrerix.core.VDODet;
import com.belrerix.core.VideoListByTagsAndCat;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragments.VideoListFragment;
import dialog.LoadingDialog;
import pojo.ModelComment;
import pojo.UserModel;
import stubserver.HeloServer;

/**
 * server and waitFor come from AppTest; every call to open overwrites both static fields, so they
 * always refer to the most recently opened screens.
 */
public class VideoDetailTest extends AppTest {
    /**
     * Tests compare this fragment's videos with the detail screen's to check that pages loaded in
     * the detail screen are handed back to the list.
     */
    static VideoListFragment list;
    /**
     * Kept as a controller rather than an activity so that downloadsAndShares can destroy the
     * screen and check its cleanup.
     */
    static ActivityController<VDODet> detail;

    /** Opens the tag list for tag, taps the video with that id and starts VDODet with the list's intent. */
    static VDODet open(String tag, int videoId) {
        // The tag goes in both extras; the hashtag test later reads extra_tag_to_search from the
        // intent that a tapped tag starts.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoListByTagsAndCat.class).putExtra("extra_tag", tag).putExtra("extra_tag_to_search", tag);
        VideoListByTagsAndCat screen = Robolectric.buildActivity(VideoListByTagsAndCat.class, in).setup().get();
        list = (VideoListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.containerVideoList);
        // Waiting until the id is loaded and loading has stopped makes the index search below
        // terminate inside the list and ensures the adapter already holds the row.
        waitFor(() -> list.videos.stream().anyMatch(v -> v.id == videoId) && !list.loadingHelper.isLoading);
        int pos = 0;
        while (list.videos.get(pos).id != videoId) pos++;
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the row is
        // scrolled to and the looper idled before its view is clicked.
        list.videoRecycler.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        list.videoRecycler.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // getNextStartedActivity hands back the intent the row click started; setup runs the
        // detail activity through create, start and resume.
        detail = Robolectric.buildActivity(VDODet.class, shadowOf(screen).getNextStartedActivity()).setup();
        // Idling here runs what setup posted, such as the first video's player start and requests,
        // before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        return detail.get();
    }

    /**
     * Returns the row of the selected video; if selectedIndex points at a row that is not laid
     * out, the holder is null and this throws.
     */
    static View item(VDODet d) {
        return d.videoRecycler.findViewHolderForAdapterPosition(d.selectedIndex).itemView;
    }

    /**
     * Saves the login as a JSON array of name/value pairs; name and token are pasted into the JSON
     * text unescaped, so they must hold no double quote or backslash.
     */
    static void login(int id, String name, String token) throws Exception {
        CustomApp.getInstance().getSettings().saveLoginValues(new JSONArray("[{\"name\":\"id\",\"value\":" + id + "},{\"name\":\"name\",\"value\":\""
                + name + "\"},{\"name\":\"token\",\"value\":\"" + token + "\"},{\"name\":\"url\",\"value\":\"x\"}]"));
    }

    /**
     * Asserts the popup holds exactly one item with the given title (Delete for the owner, Report
     * for anyone else), fires it and idles so the dialog it opens is showing.
     */
    static void tapMenu(VDODet d, String title) {
        MenuBuilder menu = (MenuBuilder) d.popupMenu.getMenu();
        assertEquals(1, menu.size());
        assertEquals(title, menu.getItem(0).getTitle());
        menu.performItemAction(menu.getItem(0), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the comment row's menu icon, then searches the latest popup window's list by title; a
     * title that is not present runs the index past the adapter's end and throws.
     */
    static void commentMenu(VDODet d, int pos, String title) {
        d.commentRecycler.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.imgMenuCommentItem).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int i = 0;
        while (!((MenuItem) menu.getAdapter().getItem(i)).getTitle().equals(title)) i++;
        // A null view, position i and id 0 are enough for the list to call its item click listener
        // with that item.
        menu.performItemClick(null, i, 0);
    }

    @Test
    public void detailBindsSwipesPagesLikesAndLinks() {
        // Adds 15 videos with ids 100 to 114, all by user 2 and tagged #funny, under the server's
        // lock as every other server change in these tests is made.
        synchronized (server) {
            for (int i = 0; i < 15; i++) {
                HeloServer.Video v = new HeloServer.Video();
                v.id = 100 + i; v.userId = 2; v.languageId = 1; v.categoryId = 1; v.orientation = 1;
                v.title = "Extra " + i; v.description = "Extra " + i + " #funny"; v.file = "media/clip1.mp4"; v.thumb = "media/thumb_p1.png";
                server.videos.add(v);
            }
        }
        // Video 113 is one of the added ones, so it has neighbours on both sides within the funny
        // list.
        VDODet d = open("funny", 113);
        assertEquals(113, d.currentVideo.id);
        assertEquals("0", d.commentsCountView.getText().toString());
        assertNotEquals(0, d.videoPlayer.currentState);
        // A rising view count on the server shows the detail screen reported the view of the video
        // it started.
        waitFor(() -> server.video(113).views > 0);

        // Smooth scrolling runs on simulated time, so the looper is advanced two seconds to let
        // the scroll end and the page change register; the next row holds 112, so the list runs
        // 113 then 112 here.
        d.videoRecycler.smoothScrollToPosition(d.selectedIndex + 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(112, d.currentVideo.id);
        assertNotEquals(0, d.videoPlayer.currentState);
        waitFor(() -> server.video(112).views > 0);

        // near the end the next page is loaded and handed back to the list
        int n = d.videos.size();
        d.videoRecycler.smoothScrollToPosition(n - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> d.videos.size() > n && list.videos.size() == d.videos.size());
        assertEquals(d.videos.size(), d.videoAdapter.getItemCount());

        // like, unlike
        long likes = d.currentVideo.likeCount;
        int id = d.currentVideo.id;
        View it = item(d);
        ImageView icon = it.findViewById(R.id.imgLikeVideo);
        // The first tap marks the video liked, tints the icon and shows the count plus one at
        // once, before the server answers; the wait then checks the server count rose by one.
        it.findViewById(R.id.layoutLikeVideo).performClick();
        assertTrue(d.likeStore.isLiked(id));
        assertNotNull(icon.getColorFilter());
        assertEquals(String.valueOf(likes + 1), ((TextView) it.findViewById(R.id.txtLikeCountDetails)).getText().toString());
        waitFor(() -> server.video(id).likes == likes + 1);
        // The second tap undoes the like; only the local state and the icon tint are checked.
        it.findViewById(R.id.layoutLikeVideo).performClick();
        assertFalse(d.likeStore.isLiked(id));
        assertNull(icon.getColorFilter());

        // a hashtag opens the tag list, the uploader's avatar the profile
        TextView desc = it.findViewById(R.id.txtTitleAndDesc);
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        // The description's first clickable span opens the tag list searching for funny.
        Intent tagIntent = shadowOf(d).getNextStartedActivity();
        assertEquals(VideoListByTagsAndCat.class.getName(), tagIntent.getComponent().getClassName());
        assertEquals("funny", tagIntent.getStringExtra("extra_tag_to_search"));
        // The avatar opens the uploader's profile, passing a serializable UserModel whose id is
        // the current video's userId.
        it.findViewById(R.id.imgUserDetails).performClick();
        Intent profile = shadowOf(d).getNextStartedActivity();
        assertEquals(AllUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(d.currentVideo.userId, ((UserModel) profile.getSerializableExtra("user_model")).id);
    }

    @Test
    public void commentsListAddEditDelete() throws Exception {
        // Logging in as user 4 decides which comment rows below show their menu.
        login(4, "Dara Okafor", "tok-dara-4");
        VDODet d = open("music", 1);
        // other is the previous index, or 1 when the start video is first, so scrolling there
        // always changes the selected video.
        int start = d.selectedIndex, other = start == 0 ? 1 : start - 1;
        synchronized (server) { // the comments reply comes after the sheet is closed and another video shown
            for (int i = 0; i < 2; i++) {
                // Two taps open the comments sheet and close it again while the server's lock
                // holds its reply back.
                item(d).findViewById(R.id.layoutCommentDetails).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            d.videoRecycler.smoothScrollToPosition(other);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Once another video is selected the comments are cleared.
            assertNull(d.comments);
        }
        StartUpTest.waitForServer(() -> true);
        d.videoRecycler.smoothScrollToPosition(start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, d.currentVideo.id);
        item(d).findViewById(R.id.layoutCommentDetails).performClick();
        // Video 1 has three comments on the server; the wait ends when all three are listed and
        // the progress indicator is gone.
        waitFor(() -> d.comments != null && d.comments.size() == 3 && d.commentProgress.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        // Each row shows its menu icon only for the logged-in user's comments and is INVISIBLE
        // otherwise, which keeps the icon's space in the row.
        for (int i = 0; i < 3; i++) {
            d.commentRecycler.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = d.commentRecycler.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(d.comments.get(i).userId == 4 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imgMenuCommentItem).getVisibility());
        }

        // Sending appends the new comment at index 3 at once, marked pending; it stops pending
        // when the server has answered, and the count then reads 4.
        d.commentEdit.setText("Nice one");
        d.addCommentButton.performClick();
        ModelComment added = d.comments.get(3);
        assertTrue(added.pending);
        assertEquals("Nice one", added.text);
        waitFor(() -> !added.pending);
        assertEquals("4", d.commentsCountView.getText().toString());
        synchronized (server) {
            assertTrue(server.comments.stream().anyMatch(c -> c.id == added.id && c.userId == 4 && c.text.equals("Nice one")));
        }

        // Comment 5 is user 4's own, whose text the Edit step expects to find in the edit box.
        int own = 0;
        while (d.comments.get(own).id != 5) own++;
        // After Edit the add button sends an edit of that comment, which is changed in place at
        // the same index instead of being appended.
        commentMenu(d, own, "Edit");
        assertEquals("Watched it five times", d.commentEdit.getText().toString());
        d.commentEdit.setText("Watched it six times");
        d.addCommentButton.performClick();
        ModelComment edited = d.comments.get(own);
        waitFor(() -> !edited.pending);
        assertEquals("Watched it six times", edited.text);
        synchronized (server) {
            assertEquals("Watched it six times", server.comments.stream().filter(c -> c.id == 5).findFirst().get().text);
        }

        // Deleting comment 5 brings the list and the count back to 3.
        commentMenu(d, own, "Delete");
        waitFor(() -> d.comments.size() == 3);
        assertEquals("3", d.commentsCountView.getText().toString());
        synchronized (server) {
            assertTrue(server.comments.stream().noneMatch(c -> c.id == 5));
        }

        // refused by the server: an edit of a comment gone meanwhile, and a comment on a removed video
        synchronized (server) {
            // Removing the added comment on the server makes the next edit fail; after deleting
            // comment 5, which sat before it, the added comment moved from index 3 to 2, which is
            // why row 2 is edited.
            server.comments.removeIf(c -> c.id == added.id);
        }
        commentMenu(d, 2, "Edit");
        d.commentEdit.setText("Nice two");
        d.addCommentButton.performClick();
        // A refused edit keeps the old text and shows a toast.
        waitFor(() -> !added.pending);
        assertEquals("Nice one", added.text);
        assertEquals("Failed to edit comment", ShadowToast.getTextOfLatestToast());
        // With video 1 removed the server refuses a new comment; the row shown at once is taken
        // out again, leaving 3, and the video is put back for the steps that follow.
        HeloServer.Video video = server.video(1);
        synchronized (server) {
            server.videos.remove(video);
        }
        d.commentEdit.setText("Nice three");
        d.addCommentButton.performClick();
        waitFor(() -> d.comments.size() == 3);
        assertEquals("Failed to add comment", ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            server.videos.add(video);
        }

        // an edit, a comment and a delete answered after the sheet is closed and another video shown
        synchronized (server) {
            // While the lock holds every reply back, the test sends an edit, then a new comment,
            // then a delete, closes the sheet and moves to another video; when the replies arrive
            // afterwards the comments must stay cleared.
            commentMenu(d, 2, "Edit");
            d.commentEdit.setText("Watched it once");
            d.addCommentButton.performClick();
            d.commentEdit.setText("Late one");
            d.addCommentButton.performClick();
            commentMenu(d, 2, "Delete");
            item(d).findViewById(R.id.layoutCommentDetails).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            d.videoRecycler.smoothScrollToPosition(other);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        StartUpTest.waitForServer(() -> true);
        assertNull(d.comments);
    }

    @Test
    public void menuDeletesOwnAndReportsOthers() throws Exception {
        // User 1 owns video 5, so the menu shows only Delete; the positive button of the
        // confirmation dialog carries it out.
        login(1, "Asha Rao", "tok-asha-1");
        VDODet d = open("grandpa", 5);
        item(d).findViewById(R.id.imgMenuDetails).performClick();
        tapMenu(d, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion must reach the server and finish the detail screen.
        waitFor(() -> server.video(5) == null && d.isFinishing());
        // The grandpa list held only this video, and the deletion empties it in the list fragment
        // too.
        assertTrue(list.videos.isEmpty());

        // Video 16 is not user 1's, so the same menu shows only Report.
        VDODet o = open("music", 16);
        item(o).findViewById(R.id.imgMenuDetails).performClick();
        tapMenu(o, "Report");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View v = dialog.getCustomView();
        ((android.widget.RadioButton) v.findViewById(2)).setChecked(true);
        ((TextView) v.findViewById(R.id.edtNameReport)).setText("Asha");
        ((TextView) v.findViewById(R.id.edtEmailReport)).setText("asha@example.com");
        ((TextView) v.findViewById(R.id.edtMessageReport)).setText("spam");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive action closes the dialog before the server has answered.
        assertFalse(dialog.isShowing());
        waitFor(() -> server.reports.size() == 1);
        HeloServer.Report r = server.reports.get(0);
        assertEquals("asha@example.com", r.email);
        // The message is checked only as a prefix: the user's text, then the video id and the
        // report type.
        assertTrue(r.message.startsWith("spam ==== VIDEO_ID: 16 ==== (REPORT_TYPE: Sexual)"));
        waitFor(() -> "Report submitted successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadsAndShares() {
        VDODet d = open("music", 16);
        long downloads = d.currentVideo.downloadCount;
        // The first download tap asks for storage permission; the test grants it and answers with
        // request code 1 and result 0, which is PERMISSION_GRANTED.
        item(d).findViewById(R.id.btnDownloadDetails).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        d.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        File file = app.util.VideoAppHelper.getVideoFile(d.currentVideo);
        waitFor(() -> "Downloading complete".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file must be as long as the served clip, and the download count on screen
        // rises by one.
        assertEquals(new File("stubs/media/clip1.mp4").length(), file.length());
        assertEquals(String.valueOf(downloads + 1), d.downloadCountView.getText().toString());
        assertFalse(((LoadingDialog) ShadowDialog.getLatestDialog()).isShowing());

        // With the file present a second tap only shows a toast.
        item(d).findViewById(R.id.btnDownloadDetails).performClick();
        assertEquals("Already downloaded", ShadowToast.getTextOfLatestToast());

        // Clearing earlier started intents makes the chooser the next one read.
        shadowOf(d).clearNextStartedActivities();
        item(d).findViewById(R.id.btnDownloadShareDetails).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Deleting the file makes the package-targeted share download again first; the wait needs
        // both the file and the started intent.
        file.delete();
        item(d).findViewById(R.id.btnDownloadShareWhatsAppDetails).performClick();
        waitFor(() -> file.length() > 0 && shadowOf(d).peekNextStartedActivity() != null);
        Intent whatsApp = shadowOf(d).getNextStartedActivity();
        // That share names a target package and attaches the file as EXTRA_STREAM.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertNotNull(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        // The count is taken before destroy so that exactly one listener is expected to go.
        int listeners = CustomApp.getInstance().listeners.size(); // the screen's ad listener goes with it
        detail.destroy();
        assertEquals(listeners - 1, CustomApp.getInstance().listeners.size());
    }
}
