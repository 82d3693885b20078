/*
 * Holds a mutable row/column pair whose setters are package-private, so only code in this package
 * can move a point.
 */
package com.oblario.ethgift;

public class Point {

    private int row;
    private int col;

    public Point(int i, int j) {
        row = i;
        col = j;
    }

    public int getRow() {
        return row;
    }

    void setRow(int i) {
        row = i;
    }

    public int getCol() {
        return col;
    }

    void setCol(int j) {
        col = j;
    }
}
