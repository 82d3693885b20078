/*
 * Runs a 2048-style game on a 4x4 Board. move slides and merges tiles in one of four directions,
 * queues EffectManager animations and adds to the score. When the board changed, it then spawns a
 * tile, checks for game over and asks MainView to redraw. Each move first snapshots grid, score
 * and gameState with saveState. After a move that changed the board, undo calls grid.restore, sets
 * undoUsed and copies that snapshot into undoScore and undoGameState. Reaching the target tile
 * raises gameState to an odd value, which blocks moves until continueGame. The best score is kept
 * in the default SharedPreferences under one key.
 */
package com.oblario.ethgift;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.oblario.callback.ActionCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Game logic for a 4x4 board. gameState: -1 is game over, any positive odd value
 * makes isAdDue true and blocks moves, and 2 or 3 make isPlaying false.
 */
public class Game2048Board {
    /**
     * 2^20 = 1048576. getTargetTile returns this once gameState is 2 or 3, in place of 2048.
     */
    private static final int targetTile = (int) Math.pow(2, 20);
    final int rows = 4;
    final int columns = 4;
    private final Context context;
    private final MainView view;
    /**
     * Created by the first restart, as is animator. move clears animator before anything else, so
     * restart must run before the first move.
     */
    public Board grid = null;
    public EffectManager animator;
    public long score = 0;
    public long bestScore = 0;
    /**
     * undoScore and undoGameState change only in undo, which copies the values saveState captured
     * last.
     */
    public long undoScore = 0;
    public boolean undoUsed;
    public int gameState = 0;
    public int undoGameState = 0;
    private long savedScore = 0;
    private int savedGameState = 0;
    private ActionCallback listener = null;

    public Game2048Board(Context ctx, MainView gameView) {
        context = ctx;
        view = gameView;
    }

    public void restart() {
        if (grid == null) {
            grid = new Board(rows, columns);
        } else {
            // The current board, score and gameState are snapshotted first, so undoScore and
            // undoGameState hold the finished game's values before the board is emptied.
            saveState();
            undo();
            grid.clear();
        }
        animator = new EffectManager(rows, columns);
        // loadHighScore returns -1 when nothing is stored, so on a first run any score, even 0,
        // passes the check below and is saved.
        bestScore = loadHighScore();
        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }
        // score is not cleared here; resetScore does that. gameState goes back to 0 before the
        // starting tiles are added, so a finished or paused game can be played again.
        gameState = 0;
        addStartingTiles();
        view.needsRefresh = true;
        view.resync();
        view.invalidate();
        if (listener != null) listener.showNewGameAd();
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public void resetScore() {
        this.score = 0;
        view.invalidate();
    }

    private void addStartingTiles() {
        int startingTiles = 2;
        for (int i = 0; i < startingTiles; i++)
            addRandomTile();
    }

    private void addRandomTile() {
        if (grid.hasEmptyCell()) {
            // About 90% of new tiles are 2 and 10% are 4. On a full board nothing is added.
            int value = Math.random() < 0.9 ? 2 : 4;
            Tile tile = new Tile(grid.pickRandomEmpty(), value);
            addTile(tile);
        }
    }

    private void addTile(Tile tile) {
        grid.place(tile);
        animator.addEffect(tile.getRow(), tile.getCol(), -1, 100000000L, 100000000L, null);
    }

    private void saveHighScore() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("high score", bestScore);
        // commit writes to storage before returning, on the calling thread.
        editor.commit();
    }

    private long loadHighScore() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getLong("high score", -1);
    }

    /**
     * mergedFrom is cleared for every tile before a move, because the merge test in move requires
     * a null mergedFrom on the target. A tile created by a merge keeps its mergedFrom for the rest
     * of that move, so it cannot merge again until the next move.
     */
    private void clearMergedFlags() {
        for (Tile[] row : grid.tiles) {
            for (Tile tile : row) {
                if (grid.isOccupied(tile)) tile.setMergedFrom(null);
            }
        }
    }

    /**
     * Updates both the grid array and the tile's own coordinates. When pos is the tile's own cell,
     * the cell is nulled and then refilled, so it ends unchanged.
     */
    private void moveTile(Tile tile, Point pos) {
        grid.tiles[tile.getRow()][tile.getCol()] = null;
        grid.tiles[pos.getRow()][pos.getCol()] = tile;
        tile.setPosition(pos);
    }

    private void updateScore() {
        animator.addEffect(-1, -1, 0, 500000000L, 200000000L, null);
        if (score >= bestScore) {
            bestScore = score;
            saveHighScore();
        }
    }

    /**
     * direction indexes directionVector: 0 is (0, -1), 1 is (+1, 0), 2 is (0, +1) and 3 is (-1, 0)
     * as (row, col). Any other value throws ArrayIndexOutOfBoundsException.
     */
    public void move(int direction) {
        animator.clear();
        // A blocked game returns after animator.clear, so pending effects are dropped even though
        // nothing moves.
        if (!canPlay()) return;
        saveState();
        Point direVec = directionVector(direction);
        // Rows and columns are walked from the side the tiles move toward, so a tile ahead has
        // settled before the one behind it slides. Example: the vector (1, 0) visits rows 3, 2, 1,
        // 0.
        List<Integer> traversalRow = buildRowOrder(direVec);
        List<Integer> traversalColumn = buildColumnOrder(direVec);
        boolean moved = false;
        clearMergedFlags();
        for (int row : traversalRow) {
            for (int col : traversalColumn) {
                Point cellLocation = new Point(row, col);
                Tile tile = grid.getTile(cellLocation);
                if (tile != null) {
                    // farPoints[0] is the last free cell reached and farPoints[1] the first cell
                    // beyond it that is occupied or outside the board.
                    Point[] farPoints = findFarthestPosition(cellLocation, direVec);
                    Tile farMostTile = grid.getTile(farPoints[1]);
                    if (farMostTile != null && farMostTile.getValue() == tile.getValue() && farMostTile.getMergedFrom() == null) {
                        // Example: two 8 tiles become a 16 on the blocking tile's cell, and score
                        // grows by 16 / 2 = 8.
                        Tile merged = new Tile(farPoints[1], tile.getValue() * 2);
                        merged.setMergedFrom(new Tile[]{tile, farMostTile});
                        grid.place(merged);
                        grid.remove(tile);
                        // The moving tile leaves the grid, but its position is set to the merge
                        // cell so the samePosition check below counts the merge as movement.
                        tile.setPosition(farPoints[1]);
                        int[] extras = new int[]{row, col};
                        animator.addEffect(merged.getRow(), merged.getCol(), 0, 100000000L, 0, extras);
                        animator.addEffect(merged.getRow(), merged.getCol(), 1, 100000000L, 100000000L, null);
                        score += merged.getValue() / 2;
                        if (listener != null) {
                            // While a listener is set, scoreAboveMinScore is recomputed on every
                            // merge by comparing the running score with the listener's minimum.
                            if (score > listener.getMinScore()) view.scoreAboveMinScore = true;
                            else view.scoreAboveMinScore = false;
                            listener.onProgress(merged.getValue() / 2);
                        }
                        bestScore = Math.max(score, bestScore);
                        // The isAdDue guard keeps gameState from rising twice. Reaching 2048 from
                        // state 0 gives 1. After continueGame sets 2, reaching 2^20 gives 3. Both
                        // odd states make canPlay false.
                        if (merged.getValue() >= getTargetTile() && !isAdDue()) {
                            gameState++;
                            updateScore();
                        }
                    } else {
                        moveTile(tile, farPoints[0]);
                        int[] extras = new int[]{row, col, 0};
                        animator.addEffect(farPoints[0].getRow(), farPoints[0].getCol(), 0, 100000000L, 0, extras);
                    }

                    // tile's coordinates now hold its destination, so comparing them with the
                    // starting cell shows whether this tile changed place.
                    if (!samePosition(cellLocation, tile)) {
                        moved = true;
                    }
                }
            }
        }
        if (moved) {
            // Reached only when the board changed. A spawn and a game-over check follow only in
            // that case.
            undo();
            addRandomTile();
            checkGameOver();
        }
        view.resync();

        view.invalidate();

    }

    private void checkGameOver() {
        // While an ad is due the game is never declared over, even with no moves left.
        if (!movesAvailable() && !isAdDue()) {
            gameState = -1;
            updateScore();
            if (listener != null) listener.reloadNewGameAd();
        }
    }

    private Point directionVector(int direction) {
        Point[] map = {
                new Point(0, -1),
                new Point(1, 0),
                new Point(0, 1),
                new Point(-1, 0)
        };
        return map[direction];
    }

    private List<Integer> buildRowOrder(Point direVec) {
        List<Integer> rowOrder = new ArrayList<>();
        for (int i = 0; i < rows; i++) {
            rowOrder.add(i);
        }
        if (direVec.getRow() == 1) {
            Collections.reverse(rowOrder);
        }
        return rowOrder;
    }

    private List<Integer> buildColumnOrder(Point direVec) {
        List<Integer> columnOrder = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            columnOrder.add(i);
        }
        if (direVec.getCol() == 1) {
            Collections.reverse(columnOrder);
        }
        return columnOrder;
    }

    /**
     * Steps from cell by direVec while the next cell is inside the board and free. Example: from
     * (0, 1) with (0, -1) on an empty row, it returns (0, 0) and (0, -1), which is outside.
     */
    private Point[] findFarthestPosition(Point cell, Point direVec) {
        // Progress towards the vector direction until an obstacle is found
        Point previous;
        Point nextCell = new Point(cell.getRow(), cell.getCol());
        do {
            previous = nextCell;
            nextCell = new Point(previous.getRow() + direVec.getRow(), previous.getCol() + direVec.getCol());
        } while (grid.isInside(nextCell) && grid.isFree(nextCell));
        return new Point[]{previous, nextCell};
    }

    private boolean movesAvailable() {
        return grid.hasEmptyCell() || tileMatchesExist();
    }

    /**
     * Compares each occupied cell with its four neighbours and returns true at the first pair of
     * equal values.
     */
    private boolean tileMatchesExist() {
        for (int x = 0; x < rows; x++) {
            for (int y = 0; y < columns; y++) {
                Tile tile = grid.getTile(new Point(x, y));
                if (tile != null) {
                    for (int direction = 0; direction < 4; direction++) {
                        Point vector = directionVector(direction);
                        Point cell = new Point(vector.getRow() + x, vector.getCol() + y);
                        Tile other = grid.getTile(cell);
                        if (other != null && other.getValue() == tile.getValue()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean samePosition(Point a, Point b) {
        return a.getRow() == b.getRow() && a.getCol() == b.getCol();
    }

    private int getTargetTile() {
        if (!isPlaying()) return targetTile;
        else return 2048;
    }

    public void continueGame() {
        // Setting 2 ends the ad-due state 1. canPlay becomes true again, and the target rises to
        // 2^20.
        gameState = 2;
        view.invalidate();
        view.needsRefresh = true;
    }

    public boolean isPlaying() {
        return gameState != 2 && gameState != 3;
    }

    private void saveState() {
        grid.save();
        savedScore = score;
        savedGameState = gameState;
    }

    private void undo() {
        grid.restore();
        undoUsed = true;
        undoScore = savedScore;
        undoGameState = savedGameState;
    }

    public boolean isAdDue() {
        // Example: 1 and 3 are due, while -1, 0 and 2 are not.
        return gameState > 0 && gameState % 2 != 0;
    }

    public boolean isGameOver() {
        return gameState == -1;
    }

    public boolean canPlay() {
        return !isAdDue() && !isGameOver();
    }
}
