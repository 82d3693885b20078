/*
 * Drives MainActivity the way a player would, through swipes, taps, D-pad keys, menu items,
 * lifecycle changes and the back key. Each test checks both the board and what the app writes to
 * Firebase. start() builds the activity and finds the game view the base-class helpers use. Every
 * action is followed by idle() so posted work and database writes finish before the asserts.
 */
package com.oblario.ethgift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;


import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the main screen, each started the way the host starts the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends GameScreenTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        activity = controller.get();
        // Recreating the activity replaces this view, so the pause-and-resume test looks it up
        // again afterwards.
        view = (MainView) ((ViewGroup) activity.findViewById(R.id.viewGame)).getChildAt(0);
    }

    private void tapNewGame() {
        tap(view.resetButtonX + view.buttonSize / 2f, view.buttonsY + view.buttonSize / 2f);
    }

    private void key(int code) {
        // Calls the activity's key handler directly instead of sending the key through the window.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> readNode(String path) {
        return (Map<String, Object>) read(path);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void newPlayerGetsRecordBonusAndBoard() {
        start();
        Map<String, Object> user = readNode("users/player");
        assertNotNull(user);
        // A new player's record holds the 500 registration bonus, stored as a Long.
        assertEquals(500L, user.get("Balance"));
        assertEquals(today(), user.get("LastWidthDrawDate"));
        assertEquals("Your balance: 500Gwei", activity.getTitle().toString());
        assertEquals(2, tileCount());
        // 100.0 is the first earn rate, shown in the instructions.
        assertTrue(view.instructionText.contains("100.0"));
    }

    @Test
    public void swipeAndDpadMoveAndMergeTiles() {
        start();
        // Two 2s in row 1 merge into a 4 at the left edge, and the score gains half the merged
        // value, 2.
        board(2, 1, 2, 3, 1, 2);
        swipe(cellX(2), cellY(1), cellX(0), cellY(1));
        assertEquals(4, value(0, 1));
        assertEquals(2, view.game.score);

        // The 8s at the top and bottom of column 1 meet at the bottom as 16, and the score goes
        // from 2 to 2 + 8 = 10.
        board(1, 0, 8, 1, 3, 8);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(16, value(1, 3));
        assertEquals(10, view.game.score);
    }

    @Test
    public void newGameAsksWhilePlayingAndRestartsWhenOver() {
        start();
        board(0, 0, 2, 1, 0, 2, 3, 3, 8);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, view.game.score);
        // While a game is on, new game only asks; the 8 that moved to (0,3) stays until the
        // positive button is pressed.
        tapNewGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(8, value(0, 3));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, tileCount());

        // A gameState of -1 marks the game as over, so new game restarts at once and opens no new
        // dialog.
        view.game.gameState = -1;
        board(0, 0, 2, 1, 0, 4, 2, 0, 8);
        tapNewGame();
        assertFalse(view.game.isGameOver());
        assertEquals(2, tileCount());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void winBlocksMovesUntilBoardTap() {
        start();
        board(0, 0, 1024, 1, 0, 1024);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Reaching 2048 makes an ad due, and further moves are ignored until the board is tapped:
        // the 8 at (3,3) does not move.
        assertEquals(2048, value(0, 0));
        assertTrue(view.game.isAdDue());
        board(3, 3, 8);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(8, value(3, 3));

        tap(cellX(0), cellY(1));
        assertFalse(view.game.isAdDue());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(8, value(0, 3));
    }

    @Test
    public void fillingLastCellWithoutMergeEndsGame() {
        start();
        // After the left move the new tile fills the one free cell at (3,0); a 2 or 4 matches
        // neither the 32 nor the 128 beside it, so no move is left.
        int[][] rows = {{0, 8, 16, 32}, {64, 128, 64, 128}, {128, 64, 128, 64}, {64, 128, 64, 128}};
        view.game.grid.clear();
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (rows[y][x] > 0) view.game.grid.place(new Tile(x, y, rows[y][x]));
            }
        }
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(16, tileCount());
        assertTrue(view.game.isGameOver());
    }

    @Test
    public void boardKeptOverPauseAndResume() {
        start();
        board(0, 0, 2, 1, 2, 4, 3, 3, 64);
        view.game.score = 12;
        // Pause and resume keep the same view, so the board and score are read from it directly.
        controller.pause().resume();
        idle();
        assertEquals(3, tileCount());
        assertEquals(2, value(0, 0));
        assertEquals(4, value(1, 2));
        assertEquals(64, value(3, 3));
        assertEquals(12, view.game.score);

        controller.recreate();
        idle();
        view = (MainView) ((ViewGroup) controller.get().findViewById(R.id.viewGame)).getChildAt(0);
        assertEquals(64, value(3, 3));
        assertEquals(12, view.game.score);
    }

    @Test
    public void collectNeedsMinimumThenCreditsScore() {
        start();
        // With a score of 0 the collect menu shows the minimum of 30.
        shadowOf(activity).clickMenuItem(R.id.CollectSatoshi);
        idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog);
        assertTrue(text.getText().toString().contains("need 30"));

        // Merging two 2s lifts the score from 100 to 102; the move then credits 102*100 = 10200 at
        // rate1, adds one click for today and resets the score.
        view.game.score = 100;
        board(0, 0, 2, 1, 0, 2);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        Map<String, Object> user = readNode("users/player");
        assertEquals(500L + 102 * 100, user.get("Balance"));
        Map<String, Object> day = readNode("DayInfo/player/" + today());
        assertNotNull(day);
        assertEquals(1L, day.get("TotalClick"));
        assertTrue(((String) day.get("ClaimTime")).contains(":10200:"));
        assertEquals(0, view.game.score);
    }

    @Test
    public void backTwiceWithScoreExits() {
        start();
        view.game.score = 8;
        // The first back press with a score only warns with a toast; the second one finishes.
        activity.onBackPressed();
        idle();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }
}
