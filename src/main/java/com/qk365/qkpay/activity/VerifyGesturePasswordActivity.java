/*
 * Checks a drawn gesture against the gesture password stored in USER_INFO preferences; the drawing
 * view is placed inside gestureContainer. On a match the drawing is cleared at once, a toast is
 * shown and the page finishes. On a mismatch the drawing stays for 1300 ms before clearing, and a
 * red error text appears and shakes.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.widget.GestureContentView;
import com.qk365.qkpay.widget.GestureDrawline;

/**
 *
 * 手势密码校验页面
 */
public class VerifyGesturePasswordActivity extends QkActivity {
	private Context context;
	private GestureContentView gestureContentView;
	private FrameLayout gestureContainer;
	private TextView tipTv;
	
	@Override
	public void initViews() {
		tipTv = (TextView) findViewById(R.id.gesture_tip_tv);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		// The stored password is read once, when the views are built, and passed in as a String,
		// so a later change is not seen by this view.
		gestureContentView = new GestureContentView(this, true, PrefsStore.getString2("USER_INFO", this, "gesture_password"), new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {}
			@Override
			public void checkedSuccess() {
				gestureContentView.clearDrawlineState(0L);
				CommonUtil.showToast(context, " 密码正确");
				 finish();
			}
			@Override
			public void checkedFail() {
				gestureContentView.clearDrawlineState(1300L);
				tipTv.setVisibility(View.VISIBLE);
				tipTv.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
				Animation shakeAnimation = AnimationUtils.loadAnimation(VerifyGesturePasswordActivity.this, R.anim.shake);
				tipTv.startAnimation(shakeAnimation);
			}

		});
		gestureContentView.setParentView(gestureContainer);
	}

	@Override
	public int getLayoutId() {
		return R.layout.verify_gesture_password;
	}

	@Override
	public void initData() {
		context = this;
		
	}
}
