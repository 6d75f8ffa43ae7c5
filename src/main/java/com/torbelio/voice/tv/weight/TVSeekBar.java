/*
 * A seek bar for remote and touch use. It limits each progress change to 3 steps from the last
 * accepted value and reports long presses. Pressing down starts a background thread that bumps the
 * shared static pressTicks every 400 ms and posts it to whatever messageHandler is current. On
 * touch down that handler fires the long-click at the third tick. Each progress change swaps in a
 * handler that fires it only if the progress held still across ticks. pressTicks and
 * lastSeekProgress are static, so all instances share them.
 */
package com.torbelio.voice.tv.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

/**
 * TV - 进度条
 */

public class TVSeekBar extends SeekBar implements View.OnTouchListener {

    /**
     * Counts 400 ms ticks of the current press. It is reset on touch down and by the
     * progress-change handler.
     */
    public static int pressTicks = 0;
    /**
     * Progress recorded by a progress-change handler at tick 1, compared at the later ticks.
     */
    public static int lastSeekProgress = 0;
    /**
     * 是否点击状态
     */
    private boolean pressed = false;
    private Thread pressThread;
    public int index = 0;
    /**
     * Last accepted progress. It starts at 0 and is the value callbacks receive.
     */
    private int currentProgress;
    /**
     * Replaced on touch down and on every progress change. The press thread sends each tick to
     * whichever handler is current at that moment.
     */
    private Handler messageHandler;
    private Runnable pressRunnable;
    /**
     * Handlers clear pressed after calling it, which ends the press thread's loop.
     */
    private LongClickCallback longClickCallback;

    private ChangeCallback changeCallback;

    public void setLongClickCallBack(LongClickCallback longClickCallBack) {
        this.longClickCallback = longClickCallBack;
    }

    public void setChangeCallBack(ChangeCallback changeCallback) {
        this.changeCallback = changeCallback;
    }

    public TVSeekBar(Context context) {
        this(context, null);
    }

    public TVSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // onTouch returns false, so SeekBar's own touch dragging still runs after this listener.
        setOnTouchListener(this);

        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeCallback != null) {
                    changeCallback.onStopTracking(TVSeekBar.this);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Snaps back to the last accepted value, so a touch far from the thumb does not
                // make it jump there.
                seekBar.setProgress(currentProgress);
                if (changeCallback != null) {
                    changeCallback.onStartTracking(TVSeekBar.this);
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // 每次最多变化3，超出则恢复原进度
                if (progress <= currentProgress + 3 && progress >= currentProgress - 3) {
                    seekBar.setProgress(progress);
                    currentProgress = progress;
                } else {
                    seekBar.setProgress(currentProgress);
                }

                if (changeCallback != null) {
                    changeCallback.onProgressChanged(TVSeekBar.this, currentProgress, fromUser);
                }

                // The new handler captures the progress at this moment, so the following ticks
                // test whether the bar has stayed at that value.
                messageHandler = createMessageHandler(1, TVSeekBar.this, currentProgress);
            }
        });

        pressRunnable = new Runnable() {

            @Override
            public void run() {
                // The loop body always runs once. Each pass bumps the counter, sleeps 400 ms, then
                // sends it, so tick 3 arrives about 1.2 s after touch down. The tick already in
                // flight is still sent after release.
                do {
                    pressTicks++;
                    try {
                        Thread.sleep(400);
                        Message msg = messageHandler.obtainMessage();
                        msg.arg1 = pressTicks;
                        msg.sendToTarget();
                    } catch (InterruptedException e) {
                        // An interrupt is only logged. The loop goes on while pressed is true.
                        e.printStackTrace();
                    }
                } while (pressed);
            }
        };

    }

    /**
     * messageType 0 is the touch-down handler and 1 the progress-change handler. Created on the UI
     * thread, the handler runs callbacks there even though ticks come from the press thread.
     */
    public Handler createMessageHandler(final int messageType, final View view, final int progress) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (messageType) {
                    case 0:
                        // The third tick of an unbroken press counts as a long click.
                        if (msg.arg1 == 3 && longClickCallback != null) {
                            longClickCallback.onLongClick(TVSeekBar.this);
                            pressed = false;
                        }
                        break;

                    case 1:
                        // Example: the bar moves to 12, so this handler holds 12. Tick 1 records
                        // 12, tick 2 matches, and tick 3 fires the long click. If the bar moves
                        // after tick 1, the next handler sees a stale lastSeekProgress at tick 2
                        // and resets the count to 0, so the following tick records afresh.
                        if (msg.arg1 == 1) {
                            lastSeekProgress = progress;
                        }
                        if (msg.arg1 == 2 && lastSeekProgress != progress) {
                            pressTicks = 0;
                        }
                        if (msg.arg1 == 3) {
                            // Tick 3 always restarts the count, so a press still held can fire
                            // again three ticks later.
                            pressTicks = 0;
                            if (lastSeekProgress == progress && longClickCallback != null) {
                                longClickCallback.onLongClick(TVSeekBar.this);
                                pressed = false;
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                event.getX();
                event.getY();
                // pressed is set before the thread starts so its do-while loop keeps running.
                pressed = true;
                pressThread = new Thread(pressRunnable);
                pressThread.start();
                pressTicks = 0;
                messageHandler = createMessageHandler(0, view, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
        }
        // Not consuming the event lets SeekBar handle the same touch.
        return false;
    }

    public interface LongClickCallback {
        /**
         * The boolean result is ignored by this class.
         */
        boolean onLongClick(TVSeekBar v);
    }

    public interface ChangeCallback {
        /**
         * progress is the accepted value after the ±3 limit, not the raw reported one.
         */
        void onProgressChanged(TVSeekBar tvSeekBar, int progress, boolean fromUser);

        void onStopTracking(TVSeekBar tvSeekBar);

        void onStartTracking(TVSeekBar tvSeekBar);
    }
}
