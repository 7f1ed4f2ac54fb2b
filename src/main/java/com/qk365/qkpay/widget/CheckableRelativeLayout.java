/*
 * Makes a RelativeLayout Checkable so a ListView can set its checked state. The state lives in one
 * field, is published as state_checked in this view's drawable state so selector drawables react,
 * and is passed to an optional listener.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that a ListView in single choice mode checks and unchecks; each change of state is
 * reported to the {@link OnCheckChangedListener}.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * The single extra state merged in while the row is checked.
     */
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckChangedListener listener;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged value returns early, so the listener hears only real changes even when the
        // ListView sets the same state again.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        // Makes the view rebuild its drawable state through onCreateDrawableState below.
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }

    public interface OnCheckChangedListener {
        void onCheckChanged(CheckableRelativeLayout layout, boolean checked);
    }
}
