package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.HeloServer;

/**
 * Base of the tests: a fresh server replacement per test class, on a free port, that the app's
 * settings point at before CustomApp starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static HeloServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HeloServer.start(0);
        System.setProperty("helo.domain", server.domain());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Under Robolectric the advertising-id service never connects, so each start's Facebook SDK
     * task waits on it for ever; released here so that the waits do not use up AsyncTask's threads.
     */
    @After
    public void releaseWaitingSdkTasks() {
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getClassName().endsWith("GoogleAdServiceConnection")) {
                    thread.interrupt();
                    break;
                }
            }
        });
    }

    /** Runs the main looper until the condition holds (loopj answers on its own threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
