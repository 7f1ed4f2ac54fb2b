/*
 * Base for framework fragments. It inflates the layout, runs the setup hooks in a fixed order, and
 * owns one reusable non-cancelable loading dialog, which is dismissed along with the view.
 */
package com.qk.applibrary.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：加载 getLayoutId()，然后依次调用 initViews/initView、initData、initListeners/setListeners。
 */
public abstract class BaseFragment extends Fragment {

	private ProgressDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		initView(view);
		initData();
		initListeners();
		setListeners();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Dismissing before the view goes keeps the dialog from outliving the screen.
		dismissLoadingDialog();
		super.onDestroyView();
	}

	public abstract int getLayoutId();

	public void initViews(View view) {
	}

	public void initView(View view) {
	}

	public void initData() {
	}

	public void initListeners() {
	}

	public void setListeners() {
	}

	public void showLoadingDialog(String title, String message) {
		if (loadingDialog == null) {
			// Built on the first show from getActivity(), so the fragment must be attached then;
			// later calls reuse it.
			loadingDialog = new ProgressDialog(getActivity());
			loadingDialog.setCancelable(false);
		}
		loadingDialog.setTitle(title);
		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
