package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.fragments.HomeFragment;

public class StartUpTest extends AppTest {

    @Test
    public void splashOpensSureWithHomeTab() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitFor(() -> !CustomApp.getInstance().getSettings().getAppConfig().isEmpty() && splash.pendingRequest.isFinished());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Sure.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Sure sure = Robolectric.buildActivity(Sure.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = sure.getSupportFragmentManager().findFragmentByTag(Sure.getTagHome());
        assertTrue(home instanceof HomeFragment);
        assertTrue(home.isVisible());
    }
}
