/*
 * Extends `Point` with an effect type, parameters and an elapsed-time counter. `isDone` turns true
 * after `duration` ms. Over the next `interval` ms, `getFraction` rises from 0 to 1, and
 * `isExpired` turns true only after that.
 */
package com.oblario.ethgift;

class TimedEffect extends Point {

    public final int[] params;
    private final int type;
    private final long interval;
    private final long duration;

    /**
     * Starts at 0 and only grows through `advance`.
     */
    private long progress;


    public TimedEffect(int x, int y, int type, long interval, long duration,
                       int[] params) {
        super(x, y);
        this.type = type;
        this.interval = interval;
        this.duration = duration;
        this.params = params;
    }

    public int getType() {
        return type;
    }

    public void advance(long millis) {
        progress += millis;
    }

    public boolean isExpired() {
        // The test is strict: with duration 100 and interval 200, progress 300 is not yet expired
        // (fraction 1.0), but 301 is.
        return duration + interval < progress;
    }

    public double getFraction() {
        // Clamped at 0 before `duration`; for example duration 100, interval 200 and progress 150
        // give 50/200 = 0.25. An `interval` of 0 gives Infinity or NaN rather than an exception.
        return Math.max(0, (progress - duration) * 1.0 / interval);
    }

    public boolean isDone() {
        return progress >= duration;
    }
}
