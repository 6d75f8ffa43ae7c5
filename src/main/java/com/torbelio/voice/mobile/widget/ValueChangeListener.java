package com.torbelio.voice.mobile.widget;

/**
 * 数值变化监听
 */
public interface ValueChangeListener {

    /**
     * 变化中
     */
    void onValueChanged(int range, int rangeValue, float itemWidth);
}
