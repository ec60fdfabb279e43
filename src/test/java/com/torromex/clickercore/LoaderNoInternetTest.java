/*
 * Simulates a lost connection by pointing the JVM's HTTP and HTTPS proxy properties at a local
 * socket that accepts each connection, counts it and closes it at once. The app is then launched
 * through AppHost, and the test checks the loader's error panel, message and retry button. The
 * connection counter shared with the accept thread ties the two halves together: its value when
 * the error first shows is the baseline that the retry's new attempt must exceed.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torromex.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** With no config server reachable the loader offers a retry, and retry loads the config again. */
@RunWith(RobolectricTestRunner.class)
public class LoaderNoInternetTest {
    /**
     * Incremented on the accept thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger connections = new AtomicInteger();
    private ServerSocket down;

    @After
    public void tearDown() throws IOException {
        // Closing the socket makes the blocked accept throw; the loop swallows the exception, sees
        // isClosed and exits, which ends the thread.
        down.close();
    }

    @Test
    public void noInternetShowsRetryAndRetryLoadsTheConfigAgain() throws Exception {
        // Every http and https request goes to a proxy that hangs up at once, as with no internet.
        down = new ServerSocket(0);
        new Thread(() -> {
            while (!down.isClosed()) {
                try (Socket socket = down.accept()) {
                    connections.incrementAndGet();
                } catch (IOException ignored) {
                }
            }
        }).start();
        // These are set before the host launches, so the loader's first config request already
        // goes to the proxy. The properties are process-wide.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(down.getLocalPort()));

        AppHost host = new AppHost();
        Activity loader = host.launch();
        View error = loader.findViewById(R.id.main_loader_error_container);
        View retry = loader.findViewById(R.id.main_loader_error_repeat_button);
        TextView message = loader.findViewById(R.id.main_loader_error_message);

        assertTrue(host.pumpUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
        assertEquals(loader.getString(R.string.loading_no_internet), message.getText().toString());
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Snapshot of the attempts made so far; the retry step below requires at least one
        // connection beyond it.
        int tries = connections.get();
        assertTrue(tries >= 1);

        host.click(retry);
        // This is checked right after the click with no pumping, so the retry must hide the error
        // panel synchronously.
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertTrue(host.pumpUntil(() -> connections.get() > tries && error.getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.VISIBLE, retry.getVisibility());
    }
}
