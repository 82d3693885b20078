/*
 * Keeps `TimedEffect`s either in a global list, when row and column are both -1, or in per-cell
 * lists in `grid`. `update` advances every effect by the elapsed milliseconds and drops the
 * expired ones. `count` tracks the live total, and `hasChanges` stays true while any effect exists
 * and for one more call after the last one goes.
 */
package com.oblario.ethgift;

import java.util.ArrayList;

public class EffectManager {

    public final ArrayList<TimedEffect> effects;
    /**
     * `addEffect` and `removeEffect` index this as `[row][col]`, so the first constructor argument
     * bounds the row and the second bounds the column.
     */
    private final ArrayList<TimedEffect>[][] grid;
    /**
     * Equals the size of `effects` plus the sizes of all grid lists, as long as every change goes
     * through this class's methods.
     */
    private int count = 0;
    private boolean dirty = false;

    @SuppressWarnings("unchecked")
    public EffectManager(int cols, int rows) {
        effects = new ArrayList<TimedEffect>();

        grid = new ArrayList[cols][rows];
        for (int c = 0; c < cols; ++c) {
            for (int r = 0; r < rows; ++r) {
                grid[c][r] = new ArrayList<TimedEffect>();
            }
        }
    }

    /**
     * Only the exact pair (-1, -1) is global; any other pair must lie inside `grid`, or
     * ArrayIndexOutOfBoundsException is thrown before `count` changes.
     */
    public void addEffect(int row, int col, int type, long interval, long duration, int[] params) {
        TimedEffect effect = new TimedEffect(row, col, type, interval, duration, params);
        // (-1, -1) marks an effect that belongs to no cell
        if (row == -1 && col == -1) {
            effects.add(effect);
        } else {
            grid[row][col].add(effect);
        }
        ++count;
    }

    public void update(long timeMillis) {
        // Expired effects are removed only after both loops, because removing from a list during
        // its for-each loop throws ConcurrentModificationException.
        ArrayList<TimedEffect> expired = new ArrayList<TimedEffect>();

        for (TimedEffect e : effects) {
            e.advance(timeMillis);
            if (e.isExpired()) {
                expired.add(e);
                --count;
            }
        }

        for (ArrayList<TimedEffect>[] column : grid) {
            for (ArrayList<TimedEffect> list : column) {
                for (TimedEffect e : list) {
                    e.advance(timeMillis);
                    if (e.isExpired()) {
                        expired.add(e);
                        --count;
                    }
                }
            }
        }

        for (TimedEffect e : expired) {
            removeEffect(e);
        }
    }

    /**
     * For example: with `count` 2 it returns true and sets `dirty`; once everything has expired it
     * returns true once more and clears `dirty`; the call after that returns false.
     */
    public boolean hasChanges() {
        if (count != 0) {
            dirty = true;
            return true;
        } else {
            if (dirty) {
                dirty = false;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the live list, so changes made through it bypass `count`.
     */
    public ArrayList<TimedEffect> getCell(int x, int y) {
        return grid[x][y];
    }

    /**
     * Leaves `dirty` as it is, so the next `hasChanges` still reports true if an earlier call set
     * it.
     */
    public void clear() {
        for (ArrayList<TimedEffect>[] cArray : grid) {
            for (ArrayList<TimedEffect> rArray : cArray) {
                rArray.clear();
            }
        }
        effects.clear();
        count = 0;
    }

    /**
     * `Point` does not override `equals`, so `remove` finds this exact instance.
     */
    private void removeEffect(TimedEffect e) {
        if (e.getRow() == -1 && e.getCol() == -1) {
            effects.remove(e);
        } else {
            grid[e.getRow()][e.getCol()].remove(e);
        }
    }

}
