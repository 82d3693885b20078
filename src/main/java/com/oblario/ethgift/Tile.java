/*
 * Extends Point with a fixed value and an optional pair of source tiles. setPosition can move a
 * tile while its value stays the same, and Game2048Board uses mergedFrom to limit each tile to one
 * merge per move.
 */
package com.oblario.ethgift;

public class Tile extends Point {
    private Tile[] mergedFrom = null;
    private final int value;

    public Tile(int row, int col, int value) {
        super(row, col);
        this.value = value;
    }

    public Tile(Point p, int value) {
        super(p.getRow(), p.getCol());
        this.value = value;
    }

    public void setPosition(Point p) {
        setRow(p.getRow());
        setCol(p.getCol());
    }

    public int getValue() {
        return value;
    }

    public Tile[] getMergedFrom() {
        return mergedFrom;
    }

    public void setMergedFrom(Tile[] mergedFrom) {
        this.mergedFrom = mergedFrom;
    }
}
