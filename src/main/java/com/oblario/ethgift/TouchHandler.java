/*
 * Turns touches on `MainView` into game moves and button taps. ACTION_DOWN anchors every position
 * at the touch point. ACTION_MOVE, while `game.canPlay()` holds, re-anchors when an axis reverses
 * direction, then fires at most one vertical and one horizontal `game.move` per event. After any
 * move, `consumed` blocks further moves until the next ACTION_DOWN. ACTION_UP resets the direction
 * record and, only if nothing moved, checks the reset button, then the action button, then a tap
 * in the game area.
 */
package com.oblario.ethgift;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

class TouchHandler implements View.OnTouchListener {

    private final MainView view;
    // Product of the primes (2, 3, 5, 7) of the directions already moved during this swipe.
    private int multiplier = 1;
    /**
     * Holds the prime of the latest move, which becomes `multiplier` on an axis reversal, so only
     * the most recent direction stays blocked.
     */
    private int pendingMultiplier = 1;
    private boolean consumed = false;  // Whether the event has been acted upon.
    // Latest finger position.
    private float downX;
    private float downY;

    // Position where the current swipe direction started.
    private float startX;
    private float startY;

    // Position at the previous event and the last movement per axis.
    private float lastX;
    private float lastY;
    /**
     * These change only on a reversal or while still 0, so each keeps the sign of the current run
     * of motion on its axis.
     */
    private float deltaX;
    private float deltaY;

    public TouchHandler(final MainView view) {
        super();
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            /* When the finger goes down.. */
            case MotionEvent.ACTION_DOWN: {
                // `multiplier` is not reset here; that happens on ACTION_UP.
                downX = event.getX();
                downY = event.getY();

                startX = downX;
                startY = downY;
                lastX = downX;
                lastY = downY;
                deltaX = 0f;
                deltaY = 0f;

                consumed = false;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                downX = event.getX();
                downY = event.getY();

                // When play is not allowed, only the previous-position fields below are updated.
                if (view.game.canPlay()) {
                    float diffX = downX - lastX;
                    // |a+b| < |a|+|b| holds exactly when a and b are nonzero with opposite signs.
                    // For example, deltaX 30 and diffX -15 give 15 < 45; since the step is over 10
                    // px, the anchor moves here and `deltaX` takes the new sign.
                    if (Math.abs(deltaX + diffX) < Math.abs(deltaX) + Math.abs(diffX) &&
                            Math.abs(diffX) > 10 &&
                            Math.abs(downX - startX) > 0) {

                        startX = downX;
                        startY = downY;

                        deltaX = diffX;
                        multiplier = pendingMultiplier;
                    }

                    // Seeds the run direction from the first horizontal step; while `deltaX` is 0
                    // the reversal test above cannot fire.
                    if (deltaX == 0) {
                        deltaX = diffX;
                    }

                    float diffY = downY - lastY;
                    // The same reversal test as for X; on a vertical reversal both anchors move as
                    // well.
                    if (Math.abs(deltaY + diffY) < Math.abs(deltaY) + Math.abs(diffY) &&
                            Math.abs(diffY) > 10 &&
                            Math.abs(downY - startY) > 0) {

                        startX = downX;
                        startY = downY;

                        deltaY = diffY;
                        multiplier = pendingMultiplier;
                    }

                    if (deltaY == 0) {
                        deltaY = diffY;
                    }

                    // Requires the finger to be away from the anchor, so an event that just
                    // re-anchored above cannot fire a move.
                    if (getDragDistanceSquared() > 0.f && !consumed) {
                        boolean moveHasOccurred = false;

                        // Because `&&` binds tighter than `||`, fires on a step of at least 25 px
                        // down that is no smaller than the horizontal step, or on 250 px total
                        // down since the anchor. `multiplier % 2` skips it if this direction
                        // already fired.
                        if ((diffY >= 25 && Math.abs(diffY) >= Math.abs(diffX) || (downY - startY) >= 250)
                                && multiplier % 2 != 0) {
                            multiplier *= 2;

                            pendingMultiplier = 2;
                            view.game.move(2);

                            moveHasOccurred = true;
                        } else if ((diffY <= -25 && Math.abs(diffY) >= Math.abs(diffX) || (downY - startY) <= -250)
                                && multiplier % 3 != 0) {
                            multiplier *= 3;

                            pendingMultiplier = 3;
                            view.game.move(0);

                            moveHasOccurred = true;
                        }

                        // Checked independently of the vertical branch, so one event can fire both
                        // a vertical and a horizontal move, e.g. `multiplier` 1 becoming 2*5 = 10.
                        if ((diffX >= 25 && Math.abs(diffX) >= Math.abs(diffY) || (downX - startX) >= 250)
                                && multiplier % 5 != 0) {
                            multiplier *= 5;

                            pendingMultiplier = 5;
                            view.game.move(1);

                            moveHasOccurred = true;
                        } else if ((diffX <= -25 && Math.abs(diffX) >= Math.abs(diffY) || (downX - startX) <= -250)
                                && multiplier % 7 != 0) {
                            multiplier *= 7;

                            pendingMultiplier = 7;
                            view.game.move(3);

                            moveHasOccurred = true;
                        }

                        // Setting `consumed` stops further moves in this touch and makes ACTION_UP
                        // skip all tap handling.
                        if (moveHasOccurred) {
                            consumed = true;
                            startX = downX;
                            startY = downY;
                        }
                    }
                }

                lastX = downX;
                lastY = downY;

                break;
            }
            /* When the finger goes up.. */
            case MotionEvent.ACTION_UP: {
                downX = event.getX();
                downY = event.getY();

                // Lifting the finger clears the direction record, so the next gesture can move in
                // any direction.
                multiplier = 1;
                pendingMultiplier = 1;

                if (!consumed) {
                    // Tap tests compare squared drag distance with `buttonSize * factor`; with
                    // `buttonSize` 100 a button tap allows up to 10 px of drift.
                    if (isTapAt(view.resetButtonX, view.buttonsY)) {
                        // After game over, reset happens at once; otherwise the player must
                        // confirm in a dialog.
                        if (view.game.isGameOver()) {
                            view.game.restart();
                        } else {
                            new AlertDialog.Builder(view.getContext())
                                    .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            view.game.restart();
                                        }
                                    })
                                    .setNegativeButton(R.string.continue_game, null)
                                    .setTitle(R.string.reset_dialog_title)
                                    .setMessage(R.string.reset_dialog_message)
                                    .show();
                        }
                    } else if (isTapAt(view.actionButtonX, view.buttonsY)) {
                        view.onActionButton();
                    } else if ((withinRange(2)) && isBetween(view.startingX, downX, view.endingX) && isBetween(view.startingY, downY, view.endingY)) {
                        if (view.tapEnabled) {
                            view.game.continueGame();
                        }
                    }
                }
            }
        }
        // Returns true for every action, so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    /**
     * Measures from the current anchor, not the original touch-down point, once a reversal or move
     * has reset `startX`/`startY`.
     */
    private float getDragDistanceSquared() {
        return (downX - startX) * (downX - startX) + (downY - startY) * (downY - startY);
    }

    /**
     * The box runs from (x, y) to (x + buttonSize, y + buttonSize), edges included.
     */
    private boolean isTapAt(int x, int y) {
        return withinRange(1) && isBetween(x, downX, (x + view.buttonSize))
                && isBetween(y, downY, (y + view.buttonSize));
    }

    private boolean withinRange(int factor) {
        return getDragDistanceSquared() <= view.buttonSize * factor;
    }

    /**
     * Checks v <= x <= y, so `v` is the lower bound, `x` the tested value and `y` the upper bound.
     */
    private boolean isBetween(float v, float x, float y) {
        return v <= x && x <= y;
    }
}
