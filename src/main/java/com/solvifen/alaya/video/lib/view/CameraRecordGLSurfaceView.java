/*
 * Camera preview view that adds recording with a drawn countdown and live audio capture.
 * beginRecording queues a task that sets recording and countingDown and triggers a redraw; onDraw
 * then draws the countdown until it reaches zero and calls startRecording, which starts a thread
 * running recordTask. That thread repeatedly pulls chunks from the AudioController singleton,
 * optionally blends in MicAudioSource audio, slices the result into fixed frames for the wave
 * form, the level listener and videoRecorder, and releases audio resources once recording turns
 * false. stopRecording and release clear the flag and call resetState so a later session starts
 * fresh.
 */
package com.solvifen.alaya.video.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.torbelio.record.R;
import com.solvifen.alaya.audio.util.AudioMixUtil;
import com.torbelio.voice.mobile.util.DisplayUtil;
import com.solvifen.alaya.util.Logger;
import com.solvifen.alaya.video.lib.util.AudioLevels;
import com.solvifen.alaya.video.lib.util.ColorPalette;
import com.solvifen.alaya.video.lib.util.DecibelListener;
import com.solvifen.alaya.views.VideoWaveForm;
import com.solvifen.audio.device.AudioController;
import com.solvifen.audio.device.MicAudioSource;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.SwissManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class CameraRecordGLSurfaceView extends CameraViewGLSurfaceView {
    /**
     * 录制结束接口
     */
    public interface RecordStopListener {
        void onRecordStopped();
    }

    /**
     * 录制开始接口
     */
    public interface RecordStartListener {
        void onRecordStarted(boolean success);
    }

    private RectF arcBounds;

    private Paint arcPaint;

    private Paint textPaint;

    //进度
    private float progress;

    //是否正在录制
    private boolean recording = false;

    /**
     * True from the moment beginRecording's task runs until drawCountdown hands off to
     * startRecording; onDraw draws the countdown only while both this and recording are set.
     */
    private boolean countingDown = false;

    /**
     * Guards recording in beginRecording's task, release and stopPreview; stopRecording
     * synchronizes on the view instead.
     */
    private final Object stateLock = new Object();


    /**
     * 音频帧速
     */
    private int sampleRate = 44100;
    /**
     * 通道数，MONO为1，STEREO为2
     */
    private int channelCount = 2;
    /**
     * 帧速率
     * 帧率又称桢速率（英语：Frame rate）是以帧称为单位的位图图像连续出现在显示器上的频率（速率）。
     * 通常也用来表示视频采集设备或者动画渲染的采样率。
     * 其单位为frame/s、帧每秒（FPS）或赫兹（Hz）
     */
    private int frameRate = 30;

    /**
     * 比特率，16Bit = 2个字节    44100 * 2 * 16 = 1411200
     * 比特率是每秒传送的比特(bit)的数量，单位为 bps（bits per second，比特/每秒）
     * bps 是最基础的计量单位。比特率越高，传送数据速度越快，每秒钟音质精度越好
     */
    private int bitRate = 1411200;

    /**
     * Size in bytes of one frame handed to the wave form, meters and recorder: 4096 bytes is 1024
     * stereo 16-bit samples, about 23 ms at 44100 Hz.
     */
    private int bufferSize = 1024 * 4;

    private byte[] frameBuffer = new byte[bufferSize];

    /**
     * Staging buffer of four frames (16384 bytes) that collects incoming chunks of any size until
     * whole frames can be taken out.
     */
    private ByteBuffer audioByteBuffer = ByteBuffer.allocateDirect(bufferSize * 4);

    /**
     * View over audioByteBuffer created in startRecording; it shares the bytes but keeps its own
     * position, set per frame before writeAudio.
     */
    private ShortBuffer shortBuffer;

    private double timestamp;

    private String filePath = "";

    //录制倒数秒数
    private int index = 3;

    private boolean processingEnabled = true;

    /**
     * The two mic flags and mixEnabled choose how processAudioChunk combines device and processor
     * audio; the record thread reads them on each chunk.
     */
    private boolean leftMic = true,//Mic选择
            rightMic = true,
            mixEnabled = true;

    /**
     * When set, each chunk's stereo channels are swapped before framing, and the wave form labels
     * are exchanged.
     */
    private boolean swapChannels;

    /**
     * Read once when the view is constructed, so a later change of device name does not affect
     * this instance.
     */
    private boolean isSabineMike = "Sabine MIKE".equals(SWRecordService.deviceName);

    private Thread recordThread, auxThread;

    private MicAudioSource audioProcessor;

    //滑块波形图
    private VideoWaveForm waveForm;

    private boolean pendingStart = false;

    private DecibelListener decibelListener;

    private LinearLayout maskView;

    private RecordStartListener startListener;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData();
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * Unlike prepareRecording, this does not create audioProcessor. processAudioChunk creates it
     * on the first chunk it needs it for.
     */
    public void startRecordingToFile(String filePath) {
        beginRecording(filePath, null);
    }

    public double getTimestamp() {
        return timestamp > 0 ? timestamp : 0;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * 麦克风选择
     */
    public void setMicSelect(boolean leftMic, boolean rightMic, boolean processingEnabled) {
        // Takes effect on the next chunk, which creates audioProcessor if processing needs it.
        this.leftMic = leftMic;
        this.rightMic = rightMic;
        this.processingEnabled = processingEnabled;
    }

    /**
     * 返回索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置索引
     */
    public void setIndex(int index) {
        this.index = index;
        // Restarting progress makes the countdown arc for the new number begin empty.
        progress = 0;
    }

    /**
     * 设置是否启动混音
     */
    public void setMixEnabled(boolean mixEnabled) {
        this.mixEnabled = mixEnabled;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        arcPaint = new Paint();
        stylePaint(arcPaint);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DisplayUtil.dpToPxInt(2));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint = new Paint();
        stylePaint(textPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtil.dpToPxInt(80));
        textPaint.setTextAlign(Paint.Align.CENTER);
        arcBounds = new RectF();
    }


    private void stylePaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.arc_progress_view_color));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(8F);
    }


    /**
     * 设置波形图
     */
    public void setWaveForm(VideoWaveForm waveForm) {
        this.waveForm = waveForm;
        if (null != waveForm) {
            waveForm.setItemOnClickListener(new WaveFormClickHandler());
        }
    }

    /**
     * 滑块点击事件
     */
    private class WaveFormClickHandler implements VideoWaveForm.ItemOnClickListener {

        @Override
        public void onClick() {
            // Taps swap the channels only during a recording; otherwise they are ignored.
            if (recording) {
                swapChannels = !swapChannels;
                refreshLabels();
            }
        }
    }

    public void setDecibelListener(DecibelListener decibelListener) {
        this.decibelListener = decibelListener;
    }

    /**
     * 绘制视图，录制开始前绘制倒数
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //录制前执行倒数
        if (recording && countingDown) {
            drawCountdown(canvas);
        }
    }

    //录制倒数
    private void drawCountdown(Canvas canvas) {
        float radius = DisplayUtil.dpToPxInt(61);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float top = centerY - radius;
        float bottom = centerY + radius;
        arcBounds.set(centerX - radius, top, centerX + radius, bottom);
        // progress runs 0 to 100, so the arc sweeps 0 to 360 degrees; each draw adds 2, giving 50
        // redraws per number.
        float angle = 360 * progress / 100;
        canvas.drawArc(arcBounds, 0, angle, false, arcPaint);
        progress += 2;
        // Shifts the baseline so the glyphs sit vertically centred in the arc: with ascent -74 and
        // descent 20 the baseline lands 27 px below the centre.
        float textY = (top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(index), viewWidth / 2f, textY, textPaint);
        // Three outcomes: keep filling the current arc, move to the next lower number, or, after
        // the last one, clear the canvas and start recording.
        if (progress < 100) {
            invalidate();
        } else if (index > 1) {
            index--;
            progress = 0;
            invalidate();
        } else {
            // index ends at 0 here; resetState puts it back to 3 for the next session.
            index--;
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            startRecording();
            countingDown = false;
        }
    }

    private void startRecording() {
        // In realtime mode the audio controller and videoRecorder both start here at the end of
        // the countdown; otherwise beginRecording has already started the controller and scheduled
        // videoRecorder. A failed start reports false and leaves no record thread running.
        if (AudioController.getInstance().isRealtime()) {
            AudioController.getInstance().start();
            if (!videoRecorder.startRecording(frameRate, bitRate, sampleRate, channelCount, filePath)) {
                Logger.e("Video_CGE", "start recording failed!");
                if (startListener != null) {
                    startListener.onRecordStarted(false);
                }
                return;
            }
        }
        shortBuffer = audioByteBuffer.asShortBuffer();
        // The null check keeps a single record thread; resetState sets the field back to null.
        if (recordThread == null) {
            recordThread = new Thread(recordTask);
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            recordThread.setPriority(Thread.NORM_PRIORITY);
            recordThread.start();
            if (startListener != null) {
                startListener.onRecordStarted(true);
                // Cleared so a later startRecording in the same view does not report success to
                // the old listener.
                startListener = null;
            }
        }
    }

    private Runnable recordTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends when stopRecording or release clears recording, or when the controller
            // is not realtime and no device name is set.
            while (recording && (AudioController.getInstance().isRealtime() || !"".equals(SWRecordService.deviceName))) {
                processAudioChunk();
            }
            // Runs on the record thread after its last chunk, so the controller stops only after
            // the final read, whatever cleared recording.
            releaseResources();
        }

    };

    //处理音频数据
    private void processAudioChunk() {
        byte[] audioData = AudioController.getInstance().read();
        //开启mic音频混音的模式
        if (null != audioData && audioData.length > 0 && isSabineMike && processingEnabled) {
            // Created lazily when prepareRecording did not create it, for example when
            // setMicSelect enabled processing later.
            if (audioProcessor == null) {
                audioProcessor = new MicAudioSource();
            }
            // The chunk that starts the processor passes through unmixed; blending begins with the
            // next chunk.
            if (!audioProcessor.isRecording()) {
                audioProcessor.start();
            } else {
                // Asks the processor for as many bytes as the device chunk so both inputs have the
                // same length; an empty reply leaves the device audio unchanged.
                byte[] audio = audioProcessor.readBytes(audioData.length);
                if (audio.length > 0) {
                    // With neither mic selected, processor audio replaces the device audio
                    // outright and the activity window below is not checked.
                    if (!leftMic && !rightMic) {
                        audioData = audio;
                    } else {
                        Log.d("aaa", "dataProce: 这里有个bug");
                        // Blending happens only while SwissManager's active-until time is not in
                        // the past; otherwise the device audio passes through.
                        long now = System.currentTimeMillis();
                        //仅在有效时间内合成mic音频
                        if (SwissManager.getInstance().getActiveUntil() >= now) {
                            if (leftMic && rightMic) {
                                if (mixEnabled) {
                                    audioData = AudioMixUtil.mixAudio(audioData, audio);
                                } else {
                                    audioData = AudioMixUtil.mergeChannels(audioData, audio);
                                }
                            } else if (!leftMic && rightMic) {
                                // Only the right mic selected: the argument order is the reverse
                                // of the left-only case below.
                                audioData = AudioMixUtil.mergeChannels(audio, audioData);
                            } else if (leftMic) {
                                audioData = AudioMixUtil.mergeChannels(audioData, audio);
                            }
                        }
                    }
                }
            }
        }
        if (null != audioData && audioData.length > 0 && frameBuffer != null) {
            if (swapChannels) {
                audioData = AudioMixUtil.swapStereoChannels(audioData);
            }
            if (audioData != null) {
                audioByteBuffer.put(audioData, 0, audioData.length);
            }
            // Switches the buffer to reading: position 0, limit at the end of the stored bytes,
            // including any partial frame kept by the previous compact.
            audioByteBuffer.flip();
            // Takes whole frames only. Example: 1904 leftover bytes plus a 6000-byte chunk give
            // 7904, so one 4096-byte frame is read and 3808 remain.
            while (audioByteBuffer.remaining() / frameBuffer.length > 0) {
                audioByteBuffer.get(frameBuffer);
                //滑块波形图
                updateWaveForm(frameBuffer);
                //分贝仪
                dispatchLevels(frameBuffer);
                // Every frame is metered and drawn, but it is written only while video is ahead of
                // audio; frames read while audio leads are left out of the file.
                if (recording && videoRecorder != null && videoRecorder.getTimestamp() > videoRecorder.getAudioTimestamp()) {
                    // The frame just read ends at the byte buffer's position; shorts are 2 bytes.
                    shortBuffer.position((audioByteBuffer.position() - frameBuffer.length) / 2);
                    videoRecorder.writeAudio(shortBuffer, frameBuffer.length);
                    setTimestamp(videoRecorder.getTimestamp());
                }
            }
            // Moves the unread partial frame to the front and returns to writing, so the next
            // chunk appends after it.
            audioByteBuffer.compact();
        }
    }

    private void releaseResources() {
        if (audioProcessor != null) {
            audioProcessor.stop();
        }
        AudioController.getInstance().stop();
        if (audioByteBuffer != null) {
            audioByteBuffer.clear();
        }
        if (shortBuffer != null) {
            shortBuffer.clear();
        }
    }

    public void prepareRecording(boolean startMonitor, final String filePath, final RecordStartListener listener) {
        if (startMonitor && !AudioController.getInstance().isRealtime()) {
            pendingStart = true;
        } else {
            pendingStart = false;
        }

        // Without processing here, processAudioChunk creates the processor once setMicSelect
        // enables it.
        if (isSabineMike && processingEnabled) {
            audioProcessor = new MicAudioSource();
        }

        //音频录制
        beginRecording(filePath, listener);
    }

    public synchronized  void beginRecording(final String filePath, final RecordStartListener listener) {
        if (waveForm != null) {
            waveForm.setAudioFormat(channelCount, sampleRate);
        }
        //显示view的颜色
        if (null != maskView) {
            maskView.setBackgroundColor(ColorPalette.translucentBlack);
            maskView.setVisibility(View.VISIBLE);
        }
        this.startListener = listener;
        // The recorder check and state changes run later in the queued task, so recording stays
        // false until that task executes.
        queueEvent(new Runnable() {
            public void run() {
                if (null == videoRecorder) {
                    Logger.e("Video_CGE", "Error: startRecording after release!!");
                    if (listener != null) {
                        listener.onRecordStarted(false);
                    }
                    return;
                }
                // Both flags are set together so onDraw starts the countdown on the redraw posted
                // below.
                synchronized (stateLock) {
                    recording = true;
                    countingDown = true;
                    setFilePath(filePath);
                    // Outside realtime mode, audio capture starts now and videoRecorder starts
                    // 1050 ms later on the main thread, independent of the drawn countdown.
                    if (!AudioController.getInstance().isRealtime()) {
                        AudioController.getInstance().start();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A stop during the first second leaves the recorder unstarted.
                                if (videoRecorder == null || !recording) {
                                    return;
                                }
                                if (!videoRecorder.startRecording(frameRate,
                                        bitRate, sampleRate, channelCount, filePath)) {
                                    Logger.e("Video_CGE", "start recording failed!");
                                    if (listener != null) {
                                        listener.onRecordStarted(false);
                                    }
                                    return;
                                }
                            }
                        }, 1050);
                    }
                    postInvalidate();
                }
            }
        });
    }


    /**
     * 获取最新的音频分贝
     */
    private synchronized void dispatchLevels(byte[] frame) {
        int leftLevel = 0;
        int rightLevel = 0;
        // Mono frames give one peak reported for both sides; stereo frames are split into channels
        // 0 and 1 and measured separately, each as peakLevel's roughly 0 to 1000 value.
        if (channelCount == 1) {
            leftLevel = AudioLevels.peakLevel(frame);
            rightLevel = leftLevel;
        } else {
            byte[] left = AudioMixUtil.extractChannel(frame, 0);
            byte[] right = AudioMixUtil.extractChannel(frame, 1);
            leftLevel = AudioLevels.peakLevel(left);
            rightLevel = AudioLevels.peakLevel(right);
        }
        if (decibelListener != null) {
            decibelListener.onLeftLevel(leftLevel);
            decibelListener.onRightLevel(rightLevel);
        }
    }

    /**
     * 更新滑块波形数据
     */
    private synchronized void updateWaveForm(byte[] frame) {
        if (waveForm == null) {
            return;
        }
        waveForm.addWaveData(frame);
    }

    private void clearWaveForm() {
        if (waveForm == null) {
            return;
        }
        waveForm.clearWave();
    }

    /**
     * 设置混音界面的模式
     */
    public void setChannelsSwapped(boolean swapped) {
        swapChannels = swapped;
        refreshLabels();
    }


    /**
     * 更新
     */
    private void refreshLabels() {
        if (waveForm == null) {
            return;
        }
        String leftLabel = getResources().getString(R.string.record_video_l_mic);
        String rightLabel = getResources().getString(R.string.record_video_r_mic);
        if (swapChannels) {
            waveForm.setText(rightLabel, leftLabel);
        } else {
            waveForm.setText(leftLabel, rightLabel);
        }
    }

    /**
     * 返回是否切换通道
     */
    public boolean isChannelsSwapped() {
        return swapChannels;
    }

    public void endRecording() {
        stopRecording(null);
    }

    public synchronized void stopRecording(final RecordStopListener stopListener) {
        Logger.i("Video_CGE", "notify quit...");
        // Clearing the flag ends recordTask's loop, which then releases the audio resources on its
        // own thread.
        recording = false;
        if (null == videoRecorder) {
            Logger.e("Video_CGE",
                    "Error: endRecording after release!!");
            return;
        }
        // Before the countdown ends no record thread exists to stop the controller when it exits.
        if (recordThread == null) {
            AudioController.getInstance().stop();
        }
        // Runs before the queued end, so the thread references, wave form, countdown and timestamp
        // are reset right away.
        resetState();
        // The recorder is finished in the queued task, and the stop listener is called only after
        // endRecording returns.
        queueEvent(new Runnable() {
            public void run() {
                if (videoRecorder != null) {
                    videoRecorder.endRecording(true);
                }
                if (stopListener != null) {
                    stopListener.onRecordStopped();
                }
            }
        });
    }

    @Override
    public synchronized void release(CameraGLSurfaceView.ReleaseCallback doneListener) {
        synchronized (stateLock) {
            // Cleared under stateLock before the parent release so the record loop and stopPreview
            // see recording as off.
            recording = false;
        }
        resetState();
        super.release(doneListener);
    }

    @Override
    public void stopPreview() {
        synchronized (stateLock) {
            // Preview cannot be stopped mid-recording; the call just logs and returns.
            if (recording) {
                Logger.e("Video_CGE", "The camera is recording! cannot stop!");
                return;
            }
        }
        super.stopPreview();
    }

    public void resetState() {
        if (recordThread != null) {
            try {
                // Nulling the field lets the next startRecording create a new thread; the old
                // thread's loop is governed by the recording flag.
                recordThread.interrupt();
                recordThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (auxThread != null) {
            try {
                auxThread.interrupt();
                auxThread = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearWaveForm();
        setIndex(3);
        setTimestamp(0);
    }
}
