/*
 * Robolectric tests of app start-up against the stub server inherited from AppTest.
 * SplashScreenActivity requests the app config, then starts Sure either after a reply or after a 3
 * s fallback, and the tests check Sure's home tab and its forced-update dialog. Code that holds
 * the server's monitor keeps the server from answering, which lets a test set up states where no
 * reply has arrived yet: back pressed, rotation or timeout. Tests wait with waitFor for background
 * work. Idling the main looper, directly or through MainScreenTest.idle, runs posted callbacks and
 * delayed timers.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.fragments.HomeFragment;
import app.util.ApiClient;
import app.util.AppPrefs;

public class StartUpTest extends AppTest {

    /** Until the server has seen what cond checks and loopj's replies are handled. */
    static void waitForServer(BooleanSupplier cond) {
        // The client's thread pool exposes getActiveCount, so the wait can also require that no
        // request thread is still working on a reply.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ApiClient.client.getThreadPool();
        waitFor(() -> {
            // cond reads fields that the server thread writes, so it is evaluated under the same
            // lock the server and the other tests use.
            synchronized (server) {
                if (!cond.getAsBoolean()) return false;
            }
            // Zero active threads means every reply handler has finished on the pool. Their
            // results may still be queued for the main thread, which is why the looper is idled
            // afterwards.
            return pool.getActiveCount() == 0;
        });
        // Callbacks posted to the main looper run only when it is idled, so any prefs or flags
        // they set become visible after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashOpensSureWithHomeTab() {
        // setup() drives create, start and resume, and this sends the splash's config request.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The wait needs both the stored config and the finished request, so that the reply has
        // been handled before the timers are advanced.
        waitFor(() -> !CustomApp.getInstance().getSettings().getAppConfig().isEmpty() && splash.pendingRequest.isFinished());
        // After the reply, the splash opens Sure from a 1.5 s timer, so advancing 1500 ms fires
        // it.
        MainScreenTest.idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Sure.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Sure is built from the exact intent the splash started, as the system would do.
        Sure sure = Robolectric.buildActivity(Sure.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = sure.getSupportFragmentManager().findFragmentByTag(Sure.getTagHome());
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());

        // a splash rotated before the reply opens the main screen once, from its new instance
        ActivityController<SplashScreenActivity> rotated;
        // Creating and recreating while holding the lock keeps the reply from arriving until the
        // new instance exists, so the recreated splash is the one that handles it.
        synchronized (server) {
            rotated = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            rotated.recreate();
        }
        // After recreate(), rotated.get() returns the new instance, not the one that sent the
        // request.
        waitFor(() -> rotated.get().pendingRequest.isFinished());
        // 3000 ms passes both the 1.5 s post-reply timer and the 3 s timeout, so a second start
        // would show up if both timers fired.
        MainScreenTest.idle(3000);
        assertEquals(Sure.class.getName(), shadowOf(rotated.get()).getNextStartedActivity().getComponent().getClassName());
        // A second call returning null proves that exactly one start happened.
        assertNull(shadowOf(rotated.get()).getNextStartedActivity());
    }

    @Test
    public void backOnSplashCancelsTimersAndSureDoesNotOpen() {
        SplashScreenActivity early;
        synchronized (server) { // the server cannot answer yet: back cancels the request and the 3 s timer
            early = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            early.onBackPressed();
            waitFor(() -> early.pendingRequest.isCancelled()); // loopj cancels on its own thread
        }
        // After back is pressed, the timeout runnable is no longer queued on the splash's handler.
        assertFalse(early.handler.hasCallbacks(early.timeoutTask));

        // The lock is not held here, so this splash gets its reply.
        SplashScreenActivity late = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> late.pendingRequest.isFinished());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(late.handler.hasCallbacks(late.timeoutTask)); // the 1.5 s timer after the reply
        late.onBackPressed();
        assertFalse(late.handler.hasCallbacks(late.timeoutTask));

        // 4000 ms is past both delays, so any timer left behind would have started Sure by now.
        MainScreenTest.idle(4000);
        assertNull(shadowOf(early).getNextStartedActivity());
        assertNull(shadowOf(late).getNextStartedActivity());
    }

    @Test
    public void splashOpensSureAfterThreeSecondsWithoutReplyAndStoresOnlyJson() {
        synchronized (server) { // no reply
            SplashScreenActivity slow = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            // 2900 ms is just short of the 3 s fallback. The next 100 ms reaches it exactly.
            MainScreenTest.idle(2900);
            assertNull(shadowOf(slow).getNextStartedActivity());
            MainScreenTest.idle(100);
            assertEquals(Sure.class.getName(), shadowOf(slow).getNextStartedActivity().getComponent().getClassName());
            // Opening Sure on timeout also cancels the request still in flight.
            waitFor(() -> slow.pendingRequest.isCancelled());
        }
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        // The config stored during start-up does not depend on the cancelled splash request. Its
        // value is kept to compare against later.
        waitFor(() -> !prefs.getAppConfig().isEmpty());
        String stored = prefs.getAppConfig();
        // With updateUrl pointing at an HTML page, the splash reply is not JSON, and the final
        // assert shows that the stored config is left unchanged.
        CustomApp.updateUrl = server.domain() + "pages/terms.html";
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.pendingRequest.isFinished());
        MainScreenTest.idle(1500);
        assertEquals(Sure.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(stored, prefs.getAppConfig());
    }

    @Test
    public void startUpStoresSettingsAndConfigWhileStatusCheckIsRefused() throws Exception {
        AppPrefs prefs = CustomApp.getInstance().getSettings();
        // The start-up status check and the settings fetches run separately. This waits until at
        // least one check has been made and both the languages and the config are stored.
        waitForServer(() -> server.statusChecks > 0 && !prefs.getLanguagesJson().isEmpty() && !prefs.getAppConfig().isEmpty());
        assertTrue(prefs.getLanguagesJson().contains("\"English\""));
        assertTrue(prefs.getCategoriesJson().contains("\"Dance\""));
        // In the served config, max_upload_count.count is 5, which is the value the upload limit
        // tests rely on.
        assertEquals(5, new JSONObject(prefs.getAppConfig()).getJSONObject("max_upload_count").getInt("count"));
        // A refused status check leaves the verified flag false.
        assertFalse(prefs.isVerified());

        int checks;
        // statusChecks is written by the server thread, so it is read under the lock.
        synchronized (server) { checks = server.statusChecks; }
        CustomApp.getInstance().verifyStatus(); // what the next start runs: the check is made again
        // Exactly one more check must reach the server, and it must still leave the flag false.
        waitForServer(() -> server.statusChecks == checks + 1);
        assertFalse(prefs.isVerified());
    }

    @Test
    public void sureShowsForcedUpdateFromServedConfig() {
        // Waiting first lets the start-up config store finish before the served config is changed,
        // so only the splash request sees the new values.
        waitFor(() -> !CustomApp.getInstance().getSettings().getAppConfig().isEmpty());
        synchronized (server) {
            // These keys make the next served config describe a forced update for the package
            // com.example.next.
            server.config.put("update_dialog.store_version_code", "7");
            server.config.put("update_dialog.type", "force");
            server.config.put("update_dialog.package", "com.example.next");
        }
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> splash.pendingRequest.isFinished());
        MainScreenTest.idle(1500);
        Sure sure = Robolectric.buildActivity(Sure.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // The latest dialog is the update dialog that Sure shows on creation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A forced update can't be dismissed: the dialog is not cancelable and the negative button
        // is not shown.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens a market URI for the configured package and finishes Sure.
        assertEquals("market://details?id=com.example.next", shadowOf(sure).getNextStartedActivity().getDataString());
        assertTrue(sure.isFinishing());
    }
}
