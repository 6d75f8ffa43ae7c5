/*
 * Media player contract covering data source, preparation, playback control, seeking, volume,
 * looping and listeners, plus a set of negative error codes.
 */
package com.solvifen.swiss.player;

import android.content.Context;

import java.io.IOException;

public interface MediaPlayerApi {
    int ERROR_UNKNOWN = -100;
    /**
     * Worked values: ERROR_UNKNOWN is -100, ERROR_IO is -200, ERROR_MALFORMED is -201 and
     * ERROR_PREPARE is -202.
     */
    int ERROR_IO = ERROR_UNKNOWN - 100;
    int ERROR_MALFORMED = ERROR_IO - 1;
    int ERROR_PREPARE = ERROR_MALFORMED - 1;
    int getCurrentPosition();

    int getDuration();

    float getVolume();

    boolean isLooping();

    boolean isPlaying();

    void pause();

    void prepare();

    void prepareAsync();

    void release();

    void reset();

    void seekTo(int position);

    void setDataSourcePath(String path, boolean surface) throws IOException;

    void setDataSourceContext(Context context, int postId) throws IOException;

    void setDimensions(int width, int height);

    void setLooping(boolean looping);

    void setOnPreparedListener(OnPreparedListener onPreparedListener);

    void setOnCompletionListener(OnCompletionListener onCompletionListener);

    void setOnErrorListener(OnErrorListener onErrorListener);

    void setOnSeekListener(OnSeekListener onSeekListener);

    void setVolume(float volume);

    void start();

    void stop();

    void releaseDecoder();
}
