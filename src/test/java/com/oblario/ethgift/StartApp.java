/*
 * Launches MainActivity under Robolectric and prints the title, both scores, the 4x4 board and the
 * instruction text of the MainView inside viewGame. It then draws the window's decor view into a
 * PNG file.
 */
package com.oblario.ethgift;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does and prints the main screen; saves it as a PNG at -Dpng=PATH.
 * Not a test: run it with mvn -q test -Dtest=StartApp -Dpng=main.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks still queued on the main looper, so the printed state includes any work
        // posted during start-up.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast assumes that the first child of viewGame is the MainView.
        MainView view = (MainView) ((ViewGroup) activity.findViewById(R.id.viewGame)).getChildAt(0);
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Score: " + view.game.score + "  Best: " + view.game.bestScore);
        Tile[][] tiles = view.game.grid.tiles; // [x][y], as drawn
        for (int y = 0; y < 4; y++) {
            StringBuilder line = new StringBuilder();
            // Each printed line is one y and each column one x; an empty cell prints as a dot, and
            // every cell is right-aligned in six characters.
            for (int x = 0; x < 4; x++) line.append(String.format("%6s", tiles[x][y] == null ? "." : tiles[x][y].getValue()));
            System.out.println(line);
        }
        System.out.println(view.instructionText);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if setup left the decor view with zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Without -Dpng the image goes to main.png in the working directory.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
