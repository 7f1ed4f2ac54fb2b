/*
 * Draws an on/off switch as a rounded track with a white knob at the left or right end, and turns
 * touches into state changes. ACTION_DOWN records the x position and stops the parent from taking
 * the gesture. ACTION_UP compares how far the finger moved with the system touch slop: a short
 * move is a tap that toggles through performClick, and a longer move sets the switch to the side
 * moved towards. Both paths go through change(), which tells the listener only when the state
 * really flips, while setState only redraws.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * An on/off switch. A tap toggles it, a slide sets it to the side slid to; a change made by the
 * user is reported to the {@link SlideListener}, one made by {@link #setState(boolean)} is not.
 */
public class SlideSwitch extends View {
    private static final int COLOR_ON = 0xFF1E88E5;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * System touch slop in pixels; a finger that moves no further than this between down and up
     * counts as a tap.
     */
    private final int touchSlop;
    private SlideListener listener;
    private boolean open;
    /**
     * X of the last ACTION_DOWN, read again at ACTION_UP to get the distance moved.
     */
    private float downX;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** Shows the given state without telling the listener. */
    public void setState(boolean open) {
        this.open = open;
        // Without invalidate the new state would not be shown until something else caused a
        // redraw.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Preferred size is 52 x 30 dp, for example 104 x 60 px at density 2; resolveSize lets an
        // EXACTLY spec replace it and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize((int) (52 * density), widthSpec), resolveSize((int) (30 * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is half the height, so both ends of the track are semicircles and the
        // knob fits one end.
        float h = getHeight(), w = getWidth(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(open ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob is centred on either end cap and is drawn smaller than the cap to leave a
        // margin, e.g. h = 60 gives r = 30 and a knob radius of 26.
        canvas.drawCircle(open ? w - r : r, r, r - h / 15, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // This keeps a scrolling parent from stealing the gesture, so the ACTION_UP still
                // reaches this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // With a slop of 16 px, dx = 10 is a tap and toggles the switch; dx = -40 is a
                // slide that sets it to off.
                if (Math.abs(dx) <= touchSlop) {
                    performClick();
                } else {
                    change(dx > 0);
                }
                break;
        }
        // True is returned for every event, including DOWN, so the rest of the gesture keeps being
        // delivered here.
        return true;
    }

    /** A tap toggles the switch. */
    @Override
    public boolean performClick() {
        change(!open);
        // super.performClick runs any OnClickListener set on the view and sends the click
        // accessibility event.
        return super.performClick();
    }

    private void change(boolean newState) {
        // A slide towards the side the switch is already on does nothing, and the listener is not
        // called.
        if (newState == open) {
            return;
        }
        setState(newState);
        if (listener != null) {
            if (newState) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    public interface SlideListener {
        void open();

        void close();
    }
}
