/*
 * Runs the app from its launcher activity and follows each screen it starts, printing every
 * screen's class and visible texts until a screen starts nothing more. It starts StubServer on the
 * base_url port, or uses whatever already listens there, and stops only a server it started
 * itself.
 */
package com.braralor.marketyard;

import static com.braralor.marketyard.AppTestSupport.idle;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.BindException;
import java.net.URL;
import java.util.List;

import stub.server.StubServer;

/**
 * Starts the app as Android would, for a person to look at (run only when asked:
 * {@code mvn -o -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}): the stand-in
 * backend on the port of the base_url setting (or the one already running there), then the
 * launcher activity that the manifest names; prints the screens it leads to and their texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = null;
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        try {
            server = StubServer.start(port);
        } catch (BindException e) {
            System.out.println("Stand-in already running on port " + port);
        }
        try {
            Activity screen = StartTest.startLauncher();
            // Loops until no further start is queued, so a chain of screens that keeps starting
            // new ones keeps this loop running.
            while (true) {
                List<String> texts = settle(screen);
                System.out.println(screen.getClass().getSimpleName() + (screen.isFinishing() ? " finished at once" : " shows " + texts));
                // The application-wide queue holds starts made by any activity, and reading an
                // entry removes it, so each started screen is followed once.
                Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                System.out.println("  starts " + next.getComponent().getShortClassName());
                screen = StartTest.start(next);
            }
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /** Lets the screen's requests answer: its texts once they stop changing (at most ten seconds). */
    private static List<String> settle(Activity screen) throws InterruptedException {
        List<String> texts = StartTest.texts(screen.getWindow().getDecorView());
        // Ends when ten 50 ms polls in a row see the same texts, or after 200 polls; any change
        // sets the count back to zero. For example, texts that change at the third poll and then
        // hold are returned at the thirteenth.
        for (int still = 0, i = 0; still < 10 && i < 200; i++) {
            Thread.sleep(50);
            idle();
            List<String> now = StartTest.texts(screen.getWindow().getDecorView());
            still = now.equals(texts) ? still + 1 : 0;
            texts = now;
        }
        return texts;
    }
}
