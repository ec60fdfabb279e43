package com.torromex.clickercore.start;

import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.host.AppHost;
import com.torromex.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A later start restores the game from the saved state and syncs with the server. The two starts
 * run in two Robolectric sandboxes (two graphics modes), so the second begins with none of the
 * first one's static state, as a new process would; the app's data folder is carried over.
 */
public class LaterStartTest {
    /**
     * Holds the temp folder path in a system property, because system properties are JVM-wide and
     * so visible in both sandboxes.
     */
    private static final String DATA = "laterstart.data";

    @Test
    public void laterStartRestoresPeopleBuildingsAndStars() throws Exception {
        // The server runs outside both sandboxes, so its request counts span both starts.
        StandInServer server = StandInServer.start();
        server.useAsProxy();
        System.setProperty(DATA, Files.createTempDirectory("laterstart").toString());
        try {
            assertOk(JUnitCore.runClasses(FirstStart.class));
            // Counting between the runs lets the later start's getstart calls be told apart.
            int getstarts = server.requests("/player/getstart");
            assertOk(JUnitCore.runClasses(LaterStart.class));
            // Exactly one create across both runs shows that the later start reused the saved
            // player.
            assertEquals(1, server.requests("/player/create"));
            assertTrue(server.requests("/player/getstart") > getstarts);
        } finally {
            server.stop();
        }
    }

    private static void assertOk(Result result) {
        // The message carries the nested run's first stack trace, which would otherwise be lost
        // behind a bare false.
        assertTrue(result.getFailures().isEmpty() ? "" : result.getFailures().get(0).getTrace(), result.wasSuccessful());
    }

    private static Building hut() {
        // The first building in the list is the one the first start raises to level 1.
        return Manager.getGameState().getBuildings().get(0);
    }

    /** Plays a little: taps the mountain, builds the first building, and goes home. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class FirstStart {
        @Test
        public void play() throws Exception {
            AppHost host = new AppHost();
            host.launch();
            MainActivity main = host.waitFor(MainActivity.class, 30000);
            assertNotNull(main);
            View mountain = main.findViewById(R.id.main_button_tap);
            for (int i = 0; i < 15; i++) host.touch(mountain);
            host.click(main.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build));
            assertTrue(host.pumpUntil(() -> main.findViewById(R.id.layout_shop_building_item_simple_buy_people_button) != null, 5000));
            host.click(main.findViewById(R.id.layout_shop_building_item_simple_buy_people_button));
            // The build must be finished, at level 1 and not upgrading, before leaving, so the
            // save holds a completed level.
            assertTrue(host.pumpUntil(() -> hut().getLevel() == 1 && !hut().isUpgrading(), 15000));
            host.leave();

            // Values are recorded after leaving, so they match what was saved.
            System.setProperty("laterstart.people", String.valueOf(Manager.getGameState().getPeopleTotal().getValue()));
            System.setProperty("laterstart.stars", String.valueOf(Manager.getGameState().getStars()));
            copy(RuntimeEnvironment.getApplication().getDataDir().toPath(), new File(System.getProperty(DATA)).toPath());
        }
    }

    /** Starts again on the data the first start left. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class LaterStart {
        @Test
        public void restore() throws Exception {
            // Checked before anything is copied, this shows the sandbox starts with no game in its
            // static state.
            assertFalse("a new process holds no game", Manager.isStateRestored());
            // The copy comes before launch, so the app finds the saved files when it starts.
            copy(new File(System.getProperty(DATA)).toPath(), RuntimeEnvironment.getApplication().getDataDir().toPath());
            AppHost host = new AppHost();
            host.launch();
            assertNotNull(host.waitFor(MainActivity.class, 30000));
            assertEquals(1, hut().getLevel());
            assertEquals(Integer.parseInt(System.getProperty("laterstart.stars")), Manager.getGameState().getStars());
            // People may grow after the restore, so only a lower bound is checked, while stars
            // must match exactly.
            assertTrue(Manager.getGameState().getPeopleTotal().getValue()
                    >= Double.parseDouble(System.getProperty("laterstart.people")));
            assertNull("a player who never logged in to VK restores no network id", Manager.getGeneralState().getCurrentNetworkId());
        }
    }

    /**
     * Files.walk visits a directory before its contents, so each directory exists before its files
     * are copied; existing files are replaced and the stream is closed.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
