/*
 * Base for support-library screens. It builds the layout and runs the setup hooks in onCreate,
 * keeps a static pointer to the screen in front, listens for logout only while resumed, and owns
 * one reusable progress dialog.
 */
package com.qk.applibrary.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 界面基类：setContentView(getLayoutId()) 后依次调用 initViews、initData、addListeners。
 */
public abstract class QKFragmentActivity extends FragmentActivity {
	/** 当前显示的界面 */
	public static Activity qkActivityContext;

	private ProgressDialog progressDialog;
	private LogoutReceiver logoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		qkActivityContext = this;
		// Created before setContentView and the hooks, so onResume always has a receiver to
		// register.
		logoutReceiver = new LogoutReceiver(this);
		setContentView(getLayoutId());
		initViews();
		initData();
		addListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		qkActivityContext = this;
		logoutReceiver.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		logoutReceiver.unregister();
		// Clears the shared pointer only if no other screen has taken it over yet.
		if (qkActivityContext == this) {
			qkActivityContext = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super, so the dialog's window is not left on a destroyed activity.
		dissmissProgressDialog();
		super.onDestroy();
	}

	public abstract int getLayoutId();

	public void initViews() {
	}

	public void initData() {
	}

	public void addListeners() {
	}

	public void showProgressDialog(String title, String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// A finishing activity gets no dialog, but the title and message are still stored for a
		// later show.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void dissmissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
