/*
 * Builds a title bar entirely in code: a white arrow drawn from a path on the left, a single-line
 * centred title, and a hidden text button on the right. Taps on the arrow and on the button both
 * go to one ButtonClickListener, which is looked up at click time, so it can be set or replaced
 * after construction; the getters hand out the child views so callers can show the button or hide
 * the arrow.
 */
package com.qk.applibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.applibrary.listener.ButtonClickListener;

/**
 * 标题栏：左边返回图标，中间标题，右边按钮（默认隐藏）。
 */
public class TopbarView extends RelativeLayout {

	private final ImageView backIv;
	private final TextView titleTv;
	private final Button rightBt;
	private ButtonClickListener listener;

	public TopbarView(Context context) {
		this(context, null);
	}

	public TopbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 48dp is both the bar's minimum height and the side of the square back icon; at density
		// 2.0 it is 96px.
		int size = dp(48);
		setMinimumHeight(size);
		// A background from the XML attributes, applied by the super constructor, is kept; only a
		// bar without one gets the default blue.
		if (getBackground() == null) {
			setBackgroundColor(Color.parseColor("#2b86e3"));
		}

		backIv = new ImageView(context);
		// The arrow is drawn in a 24x24 unit space that PathShape scales to the drawable's bounds;
		// with a 24dp intrinsic size and CENTER scaling it shows at 24dp inside the 48dp square.
		Path arrow = new Path();
		arrow.moveTo(16, 4);
		arrow.lineTo(6, 12);
		arrow.lineTo(16, 20);
		arrow.close();
		ShapeDrawable arrowDrawable = new ShapeDrawable(new PathShape(arrow, 24, 24));
		arrowDrawable.getPaint().setColor(Color.WHITE);
		arrowDrawable.setIntrinsicWidth(dp(24));
		arrowDrawable.setIntrinsicHeight(dp(24));
		backIv.setImageDrawable(arrowDrawable);
		backIv.setScaleType(ImageView.ScaleType.CENTER);
		LayoutParams backParams = new LayoutParams(size, size);
		backParams.addRule(ALIGN_PARENT_LEFT);
		backParams.addRule(CENTER_VERTICAL);
		addView(backIv, backParams);

		titleTv = new TextView(context);
		titleTv.setTextColor(Color.WHITE);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTv.setSingleLine(true);
		titleTv.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		// Equal side margins of one icon width keep the centred title clear of the back icon, and
		// a long title ends with an ellipsis.
		titleParams.leftMargin = size;
		titleParams.rightMargin = size;
		addView(titleTv, titleParams);

		rightBt = new Button(context);
		rightBt.setBackgroundColor(Color.TRANSPARENT);
		rightBt.setTextColor(Color.WHITE);
		rightBt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Starts GONE; callers reveal it and set its text through getTopbarRightBt.
		rightBt.setVisibility(GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		addView(rightBt, rightParams);

		backIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.leftButtonClick();
				}
			}
		});
		rightBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rightButtonClick();
				}
			}
		});
	}

	/**
	 * The cast drops fractions: 15dp at density 1.5 gives 22.5, stored as 22.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setTopbarTitle(String title) {
		titleTv.setText(title);
	}

	public void setTopBarClickListener(ButtonClickListener listener) {
		this.listener = listener;
	}

	public Button getTopbarRightBt() {
		return rightBt;
	}

	public ImageView getTopbarBackIv() {
		return backIv;
	}

	public RelativeLayout getTopbarRl() {
		return this;
	}
}
