package com.qk365.qkpay.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The gesture password pad: holds a {@link GestureDrawline} and is placed into its container with
 * {@link #setParentView(ViewGroup)}.
 */
public class GestureContentView extends FrameLayout {
    private final GestureDrawline drawline;

    /**
     * @param isVerify true checks the drawing against passWord; false hands each drawn code on
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        drawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(drawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Clears the drawing after delayTime ms (e.g. 1300 ms to let a wrong drawing show in red).
     */
    public void clearDrawlineState(long delayTime) {
        drawline.clearDrawlineState(delayTime);
    }
}
