package com.torromex.clickercore.start;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** With the servers down the loader offers a retry; once they are up, retry opens the game. */
@RunWith(RobolectricTestRunner.class)
public class ServersDownTest {
    @Test
    public void retryReachesTheMainScreenOnceTheServersAreUp() throws Exception {
        try (TestGame game = TestGame.servers()) {
            game.server.setDown(true);
            Activity loader = game.host.launch();
            View error = loader.findViewById(R.id.main_loader_error_container);
            // The error shows only after the loader's requests fail, so the wait allows up to 20
            // s.
            assertTrue(game.host.pumpUntil(() -> error.getVisibility() == View.VISIBLE, 20000));
            assertEquals(loader.getString(R.string.loading_no_internet),
                    ((TextView) loader.findViewById(R.id.main_loader_error_message)).getText().toString());

            game.server.setDown(false);
            game.click(R.id.main_loader_error_repeat_button);
            // A start after retry runs the full sequence, hence the 30 s bound.
            assertNotNull(game.host.waitFor(MainActivity.class, 30000));
            assertEquals(1, game.server.requests("/player/create"));
        }
    }
}
