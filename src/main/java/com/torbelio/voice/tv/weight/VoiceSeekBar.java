/*
 * A SeekBar driven by the volume keys, one step per press and clamped to 0..max. D-pad left and
 * right are returned unhandled so focus can move away instead of changing the value.
 */
package com.torbelio.voice.tv.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

public class VoiceSeekBar extends SeekBar {

    public VoiceSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VoiceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceSeekBar(Context context) {
        super(context);
    }

    /**
     * 重写按键事件，用音量键调整进度，左右方向键不处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按音量加键
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            adjustProgress(true);
            return true;
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            adjustProgress(false);
            return true;
        } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode || KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            // Returning false without calling super skips SeekBar's default arrow-key stepping and
            // leaves these keys to focus navigation.
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 调整进度
     *
     * @param add true为加一，false为减一
     */
    private void adjustProgress(boolean add) {
        int progress = getProgress();
        if (add) {
            progress++;
        } else {
            progress--;
        }

        // Clamps to the bar's range. Example: at max 100, a volume-up press gives 101, which is
        // set back to 100.
        if (progress < 0) {
            progress = 0;
        }

        if (progress > getMax()) {
            progress = getMax();
        }

        setProgress(progress);
    }

}
