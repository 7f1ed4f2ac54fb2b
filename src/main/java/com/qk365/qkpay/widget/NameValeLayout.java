/*
 * Builds a horizontal row of two TextViews in code: a name label read once from the layout
 * attribute, and a value label that takes the rest of the width and is left for the screen to
 * fill.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk365.qkpay.R;

/**
 * One "name: value" row. The name comes from the layout attribute app:w_name; the screen fills the
 * value through {@link #getValue()}.
 */
public class NameValeLayout extends LinearLayout {
    private final TextView valueText;

    public NameValeLayout(Context context) {
        this(context, null);
    }

    public NameValeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        // When built from code the attribute set is null and no name is found; the TypedArray is
        // recycled as soon as its one string is read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.w_NameValeLayout);
        String name = a.getString(R.styleable.w_NameValeLayout_w_name);
        a.recycle();

        TextView nameText = new TextView(context);
        nameText.setText(name);
        nameText.setTextColor(getResources().getColor(R.color.w_text_light));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // A minimum label width makes the values of stacked rows start at the same x when the
        // names are short.
        nameText.setMinWidth((int) (96 * getResources().getDisplayMetrics().density));
        addView(nameText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        valueText = new TextView(context);
        valueText.setTextColor(getResources().getColor(R.color.w_text));
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 gives the value all the space left after the name.
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public TextView getValue() {
        return valueText;
    }
}
