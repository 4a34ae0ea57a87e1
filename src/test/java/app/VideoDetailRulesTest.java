/*
 * Tests of rules on the VDODet video details screen, using VideoDetailTest's helpers to open and
 * drive it. They cover the order of the report form's checks, comment text checks and the login
 * redirect, which download counts attempt an interstitial, and a LikeStore round trip together
 * with the video file name and folder.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appnext.ads.interstitial.Interstitial;
import com.belrerix.core.LoginActivity;
import com.belrerix.core.VDODet;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.util.LikeStore;
import app.util.VideoAppHelper;
import pojo.ModelVideos;

public class VideoDetailRulesTest extends AppTest {

    @Test
    public void reportChecksRunInOrder() {
        VDODet d = VideoDetailTest.open("music", 16);
        VideoDetailTest.item(d).findViewById(R.id.imgMenuDetails).performClick();
        VideoDetailTest.tapMenu(d, "Report");
        // The report dialog opened from the item's menu is the latest dialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View v = dialog.getCustomView();
        EditText name = v.findViewById(R.id.edtNameReport), email = v.findViewById(R.id.edtEmailReport), message = v.findViewById(R.id.edtMessageReport);
        View submit = dialog.getActionButton(DialogAction.POSITIVE);
        // Checks run in order: report type, name, email present, email format, message. Each click
        // stops at the first one that fails.
        submit.performClick();
        assertEquals("Please select any report type", ShadowToast.getTextOfLatestToast());
        ((RadioButton) v.findViewById(1)).setChecked(true);
        submit.performClick();
        assertEquals("Required", name.getError());
        name.setText("Ben");
        submit.performClick();
        assertEquals("Required", email.getError());
        email.setText("ben@");
        submit.performClick();
        assertEquals("Enter valid email", email.getError());
        email.setText("ben@example.com");
        submit.performClick();
        assertEquals("Required", message.getError());
        // The dialog stays open while any field fails, and no report reaches the server.
        assertTrue(dialog.isShowing());
        synchronized (server) {
            assertTrue(server.reports.isEmpty());
        }
    }

    @Test
    public void commentTextChecks() throws Exception {
        VDODet d = VideoDetailTest.open("music", 16);
        d.commentEdit.setText("  ");
        // Whitespace-only text keeps the send button disabled. Any real text enables it.
        assertFalse(d.addCommentButton.isEnabled());
        d.commentEdit.setText("Hi");
        assertTrue(d.addCommentButton.isEnabled());
        // logged out: sent to login, nothing added
        d.addCommentButton.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Being sent to login keeps the typed text.
        assertEquals("Hi", d.commentEdit.getText().toString());

        VideoDetailTest.login(2, "Ben Carter", "tok-ben-2");
        VideoDetailTest.item(d).findViewById(R.id.layoutCommentDetails).performClick();
        // After login, opening comments loads them. The wait covers both the list and the hidden
        // progress bar.
        waitFor(() -> d.comments != null && d.commentProgress.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, d.noCommentView.getVisibility());
        d.commentEdit.setText("   ");
        // performClick calls the listener even when the button is disabled, so the handler's own
        // check is what sets Required.
        d.addCommentButton.performClick();
        assertEquals("Required", d.commentEdit.getError());
        assertTrue(d.comments.isEmpty());
    }

    @Test
    public void downloadAdsShowOnTheFirstThreeFifthAndSeventh() {
        VDODet d = VideoDetailTest.open("music", 16);
        List<Integer> shown = new ArrayList<>();
        // Downloads are counted 1 to 9, and any change to the appnextAd field marks an attempt.
        for (int i = 1; i <= 9; i++) {
            Interstitial before = d.appnextAd;
            d.countDownload();
            // nothing loads offline, so each show attempt reloads the ad objects
            if (d.appnextAd != before) shown.add(i);
        }
        // Attempts happen on the first three downloads, then on every second one: 5 and 7.
        assertEquals(List.of(1, 2, 3, 5, 7), shown);
    }

    @Test
    public void likeStoreRoundTripAndVideoFileName() {
        LikeStore store = new LikeStore(RuntimeEnvironment.getApplication());
        ModelVideos a = new ModelVideos(1), b = new ModelVideos(1);
        a.id = 7; a.userId = 3; a.userName = "Chen Li"; a.title = "Street moves"; a.likeCount = 11; a.videoUrl = "http://h/media/clip2.mp4";
        b.id = 8; b.videoUrl = "http://h/media/clip1.mp4";
        // Adds a fully filled video and then one with only an id and URL.
        store.add(a);
        store.add(b);
        assertTrue(store.isLiked(7));
        ArrayList<ModelVideos> liked = store.getLikedVideos();
        assertEquals(2, liked.size());
        // The later addition comes first in getLikedVideos.
        assertEquals(8, liked.get(0).id);
        ModelVideos back = liked.get(1);
        assertEquals(3, back.userId);
        assertEquals("Chen Li", back.userName);
        assertEquals("Street moves", back.title);
        assertEquals(11, back.likeCount);
        // All stored fields of the fuller video come back unchanged.
        assertEquals(a.videoUrl, back.videoUrl);
        // Removal is by video id and leaves the other entry.
        store.remove(7);
        assertFalse(store.isLiked(7));
        assertEquals(1, store.getLikedVideos().size());

        File file = VideoAppHelper.getVideoFile(a);
        // The name is the video id, an underscore, and the last segment of the URL.
        assertEquals("7_clip2.mp4", file.getName());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Hello Video Status/Videos"), file.getParentFile());
        // getVideoFile leaves the folder existing on disk.
        assertTrue(file.getParentFile().isDirectory());
    }
}
