package com.oblario.ethgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the board and of the touch handling that the main screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameScreenTestBase {
    private void startActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        view = (MainView) ((ViewGroup) activity.findViewById(R.id.viewGame)).getChildAt(0);
    }

    private float cell() {
        return (view.endingX - view.startingX) / 4f;
    }

    @Test
    public void eachTileMergesOncePerMoveAndScoresHalfTheMergedValue() {
        view = new MainView(RuntimeEnvironment.getApplication());
        Game2048Board game = view.game;
        board(0, 0, 2, 1, 0, 2, 2, 0, 2, 3, 0, 2);
        game.move(3);
        assertEquals(4, value(0, 0));
        assertEquals(4, value(1, 0));
        assertEquals(3, tileCount()); // the two 4s and one new tile
        // Half of each merged 4: 2 + 2.
        assertEquals(4, game.score);

        // 4,2,2 moved right: the right-most pair merges first and the new 4 takes no second merge.
        board(0, 1, 4, 1, 1, 2, 2, 1, 2);
        game.move(1);
        assertEquals(4, value(3, 1));
        assertEquals(4, value(2, 1));
        assertEquals(6, game.score);

        // Nothing can move left: no new tile and no score.
        board(0, 0, 2, 0, 1, 4, 1, 1, 2);
        game.move(3);
        assertEquals(3, tileCount());
        assertEquals(6, game.score);
        assertFalse(game.isGameOver());
    }

    /** Fills game.grid from layout[y][x] (or layout[x][y] when transposed); 0 leaves a cell empty. */
    private void layout(int[][] layout, boolean transposed) {
        board();
        for (int a = 0; a < 4; a++) {
            for (int b = 0; b < 4; b++) {
                if (layout[a][b] == 0) continue;
                view.game.grid.place(transposed ? new Tile(a, b, layout[a][b])
                        : new Tile(b, a, layout[a][b]));
            }
        }
    }

    @Test
    public void fullBoardWithEqualNeighboursIsNotOver() {
        view = new MainView(RuntimeEnvironment.getApplication());
        // After the move the new tile (2 or 4) fills the last cell; 256 and 256 stay neighbours.
        int[][] rows = {{0, 8, 16, 32}, {64, 128, 64, 128}, {256, 64, 128, 64}, {256, 128, 64, 128}};
        layout(rows, false);
        view.game.move(3);
        assertEquals(16, tileCount());
        assertFalse(view.game.isGameOver());
        assertTrue(view.game.canPlay());

        // The same board transposed and moved up: the 256s are neighbours along x.
        view.game.restart();
        layout(rows, true);
        view.game.move(0);
        assertEquals(16, tileCount());
        assertFalse(view.game.isGameOver());
    }

    @Test
    public void swipesReachTheFourMoves() {
        startActivity();
        float d = 1.5f * cell();
        float[][] swipes = {{0, -d}, {d, 0}, {0, d}, {-d, 0}}; // up, right, down, left
        int[][] ends = {{1, 0}, {3, 1}, {1, 3}, {0, 1}};
        for (int i = 0; i < 4; i++) {
            board(1, 1, 8);
            swipe(cellX(1), cellY(1), cellX(1) + swipes[i][0], cellY(1) + swipes[i][1]);
            assertEquals("swipe " + i, 8, value(ends[i][0], ends[i][1]));
            assertEquals("swipe " + i, 2, tileCount());
        }
    }

    @Test
    public void tapsReachButtonsAndBoardButDragsDoNot() {
        startActivity();
        float buttonY = view.buttonsY + view.buttonSize / 2f;
        tap(view.actionButtonX + view.buttonSize / 2f, buttonY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.text_dialog);
        assertTrue(text.getText().toString().contains("need 30"));
        dialog.dismiss();

        // A tap on the board while the game is not won changes nothing.
        tap(cellX(2), cellY(2));
        assertTrue(view.game.isPlaying());
        assertEquals(0, view.game.gameState);

        // A swipe up that ends on the new-game button moves tiles and opens no dialog.
        float resetX = view.resetButtonX + view.buttonSize / 2f;
        Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        board(0, 3, 2);
        swipe(resetX, cellY(3), resetX, buttonY);
        assertEquals(2, value(0, 0));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        // Once won, a drag across the board does not continue the game as a tap would.
        board(0, 0, 1024, 1, 0, 1024);
        view.game.move(3);
        idle();
        assertTrue(view.game.isAdDue());
        swipe(cellX(0), cellY(0), cellX(3), cellY(3));
        assertTrue(view.game.isAdDue());
    }
}
