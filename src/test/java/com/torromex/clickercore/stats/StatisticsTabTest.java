/*
 * Taps the mountain three times with raw touch events, then opens the statistics tab. It reads
 * each figure from the text after its label and flips the sound toggle off and back on. It checks
 * that the support button offers a chooser around a SEND mail intent.
 */
package com.torromex.clickercore.stats;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;
import com.torromex.clickercore.view.SoundToggleButton;
import com.torromex.sound.SoundPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics tab shows the game's figures, switches sound off and on, and mails support. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTabTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void figuresSoundSwitchAndSupportMail() throws Exception {
        game = TestGame.start();
        View mountain = game.view(R.id.main_button_tap);
        // Each tap is a DOWN then UP pair at (5, 5) sent straight to the view, with 50 ms pumped
        // between taps. After three taps both Taps and People read "3".
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            mountain.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            mountain.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            game.host.pump(50);
        }
        StatsPanel.open(game);
        game.click(R.id.layout_tabbar_statistics);
        game.host.pump(100);
        List<String> texts = game.host.texts();
        assertEquals("3", after(texts, "Taps"));
        assertEquals("3", after(texts, "People"));
        assertEquals("0", after(texts, "Buildings"));
        assertEquals("0", after(texts, "Achievements"));
        // The time in game depends on how long the test ran, so only its unit is checked.
        assertTrue(after(texts, "Time in game").endsWith(" seconds"));
        assertTrue(texts.contains("#1"));

        SoundToggleButton sound = game.view(R.id.fragment_statistic_sound_toggle);
        // Each click must change both the global SoundPlayer flag and the button's checked state.
        // The second click leaves sound on again.
        game.host.click(sound);
        assertFalse(SoundPlayer.getPlayer().isSoundEnabled());
        assertFalse(sound.isChecked());
        game.host.click(sound);
        assertTrue(SoundPlayer.getPlayer().isSoundEnabled());
        assertTrue(sound.isChecked());

        // The mail app is another app: the chooser it is offered in is looked at before the host
        // moves on.
        game.view(R.id.fragment_statistic_write_mail_button).performClick();
        // peekNextStartedActivity reads the started intent without taking it off the queue.
        Intent chooser = shadowOf(game.host.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject carries the player's id, 1 here.
        assertEquals("Feedback from player 1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** The text shown right after a label. */
    private static String after(List<String> texts, String label) {
        // If the label is missing, indexOf gives -1 and this returns the first text. A label that
        // is the last text throws IndexOutOfBoundsException.
        return texts.get(texts.indexOf(label) + 1);
    }
}
