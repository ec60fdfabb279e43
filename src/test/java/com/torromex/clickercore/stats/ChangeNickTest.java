/*
 * Checks that a player renames themselves from their own league row. An empty name must be refused
 * with a toast and leave the server's nick alone. A real name must reach the server's player
 * record and then show up in the reloaded list. The private rename helper drives the row's dialog
 * for both attempts.
 */
package com.torromex.clickercore.stats;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.support.StatsPanel;
import com.torromex.clickercore.support.TestGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The player's own row of the league table renames the player on the game server. */
@RunWith(RobolectricTestRunner.class)
public class ChangeNickTest {
    private TestGame game;

    @After
    public void tearDown() {
        if (game != null) game.close();
    }

    @Test
    public void ownRowRenamesAndRefusesAnEmptyName() throws Exception {
        game = TestGame.start();
        StatsPanel.open(game);
        RecyclerView list = game.view(R.id.fragment_tournament_stats_recycler_view);

        // The empty name goes first, so the server nick still reading "King 1" afterwards shows
        // the refusal stored nothing.
        rename(list, "King 1", "");
        // The refusal text is read from the R.id.text child of the toast's own view.
        TextView note = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("This name cannot be used.", note.getText().toString());
        assertEquals("King 1", game.server.player("1").getString("nick"));

        rename(list, "King 1", "Arthur");
        // The new nick reaches the server asynchronously, so this polls for up to 10 seconds.
        assertTrue(game.host.pumpUntil(() -> "Arthur".equals(game.server.player("1").optString("nick")), 10000));
        // The row can only be found under the new name once the list has been reloaded.
        assertTrue(game.host.pumpUntil(() -> StatsPanel.row(list, "Arthur") != null, 10000));
    }

    /**
     * The row is found by its current label. The helper expects a showing dialog, types the name
     * into its field, presses the positive button and pumps 100 ms so the answer is handled before
     * the caller checks.
     */
    private void rename(RecyclerView list, String row, String name) {
        game.host.click(StatsPanel.row(list, row));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = dialog.findViewById(R.id.layout_alert_edit_text);
        field.setText(name);
        game.host.click(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        game.host.pump(100);
    }
}
