/*
 * Holds a grid of `Tile`s indexed `[row][col]`, where null means an empty cell. `tiles` is the
 * live board. `save` snapshots it into `savedTiles` as fresh `Tile` objects, and `restore` copies
 * that snapshot into the public `restoreTiles` without changing `tiles`. Empty-cell queries rescan
 * the whole grid on each call.
 */
package com.oblario.ethgift;

import java.util.ArrayList;

public class Board {


    /**
     * Written only by `save` and read only by `restore`; it starts all null from array creation.
     */
    private final Tile[][] savedTiles;
    public final Tile[][] restoreTiles;
    public final Tile[][] tiles;

    /**
     * The first index is the row and the second the column, so `x` is the row count and `y` the
     * column count.
     */
    public Board(int x, int y) {
        tiles = new Tile[x][y];
        restoreTiles = new Tile[x][y];
        savedTiles = new Tile[x][y];
        clear();
        clearBackup();
    }

    /**
     * Returns null when the board is full; otherwise picks uniformly, e.g. 3 empty cells and
     * `Math.random()` of 0.7 give floor(2.1) = index 2.
     */
    public Point pickRandomEmpty() {
        ArrayList<Point> empty = listEmptyCells();
        if (empty.size() < 1) {
            return null;
        } else {
            return empty.get((int) Math.floor(Math.random() * empty.size()));
        }
    }

    /**
     * Scans row by row, so points come in row-major order.
     */
    private ArrayList<Point> listEmptyCells() {
        ArrayList<Point> result = new ArrayList<Point>();
        for (int i = 0; i < tiles.length; ++i) {
            for (int j = 0; j < tiles[0].length; ++j) {
                if (tiles[i][j] == null) {
                    result.add(new Point(i, j));
                }
            }
        }
        return result;
    }

    public boolean hasEmptyCell() {
        ArrayList<Point> empty = listEmptyCells();
        return empty.size() >= 1;
    }

    public boolean isFree(Point cell) {
        return !isOccupied(cell);
    }

    public boolean isOccupied(Point cell) {
        return getTile(cell) != null;
    }

    /**
     * A null or out-of-range cell yields null like an empty one, so `isOccupied` is false and
     * `isFree` is true for it.
     */
    public Tile getTile(Point cell) {
        if (cell != null && isInside(cell)) {
            return tiles[cell.getRow()][cell.getCol()];
        } else {
            return null;
        }
    }

    public Tile getTileAt(int row, int col) {
        if (isInBounds(row, col)) {
            return tiles[row][col];
        }
        return null;
    }

    public boolean isInside(Point cell) {
        return cell.getRow() >= 0 && cell.getRow() < tiles.length
                && cell.getCol() >= 0 && cell.getCol() < tiles[0].length;
    }

    private boolean isInBounds(int row, int col) {
        return row >= 0 && row < tiles.length && col >= 0 && col < tiles[0].length;
    }

    /**
     * Stores at the tile's own row and column, replacing any tile already there; there is no
     * bounds check, so an out-of-range tile throws ArrayIndexOutOfBoundsException.
     */
    public void place(Tile tile) {
        tiles[tile.getRow()][tile.getCol()] = tile;
    }

    public void remove(Tile tile) {
        tiles[tile.getRow()][tile.getCol()] = null;
    }

    /**
     * Fills `restoreTiles`, not `tiles`, with new copies of the saved cells; before any `save`
     * this only produces nulls.
     */
    public void restore() {
        for (int i = 0; i < savedTiles.length; ++i) {
            for (int j = 0; j < savedTiles[0].length; ++j) {
                if (savedTiles[i][j] == null) {
                    restoreTiles[i][j] = null;
                } else {
                    restoreTiles[i][j] = new Tile(i, j, savedTiles[i][j].getValue());
                }
            }
        }
    }

    /**
     * Copies row, column and value into new `Tile` objects, so the snapshot shares no `Tile`
     * instance with the live board.
     */
    public void save() {
        for (int i = 0; i < tiles.length; ++i) {
            for (int j = 0; j < tiles[0].length; ++j) {
                if (tiles[i][j] == null) {
                    savedTiles[i][j] = null;
                } else {
                    savedTiles[i][j] = new Tile(i, j, tiles[i][j].getValue());
                }
            }
        }
    }

    public void clear() {
        for (int i = 0; i < tiles.length; ++i) {
            for (int j = 0; j < tiles[0].length; ++j) {
                tiles[i][j] = null;
            }
        }
    }

    /**
     * Clears only `restoreTiles`; `savedTiles` needs no clearing because a new array is already
     * all null.
     */
    private void clearBackup() {
        for (int i = 0; i < tiles.length; ++i) {
            for (int j = 0; j < tiles[0].length; ++j) {
                restoreTiles[i][j] = null;
            }
        }
    }
}
