/*
 * Shows a video together with a strip of thumbnails and a range bar, so that part of the video can
 * be picked for cutting. initData reads the file path from the intent bean and calls setVideoURI,
 * which loads the video and asks VideoThumbUtils for thumbnails and the duration. When the
 * thumbnail strip scrolls, scrollListener moves scrollOffset and feeds the pixel positions of the
 * two handles into moveHandle. moveHandle turns each position into a time with pixelToTime, seeks
 * the video to the start and resizes the top seek bar to span the handles. The scroll listener,
 * moveHandle and the thumbnail callback share totalDuration, totalWidth and the handle offsets.
 */
package com.torbelio.voice.mobile.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.torbelio.library.bean.ReleaseInformationBean;
import com.torbelio.umic.R;
import com.torbelio.voice.mobile.adapter.ThumbAdapter;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.util.DisplayUtil;
import com.torbelio.voice.mobile.util.RecordFileUtil;
import com.torbelio.voice.mobile.util.ScreenInfo;
import com.torbelio.voice.mobile.util.TaskScheduler;
import com.torbelio.voice.mobile.util.ValueCallback;
import com.torbelio.voice.mobile.util.VideoThumbUtils;
import com.torbelio.voice.mobile.widget.RangeSeekBarView;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.torbelio.voice.mobile.widget.VideoThumbHorizontalListView;
import com.solvifen.alaya.util.ToastUtils;

import java.util.ArrayList;

public class ActVideoCut extends BaseActivity implements View.OnClickListener {

    private static final int MIN_SEGMENT_LENGTH = 2;// 最小截图时长
    private static final int sideMarginPx = DisplayUtil.dpToPxInt(6);// 预览栏两侧间隔
    /**
     * Width of the thumbnail strip once the margin on each side is taken off; for example, a 1080
     * px screen with 18 px margins gives 1044 px.
     */
    private static final int thumbListWidth = ScreenInfo.getScreenSize().x - sideMarginPx * 2;// 预览栏长度
    private static final int screenWidth = ScreenInfo.getScreenSize().x;// 屏幕宽度
    private TitleBar titleBar;
    private String title = "";
    private ReleaseInformationBean releaseInfo;
    private String filePath;
    /**
     * Video length, set only when the thumbnail callback runs. It is used with VideoView.seekTo,
     * which takes milliseconds.
     */
    private int totalDuration = 0;
    private Uri videoUri;


    private VideoThumbHorizontalListView thumbListView;// 缩略图预览
    private RangeSeekBarView rangeSeekBar;
    private VideoView videoView;
    private ThumbAdapter thumbAdapter;
    private SeekBar topSeekBar;

    /**
     * Length of the selected range, always endTime minus startTime after each moveHandle call.
     */
    private long selectedDuration = 0;
    private long startTime = 0;
    private long endTime = 0;

    private boolean isLoaded = false;

    private int scrollOffset;
    private float leftHandleOffset;
    private float rightHandleOffset;
    /**
     * Pixel width of all thumbnails together. It is recomputed on each scroll event and stays 0
     * until the first one, so pixelToTime returns 0 until then.
     */
    private long totalWidth;
    private int cutWidth;

    private long lastPosition;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_video_cut);
        // refreshState must run first because initData uses titleBar and thumbListView, which it
        // looks up.
        refreshState();
        initData();
    }

    @Override
    public void refreshState() {
        titleBar = getTitleBar();
        titleBar.showBackButton();
        videoView=findViewById(R.id.video_loader);
        thumbListView = this.findViewById(R.id.video_thumb_listview);
        rangeSeekBar = this.findViewById(R.id.timeLineBar);
        topSeekBar = this.findViewById(R.id.handlerTop);
    }

    @Override
    public void initData() {
        // The activity needs a ReleaseInformationBean under "key_obj"; without one, the
        // getFilePath call on the next line throws.
        releaseInfo = getIntent().getParcelableExtra("key_obj");
        filePath = releaseInfo.getFilePath();
        title = RecordFileUtil.getSavedRecordFileName(filePath);
        titleBar.setTitle(title);

        findViewById(R.id.fl_reset).setOnClickListener(this);
        findViewById(R.id.fl_cut).setOnClickListener(this);
        findViewById(R.id.fl_list).setOnClickListener(this);
        findViewById(R.id.save_cut).setOnClickListener(this);
        findViewById(R.id.pl_play).setOnClickListener(this);

        thumbAdapter = new ThumbAdapter(baseActivity);
        thumbListView.setAdapter(thumbAdapter);
        thumbListView.setOnScrollStateChangedListener(
                scrollListener
        );

        setVideoURI(Uri.parse(filePath));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_reset:
                ToastUtils.show("重置");
                break;
            case R.id.fl_cut:
                ToastUtils.show("剪切");
                break;
            case R.id.fl_list:
                ToastUtils.show("列表");
                break;
            case R.id.save_cut:
                ToastUtils.show("save_cut");
                break;
            case R.id.pl_play:
                ToastUtils.show("pl_play");
                break;
        }
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(videoUri);
        videoView.requestFocus();
        // The callback gets the thumbnail bitmaps as its first value and the duration as an
        // Integer as its second, and both are cast without a check.
        VideoThumbUtils.extractThumbs(baseActivity, videoUri, new ValueCallback() {
            @Override
            public void accept(Object o1, Object o2) {
                final ArrayList<Bitmap> result = (ArrayList<Bitmap>) o1;
                Integer duration = (Integer) o2;
                this.onThumbsLoaded(result, duration);

            }

            public void onThumbsLoaded(final ArrayList<Bitmap> result, final Integer duration) {
                // The adapter update and the duration are handed to TaskScheduler with no delay.
                // Setting rightHandleOffset to the strip width puts the right handle at the
                // strip's right edge.
                TaskScheduler.postTask("", new Runnable() {
                    @Override
                    public void run() {
                        thumbAdapter.addAll(result);
                        thumbAdapter.notifyDataSetChanged();
                        totalDuration = duration;
                        rightHandleOffset = thumbListWidth;
                    }
                }, 0L);
            }
        });
    }


    /**
     * 获取预览缩略图时长
     */
    private long pixelToTime(float x) {
        // Without a measured strip width there is nothing to scale by, so any position maps to
        // time 0.
        if (totalWidth == 0) return 0;
        // Scales a pixel position linearly to a time and truncates it; e.g. x=1500,
        // totalDuration=30000, totalWidth=3000 gives 15000.
        return (long) (x * totalDuration / totalWidth);
    }

    private void pauseVideo() {
        videoView.pause();
    }

    /**
     * 移动截图控制范围
     *
     * @param which : 0：左边， 1：右边
     * @param value : 移动的坐标值
     */
    private void moveHandle(int which, float value) {
        // Handle 0 sets the start time and handle 1 sets the end time, with the end clamped to
        // totalDuration. The steps after the switch always run, and the video always seeks to
        // startTime, even when the right handle moved.
        switch (which) {
            case 0:
                startTime = pixelToTime(value);
                break;
            case 1:
                endTime = pixelToTime(value);
                if (endTime > totalDuration){
                    endTime = totalDuration;
                }
                break;
            default:
                break;
        }
        updateProgressMax();
        rangeSeekBar.setStartEndTime(startTime, endTime);
        seekTo(startTime);
        selectedDuration = endTime - startTime;
        // The bar's right margin is the space from the right handle to the screen edge, less the
        // side margin; e.g. 1080 - 1044 - 18 gives 18.
        setProgressMargins((int) leftHandleOffset, (int) (screenWidth - rightHandleOffset - sideMarginPx));
    }

    /**
     * 设置进度条最大时长
     */
    private void updateProgressMax() {
        // The top seek bar's range equals the selected length, cast to int.
        topSeekBar.setMax((int) (endTime - startTime));
    }

    /**
     * 播放跳转
     */
    private void seekTo(long time) {
        videoView.seekTo((int) time);
    }

    /**
     * 设置进度条边距
     */
    private void setProgressMargins(int marginLeft, int marginRight) {
        // A left margin of 0 is replaced by the side margin, so the bar lines up with the
        // thumbnail strip.
        if (marginLeft == 0) {
            marginLeft = sideMarginPx;
        }
        // The cast needs the top seek bar to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topSeekBar.getLayoutParams();
        params.setMargins(marginLeft, 0, marginRight, 0);
        topSeekBar.setLayoutParams(params);
        // The bar is as wide as the space between the margins; with 18 px on each side of a 1080
        // px screen it is 1044 px.
        cutWidth = screenWidth - (marginLeft + marginRight);
        topSeekBar.getLayoutParams().width = cutWidth;
    }

    private VideoThumbHorizontalListView.OnScrollStateChangedListener scrollListener = new VideoThumbHorizontalListView.OnScrollStateChangedListener() {

        @Override
        public void onScrollStateChanged(VideoThumbHorizontalListView.OnScrollStateChangedListener.ScrollState newState, int scrollDelta) {
            // Events are ignored while the strip stays at its leftmost position; a scroll back to
            // it is taken.
            if (thumbListView.getCurrentX() == 0 && scrollDelta == 0) return;
            totalWidth = (long) thumbListView.getItemWidth() * thumbAdapter.getCount();
            switch (newState) {
                case SCROLL_STATE_FLING:
                case SCROLL_STATE_IDLE:
                case SCROLL_STATE_TOUCH_SCROLL:
                    // Fling, idle and touch scroll are handled the same way. A negative delta
                    // moves the offset left but never below 0.
                    if (scrollDelta < 0) {
                        scrollOffset -= Math.abs(scrollDelta);
                        if (scrollOffset <= 0) {
                            scrollOffset = 0;
                        }
                    } else {
                        // A positive delta is applied only while the time at the strip's right
                        // edge is still within the video. For example, with offset 2000, strip
                        // width 1044, total width 3000 and a duration of 30000, the edge is at
                        // 30440 and the scroll is ignored.
                        if (pixelToTime(scrollOffset + thumbListWidth) <= totalDuration) {
                            scrollOffset += scrollDelta;
                        }
                    }
                    // Playback is paused, and both handles are re-evaluated at their fixed screen
                    // offsets plus the new scroll offset. After the second call, start and end
                    // times are both current.
                    pauseVideo();
                    moveHandle(0, scrollOffset + leftHandleOffset);
                    moveHandle(1, scrollOffset + rightHandleOffset);
                    rangeSeekBar.invalidate();
                    break;
            }
        }
    };
}
