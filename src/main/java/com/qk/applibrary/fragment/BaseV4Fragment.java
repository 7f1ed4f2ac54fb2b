/*
 * Same inflate-then-hooks flow for support fragments, without a dialog. Both hooks of each
 * alike-named pair are called, so a subclass may override either one.
 */
package com.qk.applibrary.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * support Fragment 基类：加载 getLayoutId()，然后依次调用 initView/initViews、initData、
 * initListener/setListeners/initListeners（监听用到 initData 中创建的对象）。
 */
public abstract class BaseV4Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are ready before initData runs, and all three listener hooks run after it.
		View view = inflater.inflate(getLayoutId(), container, false);
		initView(view);
		initViews(view);
		initData();
		initListener();
		setListeners();
		initListeners();
		return view;
	}

	protected abstract int getLayoutId();

	public void initView(View view) {
	}

	public void initViews(View view) {
	}

	public void initData() {
	}

	public void initListener() {
	}

	public void setListeners() {
	}

	public void initListeners() {
	}
}
