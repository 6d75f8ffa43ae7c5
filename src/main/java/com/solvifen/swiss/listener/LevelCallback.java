package com.solvifen.swiss.listener;

/**
 * Callback reporting a level.
 */
public interface LevelCallback {
    // Called with the current level
    void onLevel(int level);
}
