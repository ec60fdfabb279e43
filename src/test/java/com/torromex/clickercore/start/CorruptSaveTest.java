package com.torromex.clickercore.start;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.support.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** A saved state that can't be read, here one cut short, starts a new game instead of holding the loader. */
@RunWith(RobolectricTestRunner.class)
public class CorruptSaveTest {
    @Test
    public void aSaveCutShortStartsANewGame() throws Exception {
        try (TestGame game = TestGame.servers()) {
            File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "state");
            Files.write(save.toPath(), "{\"game\":{\"people_total\":12".getBytes(StandardCharsets.UTF_8));
            game.launch();
            assertTrue("saves run again", Manager.isStateRestored());
        }
    }
}
