/*
 * Callback with three outcomes: confirmation, cancellation, or selection of a string value.
 */
package com.torbelio.voice.mobile.util;

public interface ActionListener {
    void onConfirm();

    void onCancel();

    void onItemSelected(String value);

}
