/*
 * Robolectric tests of the status saver. Files are placed in the statuses and saved directories,
 * then loaded into one grid page per mode, opened in a details pager, saved, shared, deleted and
 * sent to another app. Each test runs with write-storage permission granted. Helpers create status
 * files with chosen ages, return a mode's page once loading is done, and read its grid and text
 * views. Separate tests cover loadStatuses ordering and filtering, setStatuses filtering, and how
 * often the facebookAd field is rebuilt.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.belrerix.core.Sure;
import com.belrerix.core.WhatsAppStatusSaverActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.statussaver.ui.StatusFileUtils;
import app.statussaver.ui.StatusSaverFragment;
import statussaver.ModelWhatsAppStatus;

public class StatusSaverTest extends AppTest {

    @Before
    public void storageGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes one status file and backdates its modification time by age milliseconds, so tests
     * control the newest-first order the loader produces.
     */
    private static File status(File dir, String name, long age) throws Exception {
        // The directory may not exist yet. The result is ignored because an existing directory is
        // fine.
        dir.mkdirs();
        File f = new File(dir, name);
        if (name.endsWith(".mp4")) {
            // .mp4 names get a copy of a stub clip that a player can prepare.
            Files.copy(Paths.get("stubs/media/clip1.mp4"), f.toPath());
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Every other name, including .jpg and .txt, gets the same 8x8 PNG bytes.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // For example, an age of 60000 marks the file as modified one minute ago.
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** The grid page of the given mode, once its statuses are loaded and laid out. */
    private static View page(Activity saver, int mode) {
        // The host fragment's child fragments are the pages. Each page carries its mode in the
        // "from" argument.
        Fragment host = ((WhatsAppStatusSaverActivity) saver).getSupportFragmentManager().findFragmentById(R.id.containerStatusSaver);
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("from") == mode) {
                View v = f.getView();
                // A page hides its progress bar when loading ends, so the wait is on that
                // visibility.
                waitFor(() -> v.findViewById(R.id.progressBarLoadingStatusSaver).getVisibility() == View.GONE);
                // A short idle lets the RecyclerView lay out, so that
                // findViewHolderForAdapterPosition finds holders.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return v;
            }
        }
        // Reached only when no child page has the given mode.
        throw new AssertionError("no page " + mode);
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.recyclerViewStatusSaverGrid);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void saveShareAndDeleteStatuses() throws Exception {
        File live = StatusFileUtils.getStatusesDirectory();
        // Ages 0 and 60000 put the image at position 0 and the older video at position 1.
        File image = status(live, "sunrise.jpg", 0);
        status(live, "dance.mp4", 60000);
        Sure sure = Robolectric.buildActivity(Sure.class).setup().get();
        sure.findViewById(R.id.imgWhatsAppStatusSaverHome).performClick();
        Intent next = shadowOf(sure).getNextStartedActivity();
        ActivityController<WhatsAppStatusSaverActivity> controller = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class, next).setup();
        WhatsAppStatusSaverActivity saver = controller.get();
        View livePage = page(saver, StatusFileUtils.MODE_LIVE);
        assertEquals(2, grid(livePage).getAdapter().getItemCount());
        // The how-to layout is hidden because the list is not empty. emptyPagesAndOpenWhatsApp
        // shows it when the list is empty.
        assertEquals(View.GONE, livePage.findViewById(R.id.layoutHowTo).getVisibility());

        // Tapping position 1 opens the details pager at the same index, the video.
        grid(livePage).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(saver).getNextStartedActivity();
        StatusSaverDetailsActivity details = Robolectric.buildActivity(StatusSaverDetailsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, details.pager.getCurrentItem());
        // instantiateItem for a page the pager already created returns its existing fragment,
        // which gives access to its view.
        View video = ((Fragment) details.adapter.instantiateItem(details.pager, 1)).getView();
        JZVideoPlayer player = video.findViewById(R.id.jzVideoPlayerStatusSaverVideo);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Showing the video page starts the player, which is still preparing at this point.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);

        details.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        View detail = ((Fragment) details.adapter.instantiateItem(details.pager, 0)).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.imgStatusSaverImage).getVisibility());
        assertEquals("Download", text(detail, R.id.txtDownloadStatusSaver));

        detail.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).performClick();
        // Saving finishes off the test thread, and its toast signals completion.
        waitFor(() -> "Status saved successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Downloaded", text(detail, R.id.txtDownloadStatusSaver));
        File saved = new File(StatusFileUtils.getSavedDirectory(), "sunrise.jpg");
        // The saved copy has the same length as the original file.
        assertEquals(image.length(), saved.length());
        detail.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).performClick();
        // A second tap finds the file already in the saved directory and toasts instead of copying
        // again.
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.viewBtnShareStatusSaver).performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        detail.findViewById(R.id.viewBtnShareStatusSaverOnWhatsApp).performClick();
        Intent whatsApp = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        assertEquals("com.whatsapp", whatsApp.getPackage());


        controller.pause().resume(); // back from the details screen
        // The saved tab and the pager stay in step: tapping the tab moves the pager to item 1.
        saver.findViewById(R.id.tab_status_saved).performClick();
        assertEquals(1, ((ViewPager) saver.findViewById(R.id.pagerStatusDownloader)).getCurrentItem());
        View savedPage = page(saver, StatusFileUtils.MODE_SAVED);
        // The saved page lists the one copy made above.
        assertEquals(1, grid(savedPage).getAdapter().getItemCount());
        grid(savedPage).findViewHolderForAdapterPosition(0).itemView.performClick();
        details = Robolectric.buildActivity(StatusSaverDetailsActivity.class, shadowOf(saver).getNextStartedActivity()).setup().get();
        View savedDetail = ((Fragment) details.adapter.instantiateItem(details.pager, 0)).getView();
        // A status opened from the saved page has no download button.
        assertEquals(View.GONE, savedDetail.findViewById(R.id.viewBtnDownloadWhatsAppStatusSaver).getVisibility());
        FloatingActionButton fab = savedPage.findViewById(R.id.fabDeleteStatus);
        // The delete button stays hidden until an item is selected by a long click.
        assertFalse(fab.isOrWillBeShown());
        grid(savedPage).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertTrue(fab.isOrWillBeShown());
        fab.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> savedPage.findViewById(R.id.txtNoSavedStatusSaver).getVisibility() == View.VISIBLE);
        assertFalse(saved.exists());
        ((ViewPager) saver.findViewById(R.id.pagerStatusDownloader)).setCurrentItem(0);
        assertTrue(saver.findViewById(R.id.tab_whatsapp_status).isSelected());
    }

    @Test
    public void emptyPagesAndOpenWhatsApp() {
        // No status files are created here, so both pages are empty.
        WhatsAppStatusSaverActivity saver = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup().get();
        View livePage = page(saver, StatusFileUtils.MODE_LIVE);
        assertEquals(View.VISIBLE, livePage.findViewById(R.id.layoutHowTo).getVisibility());
        assertEquals(View.VISIBLE, page(saver, StatusFileUtils.MODE_SAVED).findViewById(R.id.txtNoSavedStatusSaver).getVisibility());

        livePage.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        // With no launchable activity for the package, the button only toasts.
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());

        ComponentName main = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity and its MAIN/LAUNCHER filter lets the package manager
        // resolve a launch intent for the package.
        shadowOf(saver.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(saver.getPackageManager()).addIntentFilterForActivity(main, launcher);
        livePage.findViewById(R.id.txtBtnOpenWhatsApp).performClick();
        assertEquals(main, shadowOf(saver).getNextStartedActivity().getComponent());
    }

    @Test
    public void loadStatusesPerMode() throws Exception {
        File live = StatusFileUtils.getStatusesDirectory();
        // Ages 90000, 0 and 30000 give the order new, mid, old. The .txt file and the directory
        // named folder.jpg must be skipped.
        status(live, "old.png", 90000);
        status(live, "new.jpeg", 0);
        status(live, "mid.mp4", 30000);
        status(live, "notes.txt", 0);
        new File(live, "folder.jpg").mkdirs();
        status(StatusFileUtils.getSavedDirectory(), "kept.jpg", 0);

        ArrayList<ModelWhatsAppStatus> out = new ArrayList<>();
        StatusFileUtils.loadStatuses(StatusFileUtils.MODE_LIVE, out);
        // Three entries remain: the png, the jpeg and the mp4.
        assertEquals(3, out.size());
        // Expected per position: newest first. The two images get type 101 and the video gets 102.
        // position equals the list index, and mediaType is 1 for each file entry.
        int[] types = {101, 102, 101};
        String[] names = {"new.jpeg", "mid.mp4", "old.png"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], new File(out.get(i).path).getName());
            assertEquals(types[i], out.get(i).type);
            assertEquals(i, out.get(i).position);
            assertEquals(1, out.get(i).mediaType);
        }
        // The list is cleared because loadStatuses adds to the list it is given.
        out.clear();
        StatusFileUtils.loadStatuses(StatusFileUtils.MODE_SAVED, out);
        assertEquals(1, out.size());
        assertEquals("kept.jpg", new File(out.get(0).path).getName());
        // isSaved is true for an entry whose file lies in the saved directory.
        assertTrue(StatusFileUtils.isSaved(out.get(0)));
    }

    @Test
    public void setStatusesKeepsOnlyPageableItems() {
        ModelWhatsAppStatus a = new ModelWhatsAppStatus(), header = new ModelWhatsAppStatus(), b = new ModelWhatsAppStatus();
        a.mediaType = 1;
        a.path = "a.jpg";
        header.mediaType = 2;
        b.mediaType = 1;
        b.path = "b.mp4";
        // The item with mediaType 2 is dropped, and the mediaType 1 items keep their relative
        // order.
        StatusSaverDetailsActivity.setStatuses(new ArrayList<>(List.of(a, header, b)));
        assertEquals(List.of(a, b), StatusSaverDetailsActivity.getStatuses());
    }

    @Test
    public void interstitialOnSecondFifthAndEighthStatus() throws Exception {
        WhatsAppStatusSaverActivity saver = Robolectric.buildActivity(WhatsAppStatusSaverActivity.class).setup().get();
        StatusSaverFragment fragment = (StatusSaverFragment) saver.getSupportFragmentManager().findFragmentById(R.id.containerStatusSaver);
        // facebookAd is private, so it is read by reflection. A different object after a call
        // means a show was attempted.
        Field ad = StatusSaverFragment.class.getDeclaredField("facebookAd");
        ad.setAccessible(true);
        StringBuilder shown = new StringBuilder();
        // Downloads are counted 1 to 9. Since i stays below 10, each attempt appends one digit.
        for (int i = 1; i <= 9; i++) {
            Object before = ad.get(fragment);
            fragment.onStatusDownloaded(); // no ad is loaded offline: an attempt builds a new one
            if (ad.get(fragment) != before)
                shown.append(i);
        }
        // Attempts happen on downloads 2, 5 and 8, every third download starting from the second.
        assertEquals("258", shown.toString());
    }
}
