package com.qk365.qkpay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.qk.applibrary.util.Md5Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The nine points of a gesture password and the lines the finger draws between them. Points are
 * numbered 1 to 9 row by row, so a drawing gives a code such as "1235789". When the finger lifts,
 * the drawing stays on screen and input is locked until {@link #clearDrawlineState(long)}.
 */
public class GestureDrawline extends View {
    static final int COLOR_NORMAL = 0xFFBBBBBB;
    static final int COLOR_SELECTED = 0xFF1E88E5;
    static final int COLOR_ERROR = 0xFFC70C1E;

    private final boolean verify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final float[] cx = new float[9];
    private final float[] cy = new float[9];
    private float radius;
    private final List<Integer> path = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float fingerX, fingerY;
    private boolean drawing, locked, error;

    /**
     * @param verify true: the drawing's MD5 is checked against passWord (checkedSuccess / checkedFail);
     *               false: the drawn code goes to onGestureCodeInput
     */
    GestureDrawline(Context context, boolean verify, String passWord, GestureCallBack callBack) {
        super(context);
        this.verify = verify;
        this.passWord = passWord;
        this.callBack = callBack;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);
        if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, width);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float side = Math.min(w, h);
        float cell = side / 3;
        for (int i = 0; i < 9; i++) {
            cx[i] = (w - side) / 2 + cell * (i % 3 + 0.5f);
            cy[i] = (h - side) / 2 + cell * (i / 3 + 0.5f);
        }
        radius = cell * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return true;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                error = false;
                drawing = true;
                hit();
                break;
            case MotionEvent.ACTION_MOVE:
                hit();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                if (!path.isEmpty()) {
                    locked = true;
                    finish();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void hit() {
        for (int i = 0; i < 9; i++) {
            float dx = fingerX - cx[i], dy = fingerY - cy[i];
            if (!path.contains(i) && dx * dx + dy * dy <= radius * radius) {
                path.add(i);
            }
        }
    }

    private void finish() {
        StringBuilder code = new StringBuilder();
        for (int i : path) {
            code.append(i + 1);
        }
        if (!verify) {
            callBack.onGestureCodeInput(code.toString());
        } else if (Md5Utils.md5(code.toString()).equals(passWord)) {
            callBack.checkedSuccess();
        } else {
            error = true;
            callBack.checkedFail();
        }
    }

    /**
     * After delayTime ms, removes the drawing and accepts input again.
     */
    public void clearDrawlineState(long delayTime) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                path.clear();
                error = false;
                locked = false;
                invalidate();
            }
        }, delayTime);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? COLOR_ERROR : COLOR_SELECTED;
        paint.setColor(color);
        paint.setStrokeWidth(radius * 0.12f);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx[path.get(i - 1)], cy[path.get(i - 1)], cx[path.get(i)], cy[path.get(i)], paint);
        }
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(cx[last], cy[last], fingerX, fingerY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = path.contains(i);
            paint.setColor(selected ? color : COLOR_NORMAL);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx[i], cy[i], radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx[i], cy[i], radius * 0.35f, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
    }

    public interface GestureCallBack {
        /** Setting mode: the code that was drawn. */
        void onGestureCodeInput(String inputCode);

        /** Verify mode: the drawing matched. */
        void checkedSuccess();

        /** Verify mode: the drawing did not match. */
        void checkedFail();
    }
}
