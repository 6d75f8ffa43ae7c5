/*
 * Records video through a CameraRecordGLSurfaceView into a file named by a VideoWriter.
 * initWithView must be called first: it stores the context and listener and configures the view,
 * whose creation result reaches onCameraCreated. startRecording creates the writer and asks the
 * view to prepare. The view's callback then either starts the stream writer and reports the start,
 * or reports a stop when play is false. stop captures the elapsed time, stops the view
 * asynchronously and, once it has stopped, finalizes the file and notifies the listener; resume is
 * not supported.
 */
package com.solvifen.recorder;

import android.content.Context;
import android.util.Log;

import com.solvifen.alaya.video.writer.VideoWriter;
import com.solvifen.alaya.video.lib.view.CameraGLSurfaceView;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;

import java.io.File;

public class VideoRecordManager extends BaseRecordManager {
    private final String TAG = "RecordVideoManager";

    private CameraRecordGLSurfaceView cameraView;
    private VideoWriter videoWriter;

    /**
     * Portrait is 720×1280 by default; setOrientation swaps the two values for landscape.
     */
    private int videoWidth = 720;
    private int videoHeight = 1280;


    public VideoRecordManager() {
    }

    @Override
    public String getFilePath() {
        if (videoWriter != null) {
            filePath = videoWriter.getFilePath();
        }
        return filePath;
    }

    @Override
    public long getTotalTime() {
        // Reads the camera view's timestamp, so it needs initWithView to have set a view.
        return (long) cameraView.getTimestamp();
    }

    /**
     * @param cameraView CameraRecordGLSurfaceView
     */
    public void initWithView(Context context, RecordListener listener, CameraRecordGLSurfaceView cameraView) {
        super.init(context, listener);
        this.cameraView = cameraView;
        setupCamera();
    }

    public void setOrientation(boolean isPortrait) {
        if (isPortrait) {
            this.cameraView.setRecordSize(videoWidth, videoHeight);
            this.cameraView.setPictureSize(videoWidth, videoHeight, true);
        } else {
            this.cameraView.setRecordSize(videoHeight, videoWidth);
            this.cameraView.setPictureSize(videoHeight, videoWidth, true);
        }
    }

    private void setupCamera() {
        if (cameraView == null) {
            return;
        }
        cameraView.setRecordSize(videoWidth, videoHeight);
        cameraView.setFitFullView(true);

        cameraView.setPictureSize(videoWidth, videoHeight, true);
        cameraView.setZOrderOnTop(false);
        // Media-overlay Z order places this surface above other surfaces in the window while
        // keeping it behind the window content.
        cameraView.setZOrderMediaOverlay(true);
        cameraView.setFrontCamera(true);

        // The camera's creation result goes straight to listener.onCameraCreated.
        cameraView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void onCreated(boolean success) {
                if (listener != null) {
                    listener.onCameraCreated(success);
                }
            }
        });
    }

    @Override
    public boolean startRecording(boolean shouldPlay, boolean fromExtract) {
        // Flags are set before the view confirms, so isRecording is true even if prepareRecording
        // later reports play false.
        markStarted();

        videoWriter = new VideoWriter(context, fromExtract);

        // The file name is reported with size 0 at the start; the real size is reported from
        // saveRecordFile.
        onFileSaved(videoWriter.getFileName(), 0);

        if (cameraView != null) {
            cameraView.setClearColor(0, 0, 0, 0);

            cameraView.prepareRecording(shouldPlay, videoWriter.getFilePath(), new CameraRecordGLSurfaceView.RecordStartListener() {
                @Override
                public void onRecordStarted(boolean play) {
                    // The stream writer starts only when the view reports a successful start.
                    if (play) {
                        startWriter();
                    }
                    if (play) {
                        if (listener != null) {
                            listener.onRecordStart(play);
                        }
                    } else {
                        if (listener != null) {
                            listener.onRecordStop(started);
                        }
                    }
                }
            });
        }
        // Always returns true; the real outcome arrives through the listener.
        return true;
    }

    @Override
    public boolean resumeRecording() {
        // Video recording cannot resume, so callers always get false.
        return false;
    }

    @Override
    public void stop() {
        super.stop();
        Log.e("TAG", "ManagerStop");
        // Without a view, only the flags are cleared: no file is saved and the listener is not
        // called.
        if (cameraView == null) {
            return;
        }
        // Taken before stopRecording resets the camera timestamp; saveRecordFile stores it.
        totalTime = getTotalTime();
        cameraView.setClearColor(0, 0, 0, 0);

        //异步释放设备资源
        cameraView.stopRecording(new CameraRecordGLSurfaceView.RecordStopListener() {
            @Override
            public void onRecordStopped() {
                saveRecordFile();
                if (listener != null) {
                    listener.onRecordStop(started);
                }
            }
        });
    }

    private void saveRecordFile() {
        String name = "", path = "";
        long fileSize = 0;
        if (videoWriter != null) {
            videoWriter.setDuration(totalTime);
            name = videoWriter.getFileName();
            path = videoWriter.getFilePath();
            // File.length returns 0 when the file does not exist.
            fileSize = new File(path).length();
            // The writer is finished and nulled, so a repeated save reports an empty name and size
            // 0.
            videoWriter.finish();
            videoWriter = null;
        }

        onFileSaved(name, fileSize);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    @Override
    public void onFileSaved(String fileName, long fileSize) {
    }

}
