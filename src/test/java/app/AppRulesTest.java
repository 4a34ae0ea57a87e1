/*
 * Checks the VideoAppHelper rules that run on stored config and counters: update-dialog branches,
 * config readers given missing or bad values, the rate and WhatsApp prompt schedules, Sure's ad
 * counter, and CustomApp's round-robin ad lists. Prompts are detected by counting the dialogs that
 * ShadowDialog records as shown during the test. Schedules are driven by backdating the timestamps
 * stored in AppPrefs instead of waiting.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrerix.core.Sure;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPrefs;
import app.util.VideoAppHelper;
import app.videos.model.TextFields;
import pojo.ModelPromoBanner;

public class AppRulesTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    static final long DAY = 86400000L;

    static AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Registers an enabled package named com.whatsapp with the shadow package manager, so the
     * app's checks for WhatsApp find it.
     */
    static void installWhatsapp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        info.applicationInfo.enabled = true;
        shadowOf(CustomApp.getInstance().getPackageManager()).installPackage(info);
    }

    /**
     * A rise in this count between two calls means the call showed a new dialog.
     */
    static int dialogs() {
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * Builds a config with only an update_dialog object, holding the store version code, type,
     * package and an empty message.
     */
    static void update(AppCompatActivity a, String type, int version, String pkg) throws JSONException {
        VideoAppHelper.showUpdateDialog(a, "{\"update_dialog\":{\"store_version_code\":" + version + ",\"type\":\"" + type
                + "\",\"package\":\"" + pkg + "\",\"message\":\"\"}}");
    }

    @Test
    public void updateDialogBranches() throws Exception {
        AppCompatActivity a = activity();
        // None of these three cases shows a dialog: type none, type force with store version 1,
        // and type later.
        update(a, "none", 5, "x");
        update(a, "force", 1, "x");
        update(a, "later", 5, "x");
        assertEquals(0, dialogs());
        try {
            // A config without an update_dialog object makes showUpdateDialog throw JSONException
            // rather than skip.
            VideoAppHelper.showUpdateDialog(a, "{\"tab_latest\":{\"visible\":true}}");
            fail();
        } catch (JSONException expected) {
        }

        // A normal update with an empty package shows a dialog that can be cancelled. Its negative
        // button closes it and leaves the activity running.
        update(a, "normal", 5, "");
        AlertDialog normal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(normal).isCancelable());
        normal.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(normal.isShowing());
        assertFalse(a.isFinishing());

        update(a, "normal", 5, "");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With an empty package, the positive button opens the store page for the app's own
        // package and finishes the activity.
        assertEquals("market://details?id=" + a.getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void configReadersWithMissingPartialAndFullConfig() {
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        // With an empty config, each reader falls back to a default: the latest tab hidden, an
        // upload limit of 2, and no banner.
        prefs.saveAppConfig("");
        assertFalse(VideoAppHelper.isLatestTabVisible());
        assertEquals(2, VideoAppHelper.getMaxUploadCount());
        assertNull(VideoAppHelper.getPromoBanner());

        // Partial values also give the defaults: tab_latest without visible, a count that is not a
        // number, and a banner without a color.
        prefs.saveAppConfig("{\"tab_latest\":{},\"max_upload_count\":{\"count\":\"many\"},"
                + "\"promo_banner\":{\"appIcon\":\"i\",\"title\":\"t\",\"desc\":\"d\",\"storeLink\":\"s\"}}");
        assertFalse(VideoAppHelper.isLatestTabVisible());
        assertEquals(2, VideoAppHelper.getMaxUploadCount());
        assertNull(VideoAppHelper.getPromoBanner());

        prefs.saveAppConfig("{\"tab_latest\":{\"visible\":true},\"max_upload_count\":{\"count\":7},"
                + "\"promo_banner\":{\"appIcon\":\"i\",\"title\":\"t\",\"desc\":\"d\",\"storeLink\":\"s\",\"color\":\"FF7043\"}}");
        assertTrue(VideoAppHelper.isLatestTabVisible());
        assertEquals(7, VideoAppHelper.getMaxUploadCount());
        ModelPromoBanner banner = VideoAppHelper.getPromoBanner();
        // The concatenation checks the field mapping: appIcon→imageUrl, title, desc→description,
        // storeLink, color→backgroundColor.
        assertEquals("itdsFF7043", banner.imageUrl + banner.title + banner.description + banner.storeLink + banner.backgroundColor);
    }

    @Test
    public void ratePromptSchedule() {
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        AppCompatActivity a = activity();
        // The first call only records the first-use time. Less than two days have passed, so
        // neither call prompts.
        VideoAppHelper.checkRateAppPrompt(a);
        VideoAppHelper.checkRateAppPrompt(a);
        assertTrue(prefs.getRateFirstTime() > 0);
        assertEquals(0, dialogs()); // not before two days

        // Backdated just over two days. Across 14 calls, prompts appear on calls 1, 5 and 10.
        // After the third prompt, the rate count stops at 10.
        prefs.setRateFirstTime(System.currentTimeMillis() - 2 * DAY - 1000);
        List<Integer> shownAt = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            int before = dialogs();
            VideoAppHelper.checkRateAppPrompt(a);
            if (dialogs() > before) shownAt.add(i);
        }
        assertEquals(List.of(1, 5, 10), shownAt);
        assertEquals(3, prefs.getRateShowCount());
        assertEquals(10, prefs.getRateCount()); // no counting after the third prompt
    }

    @Test
    public void whatsappPromptSchedule() {
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        AppCompatActivity a = activity();
        // Without WhatsApp installed, no timestamp is stored and nothing is shown.
        VideoAppHelper.checkWhatsappSharePrompt(a);
        assertEquals(0L, (long) prefs.getWhatsappTime()); // not installed: nothing stored

        installWhatsapp();
        VideoAppHelper.checkWhatsappSharePrompt(a);
        assertTrue(prefs.getWhatsappTime() > 0);
        assertEquals(0, dialogs());

        // Each round backdates the stored time by just over three days. Rounds one and two prompt,
        // round three shows nothing, and the count stays at 2.
        for (int shown = 1; shown <= 3; shown++) {
            prefs.setWhatsappTime(System.currentTimeMillis() - 3 * DAY - 1000);
            VideoAppHelper.checkWhatsappSharePrompt(a);
            assertEquals(Math.min(shown, 2), dialogs()); // at most twice
        }
        assertEquals(2, prefs.getWhatsappCount());

        prefs.setWhatsappCount(0);
        // Even with the count reset to 0, a disabled WhatsApp gets no prompt: the dialog total
        // stays at 2.
        a.getPackageManager().setApplicationEnabledSetting("com.whatsapp", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        VideoAppHelper.checkWhatsappSharePrompt(a);
        assertEquals(2, dialogs());
    }

    @Test
    public void adCounterAndRoundRobins() {
        // The activity is only created, not started or resumed, before tickAdCounter is called.
        Sure sure = Robolectric.buildActivity(Sure.class).create().get();
        List<Integer> trueAt = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            if (sure.tickAdCounter()) trueAt.add(i);
        }
        // Over ten ticks, the counter returns true only on the 2nd and 6th.
        assertEquals(List.of(2, 6), trueAt);

        CustomApp app = CustomApp.getInstance();
        // With empty lists, both getters return null and neither index moves from 0.
        assertNull(app.nextAd());
        assertNull(app.nextNativeAd());
        assertEquals(0, app.adIndex + app.nativeIndex);
        for (int i = 0; i < 3; i++) {
            app.ads.add(new TextFields());
        }
        app.nativeAds.add(new com.appnext.nativeads.NativeAd(app, "a"));
        app.nativeAds.add(new com.appnext.nativeads.NativeAd(app, "b"));
        // Each getter returns items in list order and wraps to the start: the fourth nextAd
        // returns the first of three, and the third nextNativeAd returns the first of two.
        assertSame(app.ads.get(0), app.nextAd());
        assertSame(app.ads.get(1), app.nextAd());
        assertSame(app.ads.get(2), app.nextAd());
        assertSame(app.ads.get(0), app.nextAd());
        assertSame(app.nativeAds.get(0), app.nextNativeAd());
        assertSame(app.nativeAds.get(1), app.nextNativeAd());
        assertSame(app.nativeAds.get(0), app.nextNativeAd());
    }
}
