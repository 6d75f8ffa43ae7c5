package com.solvifen.alaya.video.lib.manager;

import com.solvifen.alaya.video.lib.nativeport.FrameRecorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the frame recorders the camera views create, so the screen can free them all at once.
 */
public class VideoLibManager {
    private static final VideoLibManager INSTANCE = new VideoLibManager();
    private final List<FrameRecorder> recorders = new ArrayList<>();

    public static VideoLibManager getInstance() {
        return INSTANCE;
    }

    public synchronized void register(FrameRecorder recorder) {
        recorders.add(recorder);
    }

    public synchronized void unregister(FrameRecorder recorder) {
        recorders.remove(recorder);
    }

    /** Ends any recording still open without saving it. */
    public synchronized void release() {
        for (FrameRecorder recorder : recorders) {
            recorder.release();
        }
        recorders.clear();
    }
}
