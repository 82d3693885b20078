/*
 * Draws the game screen on one canvas and drives its animation. onSizeChanged derives all geometry
 * from the smaller side of the view. onDraw paints the header, wrapped instruction text, board,
 * tiles and overlay in that order, then advances game.animator by the elapsed time and invalidates
 * again until no changes remain. The instruction layout is cached and redone when the text, the
 * size or needsRefresh changes. All helpers share one fillPaint, textPaint and rect, so each sets
 * colour and size before drawing.
 */
package com.oblario.ethgift;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the scores, the two buttons, the instruction text and the 4x4 board, and plays the
 * effects queued in game.animator. The board's first index is x on screen, as the moves have it.
 */
public class MainView extends View {
    // Tile colours for 2, 4, 8, ... 2048; larger values use the last one.
    private static final int[] TILE_COLORS = {
            0xFFF0E8DC, 0xFFEDDDC4, 0xFFF2B07C, 0xFFF39462, 0xFFF3795A, 0xFFEE5A3C,
            0xFFEBCF76, 0xFFEACA62, 0xFFE9C450, 0xFFE7BF40, 0xFFE5BA2E, 0xFF3D3A33
    };
    private static final int BACKGROUND = 0xFFF8F4EC;
    private static final int BOARD = 0xFFB4A797;
    private static final int EMPTY_CELL = 0xFFCCC1B2;
    private static final int LABEL = 0xFFEFE7DB;
    private static final int DARK_TEXT = 0xFF6B625A;
    private static final int LIGHT_TEXT = 0xFFFBF8F3;
    private static final int NEW_BUTTON = 0xFF8E7965;
    private static final int READY_BUTTON = 0xFF43A047;
    private static final int DULL_BUTTON = 0xFF9E9E9E;
    private static final int OVERLAY = 0xFFF3EEE4;

    /**
     * Created in the constructor and then restarted, so it is never null once construction
     * returns.
     */
    public Game2048Board game;
    public MainActivity activity;
    public boolean saveState;
    public String instructionText = "";
    /**
     * Forces onDraw to redo the instruction layout on the next frame even when the text is
     * unchanged.
     */
    public boolean needsRefresh;
    /**
     * Only chooses the Collect button colour, green when true and grey otherwise; it does not
     * block taps here.
     */
    public boolean scoreAboveMinScore;
    /**
     * Mirrors game.isAdDue(); it is recomputed in refresh and at the start of every onDraw.
     */
    public boolean tapEnabled;
    /**
     * Pixel geometry set in onSizeChanged; it stays zero until the view first has a size.
     */
    public int resetButtonX, actionButtonX, buttonsY, buttonSize;
    public int startingX, startingY, endingX, endingY;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final List<String> instructionLines = new ArrayList<String>();
    /**
     * The text the current instructionLines were built from. It is set to null on resize so the
     * next onDraw lays the text out again at the new width.
     */
    private String laidOutInstruction = null;
    private float instructionSize;
    private int pad;
    private int cellSize;
    private float textSize;
    /**
     * Nanosecond timestamp of the last animated frame. It is 0 when no animation is running, so
     * the first frame of a new animation advances by 0.
     */
    private long lastFrameTime = 0;

    public MainView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        game = new Game2048Board(context, this);
        setOnTouchListener(new TouchHandler(this));
        setFocusable(true);
        // restart() calls back resync() and invalidate(), so everything above must be ready.
        game.restart();
    }

    public void onActionButton() {
        // Does nothing until the hosting activity has been assigned.
        if (activity != null) activity.collectSatoshi();
    }

    /**
     * Brings the drawn state in line with the game. Safe before the view has a size.
     */
    public void resync() {
        refresh();
        invalidate();
    }

    private void refresh() {
        // Layout needs both a width and a text size, so before the first onSizeChanged this only
        // updates tapEnabled.
        tapEnabled = game.isAdDue();
        if (getWidth() > 0 && textSize > 0) layoutInstructions(getWidth() - 2 * pad);
        needsRefresh = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int min = Math.min(w, h);
        // Worked example for 1080x1920: min=1080, pad=27, buttonSize=180, textSize=60,
        // actionButtonX=873, resetButtonX=666.
        pad = Math.max(2, min / 40);
        buttonSize = min / 6;
        textSize = buttonSize / 3f;
        // One row at the top: the two score boxes, then the new-game and action buttons.
        buttonsY = pad;
        actionButtonX = w - pad - buttonSize;
        resetButtonX = actionButtonX - pad - buttonSize;
        // Room for the instruction text (2 * textSize) sits between the row and the board.
        int boardTop = buttonsY + buttonSize + pad + (int) (2 * textSize) + 2 * pad;
        // The board is square and limited by the narrower room. For 1080x1920 side = min(1026,
        // 1485) = 1026, so cellSize is 256 and side is rounded down to 1024.
        int side = Math.min(w - 2 * pad, h - boardTop - pad);
        cellSize = Math.max(1, side / 4);
        side = cellSize * 4;
        // Centres the board horizontally; startingX is 28 and endingX is 1052 in the example.
        startingX = (w - side) / 2;
        startingY = boardTop;
        endingX = startingX + side;
        endingY = startingY + side;
        laidOutInstruction = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        tapEnabled = game.isAdDue();
        // Nothing is drawn until onSizeChanged has run, because all geometry is still zero.
        if (getWidth() == 0 || textSize <= 0) return;
        String text = instructionText == null ? "" : instructionText;
        if (needsRefresh || !text.equals(laidOutInstruction)) refresh();

        canvas.drawColor(BACKGROUND);
        drawHeader(canvas);
        drawInstructions(canvas);
        drawBoard(canvas);
        drawOverlay(canvas);

        if (game.animator.hasChanges()) {
            long now = System.nanoTime();
            // The first frame passes 0 rather than the time since an unrelated earlier frame.
            game.animator.update(lastFrameTime == 0 ? 0 : now - lastFrameTime);
            lastFrameTime = now;
            invalidate();
        } else {
            lastFrameTime = 0;
        }
    }

    private void drawHeader(Canvas canvas) {
        float left = pad;
        float right = resetButtonX - pad;
        // The room left of the New button is split into two equal boxes with one pad between them.
        // In the example right=639 and each box is 292.5 px wide.
        float boxWidth = (right - left - pad) / 2f;
        drawScoreBox(canvas, "Score", game.score, left, left + boxWidth);
        drawScoreBox(canvas, "Best", game.bestScore, right - boxWidth, right);
        drawButton(canvas, resetButtonX, NEW_BUTTON, "New");
        drawButton(canvas, actionButtonX, scoreAboveMinScore ? READY_BUTTON : DULL_BUTTON, "Collect");
    }

    private void drawScoreBox(Canvas canvas, String label, long value, float left, float right) {
        rect.set(left, buttonsY, right, buttonsY + buttonSize);
        fillPaint.setColor(BOARD);
        canvas.drawRoundRect(rect, pad, pad, fillPaint);
        float cx = (left + right) / 2f;
        float maxWidth = (right - left) * 0.9f;
        drawCentered(canvas, label, cx, buttonsY + buttonSize * 0.3f, textSize * 0.8f, maxWidth,
                LABEL);
        drawCentered(canvas, String.valueOf(value), cx, buttonsY + buttonSize * 0.68f,
                textSize * 1.2f, maxWidth, LIGHT_TEXT);
    }

    private void drawButton(Canvas canvas, int x, int color, String label) {
        rect.set(x, buttonsY, x + buttonSize, buttonsY + buttonSize);
        fillPaint.setColor(color);
        canvas.drawRoundRect(rect, pad, pad, fillPaint);
        drawCentered(canvas, label, x + buttonSize / 2f, buttonsY + buttonSize / 2f, textSize,
                buttonSize * 0.85f, LIGHT_TEXT);
    }

    /**
     * Wraps instructionText at spaces, shrinking it until the lines fit the room above the board.
     */
    private void layoutInstructions(float maxWidth) {
        String text = instructionText == null ? "" : instructionText;
        // Matches the 2 * textSize gap left above the board in onSizeChanged.
        float room = 2 * textSize;
        float size = textSize * 0.8f;
        float widest = wrapText(text, maxWidth, size);
        // Shrinks by 10% per step while the lines are too tall or too wide. For example, with
        // textSize 60 the room is 120 and the start size is 48. Two lines take 110.4, which fits,
        // but three lines take 165.6 and force shrinking. The loop stops below 6 px, even if the
        // text still does not fit.
        while ((instructionLines.size() * size * 1.15f > room || widest > maxWidth) && size > 6f) {
            size *= 0.9f;
            widest = wrapText(text, maxWidth, size);
        }
        instructionSize = size;
        laidOutInstruction = text;
    }

    /** Fills instructionLines and returns the width of the widest line. */
    private float wrapText(String text, float maxWidth, float size) {
        textPaint.setTextSize(size);
        instructionLines.clear();
        String line = "";
        for (String word : text.trim().split("\\s+")) {
            if (word.length() == 0) continue;
            String candidate = line.length() == 0 ? word : line + " " + word;
            // The first word of a line is always accepted, so one word wider than maxWidth gets a
            // line of its own. The returned width then exceeds maxWidth and drives the shrinking
            // loop.
            if (line.length() == 0 || textPaint.measureText(candidate) <= maxWidth) {
                line = candidate;
            } else {
                instructionLines.add(line);
                line = word;
            }
        }
        if (line.length() > 0) instructionLines.add(line);
        float widest = 0;
        for (String l : instructionLines) widest = Math.max(widest, textPaint.measureText(l));
        return widest;
    }

    private void drawInstructions(Canvas canvas) {
        textPaint.setTextSize(instructionSize);
        textPaint.setColor(DARK_TEXT);
        float lineHeight = instructionSize * 1.15f;
        float top = buttonsY + buttonSize + pad;
        for (int i = 0; i < instructionLines.size(); i++) {
            // Lines that would pass the space above the board are not drawn. This can only happen
            // once the size has reached its 6 px floor.
            if ((i + 1) * lineHeight > 2 * textSize + pad) break;
            canvas.drawText(instructionLines.get(i), getWidth() / 2f,
                    top + i * lineHeight - textPaint.ascent(), textPaint);
        }
    }

    /**
     * Empty cells are drawn first and occupied tiles on top of them.
     */
    private void drawBoard(Canvas canvas) {
        rect.set(startingX - pad, startingY - pad, endingX + pad, endingY + pad);
        fillPaint.setColor(BOARD);
        canvas.drawRoundRect(rect, pad * 2, pad * 2, fillPaint);
        float inset = cellSize * 0.06f;
        float radius = cellSize * 0.08f;
        fillPaint.setColor(EMPTY_CELL);
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                rect.set(startingX + col * cellSize + inset, startingY + row * cellSize + inset,
                        startingX + (col + 1) * cellSize - inset,
                        startingY + (row + 1) * cellSize - inset);
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
            }
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // The first index is passed as drawTile's x, so "row" here is the on-screen
                // column.
                Tile tile = game.grid.tiles[row][col];
                if (tile != null) drawCell(canvas, tile, row, col);
            }
        }
    }

    /** Draws one occupied cell, applying its appear, slide and merge effects. */
    private void drawCell(Canvas canvas, Tile tile, int row, int col) {
        List<TimedEffect> cell = game.animator.getCell(row, col);
        float scale = 1f;
        boolean sliding = false;
        for (TimedEffect e : cell) {
            // Type -1 is the appear effect: the tile is hidden while isDone() is false, then
            // scaled by its fraction up to full size.
            if (e.getType() == -1) {
                scale = e.isDone() ? Math.min(1f, (float) e.getFraction()) : 0f;
            } else if (e.getType() == 0 && e.params != null && e.getFraction() < 1) {
                sliding = true;
            } else if (e.getType() == 1 && e.isDone()) {
                float f = Math.min(1f, (float) e.getFraction());
                // Type 1 is the merge pulse: the scale rises to 1.15 at fraction 0.5 and returns
                // to 1 at fraction 1.
                scale = 1f + 0.15f * (float) Math.sin(Math.PI * f);
            }
        }
        if (scale <= 0f) return;
        if (!sliding) {
            drawTile(canvas, tile.getValue(), row, col, scale);
            return;
        }
        // A merged tile has one slide per source tile: draw both halves until they meet.
        boolean merged = tile.getMergedFrom() != null;
        // Each half of a merged tile shows half the final value, so a new 8 slides in as two 4s.
        int value = merged ? tile.getValue() / 2 : tile.getValue();
        for (TimedEffect e : cell) {
            if (e.getType() != 0 || e.params == null || e.params.length < 2) continue;
            float f = Math.min(1f, (float) e.getFraction());
            // params hold the source cell, and the tile moves linearly from there to its target.
            // For example, from (0,2) to (3,2) at fraction 0.5 it is drawn at x 1.5.
            drawTile(canvas, value, e.params[0] + (row - e.params[0]) * f,
                    e.params[1] + (col - e.params[1]) * f, 1f);
            // A plain move has one slide, so only one copy is drawn.
            if (!merged) break;
        }
    }

    private void drawTile(Canvas canvas, int value, float x, float y, float scale) {
        float cx = startingX + (x + 0.5f) * cellSize;
        float cy = startingY + (y + 0.5f) * cellSize;
        // The tile keeps a 6% inset per side at scale 1, matching the empty cell beneath it.
        float half = (cellSize / 2f - cellSize * 0.06f) * scale;
        rect.set(cx - half, cy - half, cx + half, cy + half);
        fillPaint.setColor(tileColor(value));
        canvas.drawRoundRect(rect, half * 0.16f, half * 0.16f, fillPaint);
        drawCentered(canvas, String.valueOf(value), cx, cy, half * 0.9f, half * 1.7f,
                value <= 4 ? DARK_TEXT : LIGHT_TEXT);
    }

    private static int tileColor(int value) {
        int index = 0;
        // Each halving moves one colour along: 2 gives index 0, 4 gives 1, 2048 gives 10, and 4096
        // and above stay on the last entry, 11. Values below 2 use the first colour.
        while (value > 2 && index < TILE_COLORS.length - 1) {
            value >>= 1;
            index++;
        }
        return TILE_COLORS[index];
    }

    private void drawOverlay(Canvas canvas) {
        boolean over = game.isGameOver();
        if (!over && !game.isAdDue()) return;
        // The cell-less effect added on a win or game over fades the overlay in.
        float fade = 1f;
        // With no effects queued fade stays 1, so the overlay shows at full strength. Otherwise
        // the least advanced effect sets the fade.
        for (TimedEffect e : game.animator.effects) {
            fade = Math.min(fade, Math.min(1f, (float) e.getFraction()));
        }
        rect.set(startingX - pad, startingY - pad, endingX + pad, endingY + pad);
        fillPaint.setColor(OVERLAY);
        // At full fade the overlay alpha is 180 of 255, so the tiles show through.
        fillPaint.setAlpha((int) (180 * fade));
        canvas.drawRoundRect(rect, pad * 2, pad * 2, fillPaint);
        // Keeps DARK_TEXT's RGB and puts the fade into the alpha byte; for example, fade 0.5 gives
        // alpha 127.
        int color = ((int) (255 * fade) << 24) | (DARK_TEXT & 0x00FFFFFF);
        float cx = (startingX + endingX) / 2f;
        float cy = (startingY + endingY) / 2f;
        float maxWidth = (endingX - startingX) * 0.9f;
        if (over) {
            drawCentered(canvas, "Game over!", cx, cy, cellSize * 0.6f, maxWidth, color);
        } else {
            drawCentered(canvas, "You win!", cx, cy - cellSize * 0.35f, cellSize * 0.6f, maxWidth,
                    color);
            drawCentered(canvas, "Tap to continue", cx, cy + cellSize * 0.35f, cellSize * 0.35f,
                    maxWidth, color);
        }
    }

    /** Draws text centred on (cx, cy), shrinking it to maxWidth when needed. */
    private void drawCentered(Canvas canvas, String s, float cx, float cy, float size,
                              float maxWidth, int color) {
        textPaint.setTextSize(size);
        float width = textPaint.measureText(s);
        // Scales the size down in proportion. For example, a 300 px wide string with maxWidth 240
        // is drawn at 80% of size.
        if (width > maxWidth && width > 0) textPaint.setTextSize(size * maxWidth / width);
        textPaint.setColor(color);
        // ascent is negative, so this offset puts the middle of the glyph box on cy.
        canvas.drawText(s, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
