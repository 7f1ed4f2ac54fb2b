/*
 * Keeps finished strokes in a bitmap plus one live Path. Touch events grow the path, onDraw paints
 * the bitmap and then the path over it, and lifting the finger burns the path into the bitmap and
 * resets it. Nothing is drawn or taken from touch until setSize has made the bitmap, so the
 * bitmap's size, not the view's, bounds what is kept.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A signature pad: the finger draws black strokes on a white bitmap of the size given to
 * {@link #setSize}; {@link #getCachebBitmap()} returns that bitmap.
 */
public class PaintView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private OnMoveLisener lisener;
    private float lastX, lastY;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Creates the drawing bitmap, width x height px; the listener hears when drawing starts.
     */
    public void setSize(int width, int height, OnMoveLisener lisener) {
        this.lisener = lisener;
        // Replaces any earlier bitmap, so calling setSize again drops the strokes drawn so far.
        cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        // A new ARGB_8888 bitmap starts transparent; clear fills it white, so the returned
        // signature has a white background.
        clear();
    }

    /** Wipes the signature. */
    public void clear() {
        if (cacheCanvas != null) {
            cacheCanvas.drawColor(Color.WHITE);
            path.reset();
            invalidate();
        }
    }

    public Bitmap getCachebBitmap() {
        return cacheBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before setSize there is nowhere to keep strokes, so the event is refused and the rest of
        // that gesture is not sent here.
        if (cacheCanvas == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves with the previous point as control towards the midpoint of it and the
                // current point, which smooths the stroke: from (10,10) to (20,30) the segment
                // ends at (15,20). hideWords runs on every move event.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                if (lisener != null) {
                    lisener.hideWords();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                // The live path is copied into the bitmap and emptied, so each frame redraws only
                // the stroke in progress.
                cacheCanvas.drawPath(path, paint);
                path.reset();
                break;
        }
        // Kept after each event as the control point for the next move.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    public interface OnMoveLisener {
        /** Drawing has started: the "sign here" hint can go. */
        void hideWords();
    }
}
