/*
 * Draws a two-channel audio wave view with three parts: a centered title row whose bounds act as a
 * click target, a 3, 2, 1 countdown with a filling ring, and live bars that grow outward from a
 * center indicator line, the left channel to the left and the right channel to the right.
 * startWave arms the view and either starts a java.util.Timer that steps index from 3 down to 0 or
 * jumps straight to 0. addLeftSample and addRightSample append to per-channel lists, which each
 * draw pass trims to the width available. onDraw chooses what to draw from index and waveActive,
 * and keeps re-posting itself while bars show. resetWave cancels the countdown, clears the samples
 * and returns to the idle state with index 4.
 */
package com.solvifen.alaya.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Three threads meet here: index and progress are written by the timer task, samples arrive
 * through the add methods, and drawing reads both. The add and trim methods synchronize on this
 * object.
 */
public class AudioWave extends WaveFormData implements View.OnTouchListener {
    private Paint textPaint;
    private Paint barPaint;
    private Paint basePaint;
    private Paint indicatorPaint;
    private Paint gridPaint;
    private Paint leftBgPaint, rightBgPaint;
    private RectF leftBgRect, rightBgRect;

    /**
     * Content size without padding, rewritten by drawGrid and measureSize on every draw. initLight
     * and the bar, ring and indicator code read it.
     */
    private int width, height;
    private RectF progressRect;
    private Paint progressPaint;

    /** radius of the indicator circle */
    private float circleRadius = 12;

    /** each bar width */
    private int barWidth = 1;

    /** gap before each bar */
    private int barOffset = 1;

    /** each sample width */
    private int barStep = 2;

    /** left channel samples */
    private final ArrayList<Float> leftSamples = new ArrayList<Float>();

    /** right channel samples */
    private final ArrayList<Float> rightSamples = new ArrayList<Float>();

    /** true while the wave is drawn, false after a reset */
    private boolean waveActive;

    /** clear the wave area on the next draw after a reset */
    private boolean gridReset;

    /** title text */
    private String text = "";

    private int titleTextSize = 15;

    /**
     * Positions computed by initLight: the x values lay the row out left to right, and the y
     * values center each piece in the top 30dp band.
     */
    private Bitmap bitmap_light,bitmap_more;
    private float light_x,text_x,more_x;
    private float light_y,text_y,more_y;

    /**
     * Hit box of the title row, set by initLight; checkItemClick tests the lifted finger against
     * it.
     */
    private float click_left,click_top,click_right,click_bottom;

    /**
     * Percent of the current count digit elapsed, from 0 to 100. The timer adds 1 per tick and
     * drawProgress turns it into the ring's sweep.
     */
    private float progress = 0;

    private Paint indexPaint;

    /**
     * index states: 4 is idle with a dashed center line, 3 to 1 are countdown digits with the
     * ring, and 0 shows live bars. drawContent and drawIndicator test the literal 4, not this
     * field.
     */
    private int defaultIndex = 4;
    private int index = defaultIndex;

    @Override
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private boolean showTimeProgress = true;

    @Override
    public void setShowTimeProgress(boolean showTimeProgress) {
        this.showTimeProgress = showTimeProgress;
    }

    //是否手指松弛状态
    private boolean touchRelease;

    private WaveView.TimerListener timerListener;

    @Override
    public void setTimerListener(WaveView.TimerListener timerListener){
        this.timerListener = timerListener;
    }
    private Timer timer;

    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onClick();
    }

    public void setTitle(String title,int textSize){
        this.text = title;
        this.titleTextSize = textSize;
        // Must come before initLight, which measures the text with this paint.
        textPaint.setTextSize(DisplayUtil.spToPxInt(titleTextSize));
        // Lays out the title row, which also gives the click bounds.
        initLight();
        postInvalidate();
    }

    public void setItemOnClickListener(OnItemClickListener onItemClickListener){
        itemClickListener = onItemClickListener;
    }

    public AudioWave(Context context) {
        super(context);
        init(context);
    }

    public AudioWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        initPaints();
    }

    private void initPaints() {
        // 画文字的画笔
        textPaint = new Paint();
        initTextPaint(textPaint);

        basePaint = new Paint();
        setupPaint(basePaint);

        // 中间指示线
        indicatorPaint = new Paint();
        setupPaint(indicatorPaint);
        indicatorPaint.setStrokeWidth(3);

        // 波形条
        barPaint = new Paint();
        setupPaint(barPaint);

        // 背景
        gridPaint = new Paint();
        setupPaint(gridPaint);
        // The background colour lets drawGrid paint over old bars.
        gridPaint.setColor(getResources().getColor(R.color.bg));

        progressPaint = new Paint();
        setupPaint(progressPaint);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(DisplayUtil.dpToPxInt(2));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        indexPaint = new Paint();
        setupPaint(indexPaint);
        indexPaint.setStyle(Paint.Style.FILL);
        indexPaint.setAntiAlias(true);
        // drawProgress passes the ring's center x, so CENTER alignment puts the digit in the
        // middle of the ring.
        indexPaint.setTextSize(DisplayUtil.dpToPxInt(80));
        indexPaint.setTextAlign(Paint.Align.CENTER);

        // The view listens to its own touches; see onTouch.
        setOnTouchListener(this);
    }

    private void initTextPaint(Paint textPaint) {
        setupPaint(textPaint);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.record_audio_connect_state_color));
        textPaint.setTextSize(DisplayUtil.spToPxInt(titleTextSize));
    }

    /**
     * Without the countdown, index jumps straight to 0 and the listener hears onTimerFinish at
     * once, on the calling thread. The half backgrounds are built here if they are still missing.
     */
    @Override
    public void startWave(int channels, int sampleRate) {
        super.startWave(channels, sampleRate);
        waveActive = true;
        // Drops a pending wipe from resetWave, so the next draw does not paint over the area and
        // trimming is no longer held back.
        gridReset = false;
        initLeftBg();
        initRightBg();
        if(showTimeProgress){
            startTimer();
        }else {
            index = 0;
            if(timerListener != null){
                timerListener.onTimerFinish();
            }
        }
        postInvalidate();
    }

    /**
     * Any countdown still running is cancelled first, so a single timer drives index and progress.
     */
    private void startTimer(){
        // A countdown still running is stopped, so only one timer drives index and progress.
        if (timer != null) {
            timer.cancel();
        }
        final Timer countdown = new Timer();
        timer = countdown;
        // Starts one below the default of 4, so it shows as 3, 2, 1. The bars appear once index
        // reaches 0.
        index = defaultIndex - 1;
        if (progressRect == null) {
               progressRect = new RectF();
           }
        // Ticks every 9 ms with fixed delay on the Timer's own thread. 100 ticks, about 0.9 s,
        // fill the ring and lower index by one, so index goes from 3 to 0 after about 300 ticks.
        // onTimerFinish is also called on that thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                progress += 1;
                postInvalidate();
                if(progress >= 100){
                    progress = 0;
                    index--;
                    if(index <= 0){
                        if(timerListener != null){
                            timerListener.onTimerFinish();
                        }
                        // Its own timer: resetWave or a new countdown may have replaced the field.
                        countdown.cancel();
                        if (timer == countdown) {
                            timer = null;
                        }
                    }
                    setIndex(index);
                }
            }
        },0,9);
    }

    /**
     * Lays the title row out centered in the current width: light bitmap, 10dp gap, text, 10dp
     * gap, more bitmap. Both bitmaps are decoded again on every call.
     */
    private void initLight() {
        if (text == null) {
            return;
        }
        Rect textBound = new Rect();// 文字大小范围
        textPaint.getTextBounds(text, 0, text.length(), textBound);// 获取文字大小范围
        int length_text = textBound.width();
        bitmap_light = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_light_bt);
        bitmap_more = BitmapFactory.decodeResource(getResources(), R.drawable.record_audio_more_bt);
        int light_width = bitmap_light.getWidth();
        int light_height = bitmap_light.getHeight();

        int more_width = bitmap_more.getWidth();
        int more_height = bitmap_more.getHeight();

        float padding = DisplayUtil.dpToPxInt(20);
        float space = DisplayUtil.dpToPxInt(10);
        // The 20dp padding covers the two 10dp gaps. Example: bitmaps of 40 px each, text of 200
        // px and padding of 60 px give 340 px, so in a 1080 px width light_x is 540 - 170 = 370.
        float length = light_width + length_text + more_width + padding;

        light_x = width / 2.0f - length / 2.0f;

        text_x = light_x + light_width + space;

        more_x = text_x + length_text + space;

        click_left = light_x;
        click_right = light_x + length;

        click_top = getPaddingTop();
        // The title band ends 30dp from the view top, whatever the padding. The bars, ring and
        // indicator all start below click_bottom.
        click_bottom = DisplayUtil.dpToPxInt(30);

        float center = click_bottom / 2;
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        light_y = center - light_height / 2.0f;
        // This baseline centers the text box in the band; fm.top is negative. Example: a band from
        // 0 to 90 px with fm.top -40 and fm.bottom 10 gives (90 - 10 + 40) / 2 = 60.
        text_y = (click_top + click_bottom - fm.bottom - fm.top) / 2;
        more_y = center - more_height / 2.0f;
    }


    /**
     * Built only once; later calls return early, so the rect keeps the size measured at the first
     * call.
     */
    private void initLeftBg(){
        if(leftBgPaint != null && leftBgRect != null){
            return;
        }
        leftBgPaint = new Paint();
        setupPaint(leftBgPaint);
        leftBgPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
        float width = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f - barOffset * 2;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        // RectF takes left, top, right and bottom, so these locals act as the right and bottom
        // edges. Example: with 1080 px of content, no padding and barOffset 1, the right edge is
        // 540 - 2 = 538. initRightBg starts at 542, which leaves a 4 px gap around the center
        // line.
        leftBgRect = new RectF(left,top,width,height);
    }

    private void initRightBg(){
        if(rightBgPaint != null && rightBgRect != null){
            return;
        }
        rightBgPaint = new Paint();
        setupPaint(rightBgPaint);
        rightBgPaint.setColor(getResources().getColor(R.color.record_audio_waveform_bg));
        float left =(getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / 2.0f + barOffset * 2;
        float top = getPaddingTop();
        float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        float height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        rightBgRect = new RectF(left,top,width,height);
    }

    /**
     * Shared defaults. Callers override colour, style or stroke after this call, so it must run
     * first.
     */
    private void setupPaint(Paint p) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(getResources().getColor(R.color.record_audio_waveform_line));
        p.setAntiAlias(true);
        p.setStrokeWidth(4.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    /**
     * Order matters: the wipe comes first, then the half backgrounds, then the indicator, so the
     * bars and the ring land on top. The indicator shows only when idle (4) or live (0), so it is
     * hidden behind the countdown ring.
     */
    private void drawContent(Canvas canvas) {

        drawGrid(canvas);

        measureSize(canvas);

        drawShadow(canvas);

        if (getIndex() == 4 || getIndex() == 0) {
            drawIndicator(canvas);
        }

        if (waveActive && getIndex() == 0) {
            drawBars(canvas);
            // Schedules the next frame, so while bars show the view redraws continuously and picks
            // up new samples without outside invalidation.
            postInvalidate();
        }

        if (waveActive && getIndex() > 0) {
            drawProgress(canvas);
        }
    }

    /**
     * The ring sits in a square of side bottom - top, centered on width / 2, with 25dp margins
     * below the title band and above the bottom. The arc starts at 3 o'clock and sweeps progress *
     * 3.6 degrees clockwise, for example 90 degrees at progress 25. It relies on the progressRect
     * made in startTimer.
     */
    private void drawProgress(Canvas canvas) {

        float space = DisplayUtil.dpToPxInt(25);
        float top = click_bottom + space;
        float bottom = height - space;
        float left = width/2f;
        float right = (bottom - top)/2 + width/2f;

        progressRect.set(left - (right-left),top,right,bottom);

        canvas.drawArc(progressRect,0,progress * 360/100,false,progressPaint);

        float xPos = width/2f;
        // Shifting by half of descent + ascent, which is negative, centers the digit's glyph box
        // on the ring center rather than its baseline.
        float yPos = (bottom + top)/2 - ((indexPaint.descent() + indexPaint.ascent()) / 2) ;

        canvas.drawText(String.valueOf(getIndex()),xPos,yPos,indexPaint);
    }

    private void measureSize(Canvas canvas) {
        width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    //绘制左右背景
    private void drawShadow(Canvas canvas) {
        if(leftBgPaint == null || leftBgRect == null){
            initLeftBg();
        }
        if(rightBgPaint == null || rightBgRect == null){
            initRightBg();
        }
        if(leftBgPaint != null && leftBgRect != null){
            canvas.drawRect(leftBgRect,leftBgPaint);
        }
        if(rightBgPaint != null && rightBgRect != null){
            canvas.drawRect(rightBgRect,rightBgPaint);
        }
    }

    private void drawBars(Canvas canvas) {
        drawLeftBars(canvas);
        drawRightBars(canvas);
    }

    /** draw grids for bars */
    private void drawGrid(Canvas canvas) {
        int w = getMeasuredWidth()-getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight()-getPaddingTop()-getPaddingBottom();
        width = w;
        height = h;
        // After resetWave, one pass paints a background-coloured line over every x column to wipe
        // the old bars. It then clears the flag, so later draws skip this step.
        if (gridReset) {
            for (int i = 0; i < width; i++) {
                canvas.drawLine(i, getPaddingTop(), i, h, gridPaint);
            }
            gridReset = false;
        }
    }

    /**
     * Walks leftward from the center, newest sample first, one bar per barStep (barOffset +
     * barWidth = 2 px). The loop stops at list index 4, so the four oldest samples are never
     * drawn, and nothing is drawn while there are fewer than five.
     */
    private void drawLeftBars(Canvas canvas){
        if (leftSamples.size() == 0) return;
        float left = (width ) / 2.0f;
        // Both values use the area below the title band and keep 4 * circleRadius clear at top and
        // bottom for the indicator circles. A sample of 1 fills the rest.
        float centerY = (height + click_bottom) / 2.0f;
        float maxHalfHeight = (height - click_bottom) / 2.0f - circleRadius * 4;
        // Rounds down to an even x, so 541 becomes 540.
        left = (left % 2 == 0 ? left : left - 1);
        // Keeps fewer than left / barStep samples, dropping the oldest first. With left at 540, at
        // most 269 remain, which reaches the left edge.
        trimLeftSamples(left);
        int sampleIndex = leftSamples.size();
        // newest samples are drawn next to the center, going left
        while (sampleIndex >= 5 && waveActive) {
            if(--sampleIndex < 0){
                return;
            }
            float halfHeight = leftSamples.get(sampleIndex) * maxHalfHeight;
            // Heights below 1 px become 1, so silence still shows as a 2 px line. Negative values
            // are left as they are.
            if (halfHeight >= 0 && halfHeight < 1) halfHeight = 1;
            float top = centerY - halfHeight;
            float bottom = centerY + halfHeight;
            float right = left - barOffset;
            left = right - barWidth;
            drawBar(canvas, barPaint, left, top, right, bottom);
        }
    }

    /**
     * Shares this object's monitor with addLeftSample. Trimming waits while gridReset is set.
     */
    private synchronized void trimLeftSamples(float maxSize) {
        while (!gridReset && leftSamples.size() >= maxSize / barStep) {
            leftSamples.remove(0);
        }
    }

    private synchronized void drawBar(Canvas canvas,Paint barPaint,float left,float top,float right,float bottom){
        if(barPaint == null || canvas == null){
            return;
        }
        canvas.drawRect(left,top,right,bottom,barPaint);
    }

    /**
     * Mirrors drawLeftBars, but bars start barOffset to the right of the center. With width 1080,
     * the first bar spans 541 to 542 and the next 543 to 544.
     */
    private void drawRightBars(Canvas canvas){
        if (rightSamples.size() == 0) return;
        float left = (width / 2.0f);
        float rightWidth = width - left;
        float centerY = (height + click_bottom) / 2.0f;
        float maxHalfHeight = (height - click_bottom) / 2.0f - circleRadius * 4;
        // The limit is the right half's width rounded down to an even number, then divided by
        // barStep.
        trimRightSamples(rightWidth % 2 == 0 ? rightWidth : rightWidth - 1);
        int sampleIndex = rightSamples.size();
        // newest samples are drawn next to the center, going right
        while (sampleIndex >= 5 && waveActive) {
            if(--sampleIndex < 0){
                return;
            }
            float halfHeight = rightSamples.get(sampleIndex) * maxHalfHeight;
            if (halfHeight >= 0 && halfHeight < 1) halfHeight = 1;
            float top = centerY - halfHeight;
            float bottom = centerY + halfHeight;
            float barLeft = left + barOffset;
            left = barWidth + barLeft;
            drawBar(canvas, barPaint, barLeft, top, left, bottom);
        }
    }

    private synchronized void trimRightSamples(float maxSize) {
        while (!gridReset && rightSamples.size() >= maxSize / barStep) {
            rightSamples.remove(0);
        }
    }

    /**
     * The vertical line runs from click_bottom + r to height - r. Circles of radius r sit at
     * click_bottom + 2r and height - 2r, so each circle's outer edge meets an end of the line.
     * Example: with r 12 and click_bottom 90, the line starts at 102 and the top circle is
     * centered at 114.
     */
    private void drawIndicator(Canvas canvas) {

        if (indicatorPaint == null) return;
        int indicatorCenter = width / 2;
        int centerHeight = height / 2;

        canvas.drawLine(indicatorCenter, circleRadius * 1 + click_bottom, indicatorCenter, height - circleRadius * 1, indicatorPaint);
        canvas.drawCircle(indicatorCenter, circleRadius * 2 + click_bottom, circleRadius, indicatorPaint);
        canvas.drawCircle(indicatorCenter, height - circleRadius * 2, circleRadius, indicatorPaint);

        if(getIndex() == 4){
            // Built on first use with the width and height at that moment, then reused. The dashes
            // are 8 px on and 5 px off.
            if (dashPaint == null) {
                dashPaint = new Paint();
                setupPaint(dashPaint);
                dashPaint.setStrokeWidth(3);
                dashPath = new Path();
                dashPath.moveTo(0, centerHeight);
                dashPath.lineTo(width, centerHeight);
                dashPaint.setStyle(Paint.Style.STROKE);

                dashEffect = new DashPathEffect(new float[]{8, 5, 8, 5}, 1);
                dashPaint.setPathEffect(dashEffect);
            }
            canvas.drawPath(dashPath, dashPaint);
        }
    }

    /**
     * Lazily built dash objects for the idle center line, created in drawIndicator.
     */
    PathEffect dashEffect;
    Path dashPath;
    Paint dashPaint;


    /**
     * Forwards to the superclass and keeps its own copy for drawing. It shares this object's
     * monitor with trimLeftSamples.
     */
    @Override
    public synchronized void addLeftSample(float sample) {
        super.addLeftSample(sample);
        leftSamples.add(sample);
    }

    @Override
    public synchronized void addRightSample(float sample) {
        super.addRightSample(sample);
        rightSamples.add(sample);
    }

    /**
     * Returns to idle: bars stop at once through waveActive, the next draw wipes the area, the
     * countdown is cancelled, and index 4 brings back the dashed line.
     */
    @Override
    public void resetWave() {
        super.resetWave();
        waveActive = false;
        gridReset = true;
        leftSamples.clear();
        rightSamples.clear();
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        setIndex(defaultIndex);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Always returns true, consuming every event so the view keeps receiving the gesture. Only UP
     * or CANCEL can fire a click, and only if that final point lies in the title hit box. DOWN and
     * MOVE just clear touchRelease.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchRelease = false;
                checkItemClick(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                touchRelease = false;
                checkItemClick(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchRelease = true;
                checkItemClick(motionEvent);
                break;
        }
        return true;
    }

    private void checkItemClick(MotionEvent motionEvent){
        if(touchRelease){
            if(itemClickListener == null){
                return;
            }

            // Inclusive bounds, in view coordinates.
            if(motionEvent.getX() >= click_left && motionEvent.getY() >= click_top &&
                    motionEvent.getX() <= click_right &&  motionEvent.getY() <= click_bottom){
                itemClickListener.onClick();
            }
        }
    }
}
