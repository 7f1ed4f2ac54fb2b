/*
 * Shows a placeholder screen whose top-bar title comes from the "title" extra; either top-bar
 * button closes it.
 */
package com.qk365.qkpay.activity;

import android.view.View;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class ComingSoonActivity extends QkActivity implements View.OnClickListener {
	private TopbarView topbar;
	private String title = "";

	@Override
	public void initViews() {
		topbar = (TopbarView) this.findViewById(R.id.tbv_top);
	}

	@Override
	public void initData() {
		try {
			// When the extra is absent, getStringExtra returns null, so the "" default is replaced
			// by null before it reaches setTopbarTitle.
			title = this.getIntent().getStringExtra("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		topbar.setTopbarTitle(title);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_coming_soon;
	}

	@Override
	public void addListeners() {
		topbar.setTopBarClickListener(new ButtonClickListener() {

			@Override
			public void rightButtonClick() {
				ComingSoonActivity.this.finish();
			}

			@Override
			public void leftButtonClick() {
				ComingSoonActivity.this.finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

}
