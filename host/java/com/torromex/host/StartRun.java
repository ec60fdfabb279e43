package com.torromex.host;

import android.app.Activity;

import com.torromex.standin.StandInServer;
import com.torromex.standin.VkApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/**
 * Starts the stand-in servers (game, config, VK API) and points the app's http traffic at them, starts the launcher
 * activity, follows each activity the app starts, and prints the texts on
 * screen whenever the screen in front changes. At the end it writes a screenshot to
 * target/screen.png. -Dhost.seconds sets how long the game runs (default 30).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("host.seconds", 30);
        StandInServer server = StandInServer.start();
        server.useAsProxy();
        PlayStore.install();
        VkApiStandIn vk = VkApiStandIn.start();
        try {
            run(new AppHost(), seconds);
        } finally {
            vk.stop();
            server.stop();
        }
    }

    private void run(AppHost host, long seconds) throws Exception {
        host.launch();
        Activity shown = null;
        List<String> texts = null;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            host.pump(500);
            List<String> now = host.texts();
            if (host.current() != shown || !now.equals(texts)) {
                shown = host.current();
                texts = now;
                System.out.println("== " + (shown == null ? "no screen" : shown.getClass().getSimpleName()));
                System.out.println("   " + String.join(" | ", texts));
            }
        }
        if (host.current() != null) {
            File file = host.screenshot(new File("target/screen.png"));
            System.out.println("screenshot: " + file.getPath());
        }
    }
}
