/*
 * Lays tiles straight into the game view's grid, reads cells back, and turns board cells into
 * screen points for synthetic touches dispatched to the view. Subclasses must set view before
 * calling any helper.
 */
package com.oblario.ethgift;

import android.os.SystemClock;
import android.view.MotionEvent;

/** Sets up boards and sends touches to the game view, for the main screen's tests. */
public abstract class GameScreenTestBase extends AppTestBase {
    protected MainView view;

    /** Clears the board and places tiles given as x, y, value triples. */
    protected void board(int... xyv) {
        // Clearing first makes each call a complete layout rather than an addition to the current
        // board.
        view.game.grid.clear();
        for (int i = 0; i < xyv.length; i += 3) {
            view.game.grid.place(new Tile(xyv[i], xyv[i + 1], xyv[i + 2]));
        }
    }

    protected int value(int x, int y) {
        // The grid is indexed column first, tiles[x][y].
        Tile tile = view.game.grid.tiles[x][y];
        return tile == null ? 0 : tile.getValue();
    }

    protected int tileCount() {
        int n = 0;
        for (Tile[] column : view.game.grid.tiles) {
            for (Tile tile : column) n += tile == null ? 0 : 1;
        }
        return n;
    }

    protected float cellX(int x) {
        // Centre of column x: with the board running from 0 to 400, column 1 lies at 0 + 1.5*100 =
        // 150.
        return view.startingX + (x + 0.5f) * (view.endingX - view.startingX) / 4f;
    }

    protected float cellY(int y) {
        return view.startingY + (y + 0.5f) * (view.endingY - view.startingY) / 4f;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected void swipe(float x0, float y0, float x1, float y1) {
        // A single MOVE to the end point is all the view gets to read the drag direction; idle()
        // then runs whatever the move posted.
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    protected void tap(float x, float y) {
        // A tap is a swipe of zero length, so the view's own distance check decides between tap
        // and drag.
        swipe(x, y, x, y);
    }
}
