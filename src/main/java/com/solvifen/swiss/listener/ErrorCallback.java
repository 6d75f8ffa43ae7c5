package com.solvifen.swiss.listener;

/**
 * Error callback
 */
public interface ErrorCallback {
    /**
     * Reports one error message together with its optional flag.
     */
    void onErrorMessage(String message, boolean optional);

    void onErrorEnd();
}
