/*
 * Robolectric tests of video upload. A logged-in user picks a video through the media picker and
 * fills in description, language and category, and the upload reaches the stub server. Other tests
 * check the order of validation, cancelling and a rejected upload, clearing the form, the hourly
 * upload limit, the login redirect and bitmap scaling. Before each test, the start-up language and
 * config fetch is awaited, login values are stored and storage permission is granted. pick()
 * drives the picker activity and fakes the metadata, frame and player preparation that the preview
 * needs under Robolectric.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jzvd.JZMediaManager;

import com.belrerix.core.LoginActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.UploadVideoActivity;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import net.alhazmy13.mediapicker.Video.VideoActivity;
import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.util.AppPrefs;
import stubserver.HeloServer;

public class UploadTest extends AppTest {
    private AppPrefs prefs;

    @Before
    public void loggedIn() throws Exception {
        prefs = CustomApp.getInstance().getSettings();
        // The language spinner needs the stored languages, and the hourly limit reads
        // max_upload_count from the stored config.
        waitFor(() -> !prefs.getLanguagesJson().isEmpty() && !prefs.getAppConfig().isEmpty());
        login("tok-asha-1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void login(String token) throws Exception {
        // Login values are name/value pairs. Id 1 is the userId that the uploaded video must
        // carry.
        prefs.saveLoginValues(new JSONArray("[{\"name\":\"id\",\"value\":1},{\"name\":\"name\",\"value\":\"Asha Rao\"},"
                + "{\"name\":\"token\",\"value\":\"" + token + "\"}]"));
    }

    /** Picks through the picker replacement, which copies the gallery's file to the app's cache. */
    private File pick(UploadVideoActivity upload, String name, long size) throws Exception {
        // Tapping "add" starts the picker activity, which is then built from that intent.
        upload.findViewById(R.id.layoutBtnAddVideo).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivity();
        VideoActivity library = Robolectric.buildActivity(VideoActivity.class, picker).setup().get();
        File gallery = new File(upload.getFilesDir(), name);
        // REPLACE_EXISTING copies the stub clip over any earlier file of the same name.
        Files.copy(Paths.get("stubs/media/clip1.mp4"), gallery.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (size > 0) {
            // setLength extends or truncates the file to exactly size bytes. A size of 0 keeps the
            // clip's own length.
            try (RandomAccessFile f = new RandomAccessFile(gallery, "rw")) {
                f.setLength(size);
            }
        }
        // The picker has started a gallery request for a result. Answering it with the file's URI
        // makes the picker copy the file and set its own result.
        shadowOf(library).receiveResult(shadowOf(library).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gallery)));
        Intent result = shadowOf(library).getResultIntent();
        File file = new File(result.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH).get(0));
        assertEquals(gallery.length(), file.length());
        // Metadata is registered for both the URI and the plain-path data source, since the
        // retriever's shadow matches by data source. The frame is at 1,000,000 µs, which is 1 s,
        // half of the 2000 ms duration.
        for (DataSource ds : new DataSource[]{DataSource.toDataSource(upload, Uri.fromFile(file)), DataSource.toDataSource(file.getPath())}) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
            ShadowMediaMetadataRetriever.addFrame(ds, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        }
        // The picker's result is handed to the upload activity as the reply to its original
        // request.
        shadowOf(upload).receiveResult(picker, shadowOf(library).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        // the host's part: the preview's surface comes up and the player prepares the file
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        JZMediaManager.instance().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // JZMediaManager prepares on its own handler thread. That looper is idled first, then the
        // main looper, which receives its callbacks.
        shadowOf(JZMediaManager.instance().mMediaHandlerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    private static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        // The spinner delivers onItemSelected through a posted callback, so a short idle runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Returns the latest toast, which may be an earlier one if this click raised none.
     */
    private static String clickUpload(Activity a) {
        a.findViewById(R.id.layoutBtnUpload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String spanned(Spanned s) {
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        // Returns the text under the only clickable span, or null when there is not exactly one.
        return spans.length == 1 ? s.subSequence(s.getSpanStart(spans[0]), s.getSpanEnd(spans[0])).toString() : null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadFromTheUploadTab() throws Exception {
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.findViewById(R.id.layoutTabUpload).performClick();
        Intent next = shadowOf(sure).getNextStartedActivity();
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class, next).setup().get();
        assertEquals("+ Select Video", text(upload, R.id.txtAddVideoUpload));
        Spinner languages = upload.findViewById(R.id.spinnerLanguageUpload);
        // Position 0 is a placeholder followed by one entry per server language. So position 1 is
        // the first language, and category position 2 is the second category.
        assertEquals("Select Language", ((pojo.ModelLanguageAndCategory) languages.getItemAtPosition(0)).name);
        assertEquals(server.languages.size() + 1, languages.getCount());

        pick(upload, "holiday.mp4", 0);
        assertEquals("holiday.mp4", text(upload, R.id.txtAddVideoUpload));
        EditText desc = upload.findViewById(R.id.edtVideoDesc);
        desc.setText("Beach day #holiday");
        // Hashtags in the description become clickable spans.
        assertEquals("#holiday", spanned(desc.getText()));
        select(upload, R.id.spinnerLanguageUpload, 1);
        select(upload, R.id.spinnerCategoryUpload, 2);
        // The new video is appended at index before.
        int before = server.videos.size();
        clickUpload(upload);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.layoutProgressUpload).getVisibility());
        // The upload runs in the background, and the progress title changes when it completes.
        waitFor(() -> text(upload, R.id.txtUploadingTitle).equals("Uploading Complete"));

        synchronized (server) {
            HeloServer.Video v = server.videos.get(before);
            assertEquals(1, v.userId);
            assertEquals("Beach day #holiday", v.description);
            assertEquals(server.languages.get(0).id, v.languageId);
            assertEquals(server.categories.get(1).id, v.categoryId);
            assertEquals(2, v.orientation);
            // A new video goes into review with a generated thumbnail path.
            assertTrue(v.inReview && v.thumb.contains("uploads/thumb_"));
        }
        // A successful upload counts toward the hourly limit and resets the form.
        assertEquals(1, prefs.getUploadCount());
        assertEquals("+ Select Video", text(upload, R.id.txtAddVideoUpload));
        assertEquals("", text(upload, R.id.edtVideoDesc));
    }

    @Test
    public void uploadChecksRunInOrder() throws Exception {
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        // With nothing picked, the first check fails first.
        assertEquals("Please select video", clickUpload(upload));

        // 8 * 1024 * 1024 + 1 = 8388609 bytes, one byte over the limit shown as 8.0MB. Picking it
        // already raises a toast.
        File file = pick(upload, "big.mp4", 8 * 1024 * 1024 + 1);
        assertEquals("Max file size allowed 8.0MB", ShadowToast.getTextOfLatestToast());
        assertEquals("Max length of video is 8.0MB", clickUpload(upload));
        // The select area's background layer is recolored to the error color while the file is too
        // large.
        GradientDrawable bg = (GradientDrawable) ((LayerDrawable) upload.findViewById(R.id.layoutSelectBg).getBackground())
                .findDrawableByLayerId(R.id.selectFileBg);
        assertEquals(ContextCompat.getColor(upload, R.color.select_gb_error), bg.getColor().getDefaultColor());

        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Exactly 8388608 bytes passes the size check, so the next check reached is the
            // description, and the background returns to its normal color.
            f.setLength(8 * 1024 * 1024);
        }
        EditText desc = upload.findViewById(R.id.edtVideoDesc);
        clickUpload(upload);
        assertEquals("Required", desc.getError());
        assertEquals(ContextCompat.getColor(upload, R.color.select_gb), bg.getColor().getDefaultColor());

        // A description of only spaces counts as empty.
        desc.setText("  ");
        clickUpload(upload);
        assertEquals("Required", desc.getError());
        desc.setText("Sunset");
        // After the description come language and then category, in that order.
        assertEquals("Please select language", clickUpload(upload));
        select(upload, R.id.spinnerLanguageUpload, 1);
        assertEquals("Please select category", clickUpload(upload));
    }

    @Test
    public void cancelOrFailureKeepsTheFormAndClearEmptiesIt() throws Exception {
        ActivityController<UploadVideoActivity> controller = Robolectric.buildActivity(UploadVideoActivity.class).setup();
        UploadVideoActivity upload = controller.get();
        pick(upload, "walk.mp4", 0);
        ((EditText) upload.findViewById(R.id.edtVideoDesc)).setText("Walk");
        select(upload, R.id.spinnerLanguageUpload, 1);
        select(upload, R.id.spinnerCategoryUpload, 1);
        synchronized (server) { // the server cannot answer before the X is tapped
            clickUpload(upload);
            upload.findViewById(R.id.imgCancelUpload).performClick();
        }
        // Cancelling keeps the picked file in the form.
        assertEquals("Upload canceled", text(upload, R.id.txtUploadingTitle));
        assertEquals("walk.mp4", text(upload, R.id.txtAddVideoUpload));

        // A wrong token makes the next upload fail on the server.
        login("wrong-key");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        clickUpload(upload);
        // A rejected upload ends with the same title as a cancel. It keeps the form and does not
        // raise the upload count.
        waitFor(() -> text(upload, R.id.txtUploadingTitle).equals("Upload canceled"));
        assertEquals("Walk", text(upload, R.id.edtVideoDesc));
        assertEquals(0, prefs.getUploadCount());

        // The clear menu item empties the form and hides the preview player.
        upload.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clear_upload));
        assertEquals("+ Select Video", text(upload, R.id.txtAddVideoUpload));
        assertEquals(View.GONE, upload.findViewById(R.id.jzVideoPlayerUpload).getVisibility());
    }

    @Test
    public void hourlyLimitAndLogin() {
        prefs.setUploadCount(4); // below the config's max_upload_count of 5
        assertTrue(!Robolectric.buildActivity(UploadVideoActivity.class).setup().get().isFinishing());
        // 5 reaches the limit, so the activity toasts and finishes at creation.
        prefs.setUploadCount(5);
        UploadVideoActivity upload = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        assertEquals("Max video upload limit of this hour is finished", ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());

        // a count stored in an earlier hour no longer counts
        prefs.prefs.edit().putLong("upload_hour", System.currentTimeMillis() / AppPrefs.HOUR - 1).apply();
        assertTrue(!Robolectric.buildActivity(UploadVideoActivity.class).setup().get().isFinishing());

        // When logged out, the activity finishes and sends the user to LoginActivity.
        prefs.logout();
        upload = Robolectric.buildActivity(UploadVideoActivity.class).setup().get();
        assertTrue(upload.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scaleBitmapFitsTheBox() {
        Bitmap wide = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        Bitmap tall = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // The bounds are max width then max height. Scale is the smaller ratio, and fractions are
        // truncated: 1920x1080 in 270x480 gives min(0.1406, 0.444), so 1080 * 270 / 1920 = 151.875
        // becomes 151.
        assertSize(270, 151, UploadVideoActivity.scaleBitmap(wide, 270, 480));
        assertSize(480, 270, UploadVideoActivity.scaleBitmap(wide, 480, 270));
        assertSize(151, 270, UploadVideoActivity.scaleBitmap(tall, 480, 270));
        // A zero bound returns the bitmap at its original size.
        assertSize(1920, 1080, UploadVideoActivity.scaleBitmap(wide, 0, 270));
    }

    private static void assertSize(int w, int h, Bitmap b) {
        // Comparing "WxH" strings makes a failure report both dimensions at once.
        assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
    }
}
