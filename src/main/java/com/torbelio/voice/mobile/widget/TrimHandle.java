/*
 * Holds the two draggable handles of a video trim range. loadHandles builds a left handle (index
 * 0) and a right handle (index 1), each with a decoded handle bitmap whose size is cached. Callers
 * then store each handle's on-screen position and offsets through the setters. They read the
 * handle size through getHandleWidth and getHandleHeight, which look only at the first handle.
 */
package com.torbelio.voice.mobile.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.torbelio.umic.R;

import java.util.List;
import java.util.Vector;

/**
 * Description:
 * 裁剪视频的把手
 */

public class TrimHandle {

    /**
     * LEFT or RIGHT; set only by loadHandles.
     */
    private int mIndex;
    private Bitmap mBitmap;

    //位置信息
    private float positionX;
    private float positionY;

    //图片的宽高
    private int bitmapWidth;
    private int bitmapHeight;

    //左右偏移
    private float leftOffset = 0;
    private float rightOffset = 0;
    //索引常量
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /**
     * Private, so handles come only from loadHandles.
     */
    private TrimHandle() {
    }

    public int getIndex() {
        return mIndex;
    }

    private void setIndex(int index) {
        mIndex = index;
    }

    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Width and height are cached here, so later size reads do not touch the bitmap.
     */
    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public static List<TrimHandle> loadHandles(Resources res) {

        // The loop always yields exactly two handles, LEFT first, in a synchronized Vector.
        List<TrimHandle> result = new Vector<>();
        for (int index = 0; index < 2; index++) {
            TrimHandle handle = new TrimHandle();
            handle.setIndex(index);

            if (index == LEFT) {
                handle.setBitmap(BitmapFactory.decodeResource(res, R.drawable.video_trim_handle));
            } else {
                handle.setBitmap(BitmapFactory.decodeResource(res, R.drawable.video_trim_handle));
            }

            result.add(handle);
        }

        return result;
    }

    /**
     * 获取图片资源的宽度
     */
    public static int getHandleWidth(List<TrimHandle> handles) {
        // Both handles decode the same drawable, so the first one's width stands for both; the
        // list must not be empty.
        return handles.get(0).getBitmapWidth();
    }

    /**
     * 获取图片资源的高度
     */
    public static int getHandleHeight(List<TrimHandle> handles) {
        return handles.get(0).getBitmapHeight();
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    private int getBitmapHeight() {
        return bitmapHeight;
    }
}
