/*
 * Receives a codec wrapper's new output format, as FormatChangeTask delivers it.
 */
package com.solvifen.swiss.player;

import android.media.MediaFormat;

public interface FormatChangeListener {
    void onFormatChanged(MediaCodecWrapper sender, MediaFormat newFormat);
}
