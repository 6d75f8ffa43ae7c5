package com.solvifen.swiss.listener;

/**
 * Index callback.
 */
public interface IndexCallback {
    // Called with the index
    void onIndex(int index);
}
