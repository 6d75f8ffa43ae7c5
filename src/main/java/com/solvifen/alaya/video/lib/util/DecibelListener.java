/*
 * Callback pair through which the recorder view reports left and right peak levels.
 */
package com.solvifen.alaya.video.lib.util;

/**
 * 分贝数据回调
 */
public interface DecibelListener {
    void onLeftLevel(int level);
    void onRightLevel(int level);
}
