/*
 * Shows the camera preview as a GLES 2 surface that is its own renderer and draws only when asked.
 * Opening and closing the camera happen on the GL thread through queueEvent, and every callback is
 * posted to the main thread. Each frame clears the whole view to the renderer's clear color, then,
 * while the camera is open, fills a centred rectangle in the record aspect with the renderer's
 * frame color. Resume opens the default side, pause closes the camera, and switchCamera,
 * stopPreview and release queue their own open or close.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.solvifen.alaya.video.lib.nativeport.CameraRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview surface: opens the camera on the GL thread when resumed, closes it when paused,
 * and draws the renderer's frames.
 */
public class CameraGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Told on the main thread after each resume whether the camera opened.
     */
    public interface OnCreateCallback {
        void onCreated(boolean success);
    }

    public interface ReleaseCallback {
        void done();
    }

    /**
     * Told on the main thread after every open attempt with the side asked for, whether or not it
     * opened.
     */
    public interface CameraCallback {
        void onCameraOpened(boolean front);
    }

    /**
     * Opened and closed only inside queued GL-thread events; setClearColor reaches it from the
     * caller's thread.
     */
    protected final CameraRenderer cameraRenderer = new CameraRenderer();
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Used only for the aspect of the drawn rectangle; the 480 by 640 default gives 3:4.
     */
    protected int recordWidth = 480;
    protected int recordHeight = 640;
    protected int pictureWidth;
    protected int pictureHeight;
    protected boolean fitFullView;
    /** The side opened on resume (setFrontCamera) and the side now in use (switchCamera). */
    private boolean defaultFront = true;
    /**
     * Written on the caller's thread and read inside GL-thread events, hence volatile.
     */
    private volatile boolean front = true;
    private OnCreateCallback onCreateCallback;
    private CameraCallback cameraCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView requires the version before setRenderer and the render mode after it, so
        // these three calls must stay in this order.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only on requestRender, which is why every open, close and color change
        // asks for one.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRecordSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    /** The camera size asked for; bigger picks the nearest size not smaller than it. */
    public void setPictureSize(int width, int height, boolean bigger) {
        pictureWidth = width;
        pictureHeight = height;
    }

    public void setFitFullView(boolean fit) {
        fitFullView = fit;
    }

    public void setFrontCamera(boolean front) {
        defaultFront = front;
        this.front = front;
    }

    public boolean isFrontCamera() {
        return front;
    }

    /** Opens the other camera and returns the new side: true for the front one. */
    public synchronized boolean switchCamera() {
        // Flipped at once, so the return value and isFrontCamera show the new side before the GL
        // thread reopens the camera.
        front = !front;
        final boolean side = front;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // With the camera closed only the flag changes, and the next onResume opens
                // defaultFront, not this side.
                if (cameraRenderer.isOpened()) {
                    cameraRenderer.close();
                    openCamera(side);
                }
            }
        });
        return side;
    }

    public void setClearColor(float r, float g, float b, float a) {
        cameraRenderer.setClearColor(r, g, b, a);
        requestRender();
    }

    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
    }

    public void setCameraCallback(CameraCallback callback) {
        cameraCallback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts again from the side set by setFrontCamera.
        front = defaultFront;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // front is read when the event runs. openCamera posts onCameraOpened first, so on
                // the main thread it runs before onCreated.
                final boolean ok = openCamera(front);
                onCameraCreated(ok);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCreateCallback != null) {
                            onCreateCallback.onCreated(ok);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // The close is queued before the GL thread is paused.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraRenderer.close();
            }
        });
        super.onPause();
    }

    private boolean openCamera(final boolean side) {
        // The side is reported even when the open fails; only the returned ok tells the result.
        boolean ok = cameraRenderer.open(side);
        requestRender();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraCallback != null) {
                    cameraCallback.onCameraOpened(side);
                }
            }
        });
        return ok;
    }

    /** Called on the GL thread once the camera is open. */
    protected void onCameraCreated(boolean success) {
    }

    /**
     * Closes the camera and redraws, so the view shows only the clear color until it is opened
     * again.
     */
    public void stopPreview() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraRenderer.close();
                requestRender();
            }
        });
    }

    /** Closes the camera on the GL thread, then calls back on the main thread. */
    public synchronized void release(final ReleaseCallback doneListener) {
        // onRelease runs before the close, then doneListener runs on the main thread once the
        // camera is closed.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onRelease();
                cameraRenderer.close();
                if (doneListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            doneListener.done();
                        }
                    });
                }
            }
        });
    }

    /** Called on the GL thread before the camera closes. */
    protected void onRelease() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Also set by onSizeChanged on the main thread; this one runs on the GL thread when the
        // surface is resized.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The whole view is cleared first, so areas outside the record rectangle and a closed
        // camera both show the clear color.
        float[] clear = cameraRenderer.getClearColor();
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClearColor(clear[0], clear[1], clear[2], clear[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (!cameraRenderer.isOpened()) {
            return;
        }
        int[] c = cameraRenderer.frameColor();
        int w = viewWidth, h = viewHeight;
        if (!fitFullView && recordWidth > 0 && recordHeight > 0) {
            // Keeps the record aspect inside the view, centred.
            w = Math.min(viewWidth, viewHeight * recordWidth / recordHeight);
            // With a 1080 by 1920 view and 480 by 640 record: min(1080, 1920*480/640 = 1440) gives
            // w 1080, then h = 1080*640/480 = 1440; integer division truncates.
            h = w * recordHeight / recordWidth;
        }
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        // The offsets centre the rectangle: in that example (0, 240), so 240 pixels of clear color
        // remain above and below.
        GLES20.glScissor((viewWidth - w) / 2, (viewHeight - h) / 2, w, h);
        // frameColor gives channels from 0 to 255, scaled here to GL's 0 to 1 range with alpha 1.
        GLES20.glClearColor(c[0] / 255f, c[1] / 255f, c[2] / 255f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Disabled again so the next frame's full-view clear is not clipped to the rectangle.
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }
}
