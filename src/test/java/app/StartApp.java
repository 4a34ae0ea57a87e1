/*
 * Runs as one JUnit test under Robolectric with native graphics. Before the test, the stub server
 * starts on the port given by the helo.port system property (8089 if unset), and its domain is
 * published in helo.domain. The test waits on the splash screen, builds the main screen from the
 * intent it started, and then prints the visible view tree. It also tries to save a screenshot
 * before stopping the server.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrerix.core.SplashScreenActivity;
import com.belrerix.core.Sure;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.HeloServer;

/**
 * The README's start command: plays the host's part. Starts the server replacement, launches the
 * splash screen, lets it open the main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static HeloServer server;

    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        server = HeloServer.start(Integer.getInteger("helo.port", 8089));
        System.setProperty("helo.domain", server.domain());
        System.out.println("server replacement on " + server.domain());
    }

    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Wait of up to four seconds of wall time. Each round advances the fake main-looper clock
        // by 100 ms and sleeps 50 ms of real time, so work on other threads can move on before the
        // next check.
        long end = System.currentTimeMillis() + 4000;
        Intent next;
        while ((next = shadowOf(splash).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        if (next == null) {
            throw new AssertionError("the splash screen did not open the main screen");
        }
        // The main screen is built from the splash screen's own intent, so any extras it set are
        // kept.
        Sure sure = Robolectric.buildActivity(Sure.class, next).setup().get();
        // About three seconds of idling and real sleeps, so replies from the server can post to
        // the main looper and be applied before anything is printed.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = sure.getWindow().getDecorView();
        print(root, "");
        // The screenshot is optional: any Throwable, including a rendering failure, is only
        // printed, and the run continues to stop the server.
        try {
            // The decor view is measured and laid out at exactly 1080 by 1920 first, so the
            // drawing matches the bitmap's size.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/main-screen.png");
        } catch (Throwable t) {
            System.out.println("no screenshot: " + t);
        }
        server.stop();
    }

    /**
     * Returns before recursing on any view that is not VISIBLE, so hidden subtrees print nothing.
     * It prints a TextView's text when it is not empty, or a RecyclerView's item count when it has
     * an adapter, indenting two spaces per level.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) view).getText());
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + "list: " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
