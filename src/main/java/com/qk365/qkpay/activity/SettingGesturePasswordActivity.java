/*
 * Supplies its base class with only the layout to show; the screen's content all comes from that
 * layout.
 */
package com.qk365.qkpay.activity;

import com.qk.applibrary.activity.QkActivity;
import com.qk365.qkpay.R;

/**
 *
 * 手势密码设置页面：只显示 SettingGesturePasswordFragment
 */
public class SettingGesturePasswordActivity extends QkActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_setting_gesture_password;
	}
}
