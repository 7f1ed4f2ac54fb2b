/*
 * Draws a fixed 3x3 grid of dots, filling those whose digit appears in the path string and
 * outlining the rest; the order of digits in the path and any repeats do not change the picture.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 preview of a gesture code: the points of the code set by {@link #setPath(String)}
 * (digits 1 to 9) are filled.
 */
public class LockIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        // Null is stored as empty, so onDraw can call indexOf without a check and shows all nine
        // dots outlined.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Asks for a 40dp square; resolveSize lets an exact or smaller size from the parent win.
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells are square, sized by the shorter side, and the grid is centred: on a 120x90 view
        // cell is 30, left is 15 and top is 0.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float left = (getWidth() - cell * 3) / 2, top = (getHeight() - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            // Dot i stands for digit i+1, at column i%3 and row i/3, so digit 5 is the centre dot.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setColor(on ? GestureDrawline.COLOR_SELECTED : GestureDrawline.COLOR_NORMAL);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), cell * 0.3f, paint);
        }
    }
}
