/*
 * Combines a VideoView, the thumbnail strip and the range bar into one trimming screen.
 * updateRange derives the selected time range from three inputs: the strip's scroll offset, the
 * two handle positions and the duration. The bar's width stands for min(duration, maxDuration) ms.
 * setVideoURI loads thumbnails asynchronously and applies them on the UI thread. startTrim builds
 * an argument array from the current range and runs it on a HandlerHelper task, posting the output
 * path back to the listener.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.f;
import com.github.hiteshsondhi88.libffmpeg.h;
import com.solvifen.alaya.util.HandlerHelper;
import com.solvifen.alaya.util.ToastUtils;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.ThumbAdapter;
import com.torbelio.voice.mobile.util.ActionListener;
import com.torbelio.voice.mobile.util.ValueCallback;
import com.torbelio.voice.mobile.util.VideoThumbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows a video with its thumbnail strip and two trim handles; startTrim() writes the chosen
 * range (at most the max duration) to a new MP4 beside the source. The listener hears
 * onConfirm when the trim starts, onItemSelected(new path) when it is written, onCancel on cancel.
 */
public class VideoTrimmerView extends FrameLayout {

    private final VideoView videoView;
    private final VideoThumbHorizontalListView thumbList;
    private final RangeSeekBarView rangeBar;
    private final ThumbAdapter adapter;
    private ActionListener listener;
    private Uri videoUri;
    private int maxDuration = 15000;
    private int duration;
    private long startTime;
    private long endTime;
    /**
     * Handle positions in px as last reported by the range bar; both stay 0 until the bar's first
     * onSizeChanged reports them.
     */
    private float leftX;
    private float rightX;

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_video_trimmer_view, this);
        videoView = (VideoView) findViewById(R.id.trim_video);
        thumbList = (VideoThumbHorizontalListView) findViewById(R.id.trim_thumbs);
        rangeBar = (RangeSeekBarView) findViewById(R.id.trim_range);
        adapter = new ThumbAdapter(context);
        thumbList.setAdapter(adapter);
        thumbList.setOnScrollStateChangedListener(new VideoThumbHorizontalListView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(ScrollState newState, int scrollDelta) {
                // Scrolling moves the window over the video, so the range is recomputed on every
                // step; the video seeks to the new start only when scrolling reports idle.
                updateRange();
                if (newState == ScrollState.SCROLL_STATE_IDLE) {
                    videoView.seekTo((int) startTime);
                }
            }
        });
        rangeBar.addOnRangeSeekBarListener(new RangeSeekListener() {
            @Override
            public void onRangeStart(RangeSeekBarView view, int index, float value) {
                // Playback pauses while a handle is dragged and jumps to the new start on release.
                videoView.pause();
            }

            @Override
            public void onRangeMove(RangeSeekBarView view, int index, float value) {
            }

            @Override
            public void onRangeEnd(RangeSeekBarView view, int index, float value) {
                videoView.seekTo((int) startTime);
            }

            @Override
            public void onRangeChanged(RangeSeekBarView view, int index, float value) {
                if (index == TrimHandle.LEFT) {
                    leftX = value;
                } else {
                    rightX = value;
                }
                updateRange();
            }
        });
        findViewById(R.id.trim_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * @param seconds the longest range that can be chosen
     */
    public void setMaxDuration(int seconds) {
        maxDuration = seconds * 1000;
    }

    public void setOnTrimVideoListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        VideoThumbUtils.extractThumbs(getContext(), uri, new ValueCallback<ArrayList<Bitmap>, Integer>() {
            @Override
            public void accept(final ArrayList<Bitmap> thumbs, final Integer length) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        duration = length;
                        if (duration > 0) {
                            // Each item gets the pixels the bar spends on 1000 ms; e.g. a 600 px
                            // bar with a 15000 ms window gives 40 px.
                            thumbList.setItemWidth((int) (rangeBar.getWidth() * 1000L / getWindowLength()));
                        }
                        adapter.addAll(thumbs);
                        updateRange();
                    }
                });
            }
        });
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    private int getWindowLength() {
        return Math.min(duration, maxDuration);
    }

    private void updateRange() {
        // Nothing is computed until the duration is known and the bar is laid out, which also
        // keeps the width divisor nonzero.
        if (duration <= 0 || rangeBar.getWidth() == 0) {
            return;
        }
        // Example: 15000 ms over 600 px is 25 ms per px. With the strip scrolled 200 px and
        // handles at 40 and 560 px, start is 5000 + 1000 = 6000 ms and end is 5000 + 14000 = 19000
        // ms, capped at the duration.
        float msPerPx = getWindowLength() / (float) rangeBar.getWidth();
        float offset = thumbList.getCurrentX() * msPerPx;
        startTime = (long) (offset + leftX * msPerPx);
        endTime = Math.min(duration, (long) (offset + rightX * msPerPx));
        rangeBar.setStartEndTime(startTime, endTime);
    }

    public void startTrim() {
        if (videoUri == null || endTime <= startTime) {
            return;
        }
        if (listener != null) {
            listener.onConfirm();
        }
        final String inPath = videoUri.getPath();
        // The output goes beside the input, named after it minus its last extension plus the
        // current time in ms.
        String name = new File(inPath).getName().replaceFirst("\\.[^.]*$", "");
        final String outPath = new File(new File(inPath).getParentFile(),
                name + "_" + System.currentTimeMillis() + ".mp4").getPath();
        // Example: start 6000 and end 19000 ms give "-ss 6.000" and "-t 13.000", that is, the
        // start and the length rather than the end.
        final String[] cmd = {"-y", "-ss", seconds(startTime), "-i", inPath, "-t", seconds(endTime - startTime), outPath};
        HandlerHelper.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    f.c(getContext()).a(cmd, new h() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void o(String message) {
                            // Only this callback hands the output path to the listener, posted to
                            // this view's thread; onConfirm was sent before the task started.
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onItemSelected(outPath);
                                    }
                                }
                            });
                        }

                        @Override
                        public void p(String message) {
                        }

                        @Override
                        public void q(String message) {
                            HandlerHelper.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(R.string.compress_failure);
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                        }
                    });
                } catch (com.github.hiteshsondhi88.libffmpeg.a.a e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static String seconds(long ms) {
        // Seconds with three decimals and a dot under Locale.US; e.g. 2500 ms gives "2.500".
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }
}
