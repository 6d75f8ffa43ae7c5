package com.solvifen.alaya.video.lib.nativeport;

/**
 * Stand-in for the camera and the native GL filter renderer. No camera can be had here, so it
 * gives plain frames: one colour for the open side, tinted by the filter config in use.
 */
public class CameraRenderer {
    private volatile boolean opened;
    private volatile boolean front = true;
    private volatile String filterConfig = "";
    private volatile float[] clearColor = {0, 0, 0, 1};

    public boolean open(boolean front) {
        this.front = front;
        opened = true;
        return true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isFront() {
        return front;
    }

    public void setFilter(String config) {
        filterConfig = config == null ? "" : config;
    }

    public void setClearColor(float r, float g, float b, float a) {
        clearColor = new float[]{r, g, b, a};
    }

    public float[] getClearColor() {
        return clearColor;
    }

    /** The frame colour as r, g, b in 0..255: the clear colour while closed. */
    public int[] frameColor() {
        if (!opened) {
            float[] c = clearColor;
            return new int[]{(int) (c[0] * 255), (int) (c[1] * 255), (int) (c[2] * 255)};
        }
        int base = front ? 120 : 90;
        int tint = filterConfig.hashCode();
        return new int[]{base + (tint & 63), base + ((tint >> 6) & 63), base + ((tint >> 12) & 63)};
    }

    /** Renders one plain frame of width x height as planar YUV 4:2:0. */
    public void renderFrame(byte[] yuv, int width, int height) {
        int[] c = frameColor();
        int y = (66 * c[0] + 129 * c[1] + 25 * c[2] + 128 >> 8) + 16;
        int u = (-38 * c[0] - 74 * c[1] + 112 * c[2] + 128 >> 8) + 128;
        int v = (112 * c[0] - 94 * c[1] - 18 * c[2] + 128 >> 8) + 128;
        int luma = width * height;
        int chroma = luma / 4;
        java.util.Arrays.fill(yuv, 0, luma, (byte) y);
        java.util.Arrays.fill(yuv, luma, luma + chroma, (byte) u);
        java.util.Arrays.fill(yuv, luma + chroma, luma + 2 * chroma, (byte) v);
    }
}
