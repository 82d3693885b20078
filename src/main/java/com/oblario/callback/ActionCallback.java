package com.oblario.callback;

/**
 * The game's events, handed to the screen that hosts the board.
 */
public interface ActionCallback {
    void showNewGameAd();

    int getMinScore();

    void reloadNewGameAd();

    void onProgress(int progress);
}
