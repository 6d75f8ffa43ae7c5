/*
 * Gives an ImageView rounded corners. It draws the normal view into an offscreen bitmap, erases
 * the four corner regions that lie outside quarter-ellipse arcs, and copies the bitmap to the real
 * canvas. The radii start at 5 dp, converted to pixels once at construction. Each corner path
 * reads them together with the current width and height.
 */
package com.torbelio.voice.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView自定义圆角
 */
public class RoundCornerImageView extends ImageView {
    /*圆角的x、y半径*/
    private int cornerRadiusX = 5;
    private int cornerRadiusY = 5;

    private Paint paint;
    private Paint bitmapPaint;

    public RoundCornerImageView(Context context) {
        super(context);
        initCorners(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCorners(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCorners(context, attrs);
    }

    /**
     * Takes the radius in raw pixels, unlike the default, which is scaled by density. It requests
     * no redraw, so the new radius appears on the next draw.
     */
    public void setRound(int round){
        cornerRadiusX = round;
        cornerRadiusY = round;
    }

    private void initCorners(Context context, AttributeSet attrs) {

        float density = context.getResources().getDisplayMetrics().density;
        // On a screen of density 2 the 5 dp default becomes 10 px. The cast truncates, so density
        // 1.5 gives 7 rather than 7.5.
        cornerRadiusX = (int) (density * cornerRadiusX);
        cornerRadiusY = (int) (density * cornerRadiusY);

        paint = new Paint();
        // A fully transparent source under SRC_OUT leaves zero alpha wherever the path covers, so
        // the corners are cut out rather than painted.
        paint.setColor(0x0000000);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        bitmapPaint = new Paint();
        // A plain paint for copying the finished bitmap, so the clearing mode never touches the
        // real canvas.
        bitmapPaint.setXfermode(null);
    }

    @Override
    public void draw(Canvas canvas) {
        // A new ARGB bitmap each frame keeps the alpha channel that the erasing needs.
        // Bitmap.createBitmap throws if the view is 0 wide or 0 high.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(bitmap);
        // Background, image and foreground are all painted into the bitmap first, so the corners
        // are removed from everything the view draws.
        super.draw(bitmapCanvas);

        drawTopLeftCorner(bitmapCanvas);
        drawTopRightCorner(bitmapCanvas);
        drawBottomLeftCorner(bitmapCanvas);
        drawBottomRightCorner(bitmapCanvas);

        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        // Recycled right after copying, since the next frame allocates a fresh bitmap.
        bitmap.recycle();
    }

    /**
     * Encloses the area between the corner and the arc. It goes from (0, ry) to (0, 0), along to
     * (rx, 0), then counter-clockwise around the ellipse back to (0, ry).
     */
    private void drawTopLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, cornerRadiusY);
        path.lineTo(0, 0);
        path.lineTo(cornerRadiusX, 0);
        path.arcTo(new RectF(0, 0, cornerRadiusX * 2, cornerRadiusY * 2),
                -90, -90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Same shape at the bottom left. The arc runs clockwise from the ellipse's bottom point at 90
     * degrees to its left point at 180.
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, getHeight() - cornerRadiusY);
        path.lineTo(0, getHeight());
        path.lineTo(cornerRadiusX, getHeight());
        path.arcTo(new RectF(0, getHeight() - cornerRadiusY * 2, 0
                + cornerRadiusX * 2, getHeight()), 90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * The arc starts at the ellipse's right point (0 degrees), where the path already is, and
     * sweeps clockwise to its bottom point, back at the start.
     */
    private void drawBottomRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth() - cornerRadiusX, getHeight());
        path.lineTo(getWidth(), getHeight());
        path.lineTo(getWidth(), getHeight() - cornerRadiusY);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, getHeight()
                - cornerRadiusY * 2, getWidth(), getHeight()), 0, 90);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * The arc sweeps clockwise from the top point (-90 degrees) to the right point, which closes
     * onto the path's start at (width, ry).
     */
    private void drawTopRightCorner(Canvas canvas) {
        Path path = new Path();
        path.moveTo(getWidth(), cornerRadiusY);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() - cornerRadiusX, 0);
        path.arcTo(new RectF(getWidth() - cornerRadiusX * 2, 0, getWidth(), 0
                + cornerRadiusY * 2), -90, 90);
        path.close();
        canvas.drawPath(path, paint);
    }
}
