/*
 * Turns drawings from a GestureContentView callback into a two-step setup. A drawing shorter than
 * four points is rejected with a red tip. The first valid drawing is stored in firstPattern and
 * shown on the LockIndicator, and the next valid drawing is compared with it. The firstInput flag
 * drives the two steps: the reset text sets it back to true and empties the indicator. The home
 * text posts a message to a main-looper Handler that finishes the host activity.
 */
package com.qk365.qkpay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qk.applibrary.fragment.BaseFragment;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.Md5Utils;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.widget.GestureContentView;
import com.qk365.qkpay.widget.GestureDrawline;
import com.qk365.qkpay.widget.LockIndicator;

/**
 * Two-step gesture setup: the first accepted drawing is kept and shown on the indicator, and the
 * next drawing must match it. A match is saved, as its MD5, for VerifyGesturePasswordActivity.
 */
@SuppressLint("ValidFragment")
public class SettingGesturePasswordFragment extends BaseFragment {
	private TextView resetPasswordText;
	private LockIndicator lockIndicator;
	private TextView tipText;
	private FrameLayout gestureContainer;
	private GestureContentView gestureContentView;
	private TextView homeText;
	/**
	 * True until the first valid drawing is handled. Each valid drawing then sets it false, and
	 * only the reset click sets it true again.
	 */
	private boolean firstInput = true;
	private Context context;
	private String firstPattern = null;
	private String confirmPattern = null;
	private int errorCount = 0;
	/**
	 * The message content is ignored: any message posted here finishes the host activity on the
	 * main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), msg -> {
		getActivity().finish();
		return true;
	});

	private View.OnClickListener reptLsnr = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Reset returns to step one and empties the indicator. firstPattern keeps its old
			// value until the next valid drawing overwrites it.
			firstInput = true;
			setLockPath("");
			tipText.setText(context.getString(R.string.set_gesture_pattern));
		}
	};

	private View.OnClickListener otherLsnr = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Sends message 1 to the handler, which closes the host screen.
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(1));
			}
		}
	};

	private void doNothing() {
	}

	@Override
	public void initView(View view) {
		resetPasswordText = (TextView) view.findViewById(R.id.reset_gesture_password_tv);
		lockIndicator = (LockIndicator) view.findViewById(R.id.lock_indicator);
		tipText = (TextView) view.findViewById(R.id.gesture_tip_tv);
		gestureContainer = (FrameLayout) view.findViewById(R.id.gesture_container);
		homeText = (TextView) view.findViewById(R.id.home_tv);
		gestureContentView = new GestureContentView(getActivity(), false, "", new GestureDrawline.GestureCallBack() {

			@Override
			public void onGestureCodeInput(String inputCode) {
				// A drawing under four characters returns before firstInput changes, so the user
				// stays on the current step.
				if (inputCode == null || inputCode.length() < 4) {
					tipText.setText(Html.fromHtml("<font color='#c70c1e'>\u6700\u5c11\u94fe\u63a54\u4e2a\u70b9, \u8bf7\u91cd\u65b0\u8f93\u5165</font>"));
					gestureContentView.clearDrawlineState(0L);
					return;
				}
				if (firstInput) {
					firstPattern = inputCode;
					setLockPath(inputCode);
					gestureContentView.clearDrawlineState(0L);
					// Reset becomes usable only once a first pattern exists; initData starts it as
					// not clickable.
					resetPasswordText.setClickable(true);
					resetPasswordText.setText(getString(R.string.reset_gesture_code));
				} else {
					if (inputCode.equals(firstPattern)) {
						PrefsStore.putString("USER_INFO", context, "gesture_password", Md5Utils.md5(inputCode));
						CommonUtil.showToast(context, "\u8bbe\u7f6e\u6210\u529f");
						gestureContentView.clearDrawlineState(0L);
					} else {
						// On a mismatch the tip shakes and clearDrawlineState gets 1300 instead of
						// the 0 used elsewhere.
						tipText.setText(Html.fromHtml("<font color='#c70c1e'>" + "\u4e0e\u4e0a\u4e00\u6b21\u7ed8\u5236\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u7ed8\u5236" + "</font>"));
						// 左右移动动画
						Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
						tipText.startAnimation(shakeAnimation);
						gestureContentView.clearDrawlineState(1300L);
					}
				}
				// Reached after both first and later drawings, so after a mismatch each new
				// drawing is still checked against the same firstPattern.
				firstInput = false;
			}

			@Override
			public void checkedSuccess() {

			}

			@Override
			public void checkedFail() {

			}
		});
		gestureContentView.setParentView(gestureContainer);

	}

	@Override
	public void initData() {
		context = getActivity();
		// The screen starts with an empty indicator, and reset stays disabled until a first valid
		// drawing.
		resetPasswordText.setClickable(false);
		setLockPath("");
		doNothing();
	}

	@Override
	public void setListeners() {
		resetPasswordText.setOnClickListener(reptLsnr);
		homeText.setOnClickListener(otherLsnr);
	}

	@Override
	public int getLayoutId() {
		return R.layout.setting_gesture_password;
	}

	private void setLockPath(String path) {
		lockIndicator.setPath(path);
	}
}
