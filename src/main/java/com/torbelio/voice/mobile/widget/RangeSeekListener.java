package com.torbelio.voice.mobile.widget;

/**
 * RangeSeekBarView回调监听
 */
public interface RangeSeekListener {
    /**
     * RangeSeekBarView开始移动
     */
    void onRangeStart(RangeSeekBarView rangeSeekBarView, int index, float startXValue);

    /**
     * RangeSeekBarView移动
     */
    void onRangeMove(RangeSeekBarView rangeSeekBarView, int index, float startXValue);

    /**
     * RangeSeekBarView停止移动
     */
    void onRangeEnd(RangeSeekBarView rangeSeekBarView, int index, float startXValue);

    /**
     * RangeSeekBarView通用回调方法
     */
    void onRangeChanged(RangeSeekBarView rangeSeekBarView, int index, float startXValue);


}
