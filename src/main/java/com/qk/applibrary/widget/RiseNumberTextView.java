/*
 * TextView that counts from zero up to a number over a set time, showing two decimals after an
 * optional prefix.
 */
package com.qk.applibrary.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字从 0 涨到给定值的 TextView（两位小数，前面可加文字）。
 */
public class RiseNumberTextView extends TextView {

	private double number;
	private long duration = 1000;
	private String renminbi = "";

	public RiseNumberTextView(Context context) {
		super(context);
	}

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Chainable, like setDuration. The number is read on every frame, so it is best set before
	 * start().
	 */
	public RiseNumberTextView withNumber(double number) {
		this.number = number;
		return this;
	}

	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	/** 设置开头的文字 */
	public void setRenminbi(String renminbi) {
		this.renminbi = renminbi == null ? "" : renminbi;
	}

	public void start() {
		// Animates a fraction from 0 to 1. The duration is read here, so later setDuration calls
		// only affect the next start().
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame shows the number times the fraction, rounded HALF_UP. For example,
				// 100 at fraction 0.5 shows 50.00, and the last frame, at fraction 1, shows the
				// full value.
				BigDecimal value = BigDecimal.valueOf(number).multiply(BigDecimal.valueOf(animation.getAnimatedFraction()));
				setText(renminbi + value.setScale(2, RoundingMode.HALF_UP).toPlainString());
			}
		});
		animator.start();
	}
}
