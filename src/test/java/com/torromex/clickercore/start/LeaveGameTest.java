/*
 * Starts the game, deletes the save file and counts /player/update requests. It then leaves
 * through the host and checks for a paused game, a newly written save file and at least one more
 * update. Pause and save are checked at once, while the update is polled.
 */
package com.torromex.clickercore.start;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** Leaving the game pauses it, saves it, and sends the city to the server. */
@RunWith(RobolectricTestRunner.class)
public class LeaveGameTest {
    @Test
    public void leavingPausesSavesAndUpdatesThePlayer() throws Exception {
        try (TestGame game = TestGame.start()) {
            File state = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state");
            game.host.pump(500);
            // Deleting after a pump means the exists check can pass only if leaving writes the
            // file again.
            state.delete();
            int updates = game.server.requests("/player/update");

            game.host.leave();
            assertTrue(Manager.isGamePaused());
            assertTrue(state.exists());
            // The update is sent asynchronously, so it is polled for up to 5 s.
            assertTrue(game.host.pumpUntil(() -> game.server.requests("/player/update") > updates, 5000));
        }
    }
}
