package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.util.AttributeSet;

import com.solvifen.alaya.video.lib.manager.VideoLibManager;
import com.solvifen.alaya.video.lib.nativeport.FrameRecorder;

/**
 * Camera preview with a filter and a frame recorder. Draws on top of the surface (the
 * recording view's countdown), so drawing is enabled.
 */
public class CameraViewGLSurfaceView extends CameraGLSurfaceView {

    /** Created once the camera is open, released with the view; null otherwise. */
    protected volatile FrameRecorder videoRecorder;
    protected int recordRotation;

    public CameraViewGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setFilterWithConfig(String config) {
        cameraRenderer.setFilter(config);
        requestRender();
    }

    @Override
    public void setRecordSize(int width, int height) {
        super.setRecordSize(width, height);
        if (videoRecorder != null) {
            videoRecorder.setRecordSize(width, height);
        }
    }

    /** The display rotation (Surface.ROTATION_*) the recording is made in. */
    public void setRotation(int rotation) {
        recordRotation = rotation;
    }

    @Override
    protected void onCameraCreated(boolean success) {
        if (success && videoRecorder == null) {
            FrameRecorder recorder = new FrameRecorder(cameraRenderer);
            recorder.setRecordSize(recordWidth, recordHeight);
            VideoLibManager.getInstance().register(recorder);
            videoRecorder = recorder;
        }
    }

    @Override
    protected void onRelease() {
        if (videoRecorder != null) {
            VideoLibManager.getInstance().unregister(videoRecorder);
            videoRecorder.release();
            videoRecorder = null;
        }
    }
}
